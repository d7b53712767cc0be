/*
 * Parses a response string as BaseBean and returns its head, or null when JsonUtils yields no
 * bean.
 */
package com.solrorel.me.tools;

import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.json.JsonUtils;

public class HeadParser {
    public static BaseBean.Head parseHead(String responseString) {
        BaseBean bean = JsonUtils.fromJson(responseString, BaseBean.class);
        if (bean != null) {
            return bean.getHead();
        }
        return null;
    }
}
