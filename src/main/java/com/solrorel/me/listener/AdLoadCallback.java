/*
 * Ad load result: a status code with either a Throwable or a list of AdBean.
 */
package com.solrorel.me.listener;

import com.solrorel.me.bean.AdBean;

import java.util.List;

public abstract class AdLoadCallback {
    public abstract void onFailure(int statusCode, Throwable e);

    public abstract void onSuccess(int statusCode, List<AdBean> adBeans);
}
