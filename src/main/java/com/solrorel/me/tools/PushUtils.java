/*
 * Tracks whether push is bound with one boolean in the private "pre_tuisong" preferences file, and
 * splits a comma-separated tag string into a list.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PushUtils {
    private static final String BIND__FLAG = "bind_flag";

    /**
     * 查看是否已绑定推送
     * @param context
     * @return
     */
    public static boolean isBind(Context context) {
        SharedPreferences preferences = PushUtils.getSharePreference(context);
        return preferences.getBoolean(BIND__FLAG, false);
    }
    /**
     * SharePrenference
     * @param context
     * @return
     */
    private static SharedPreferences getSharePreference(Context context){
        return context.getSharedPreferences("pre_tuisong", Context.MODE_PRIVATE);
    }
    /**
     * 绑定推送
     * @param context
     */
    public static void bind(Context context){
        SharedPreferences preferences = PushUtils.getSharePreference(context);
        // commit() writes synchronously, so isBind sees true as soon as this returns.
        preferences.edit().putBoolean(BIND__FLAG, true).commit();
    }
    /**
     * 解绑推送
     * @param context
     */
    public static void unbind(Context context){
        SharedPreferences preferences = PushUtils.getSharePreference(context);
        preferences.edit().putBoolean(BIND__FLAG, false).commit();
    }
    /**
     * 按逗号拆分标签
     * @param tag
     * @return
     */
    public static List<String> getTagsList(String tag) {

        // Null or empty input gives null, not an empty list, so callers must check for null.
        if (tag == null || tag.equals("")) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        int index = tag.indexOf(',');
        // Each pass cuts off the text before the next comma and keeps empty pieces, so "a,,b"
        // gives "a", "", "b" and "a," ends with an empty string.
        while (index != -1) {

            list.add(tag.substring(0, index));
            tag = tag.substring(index + 1);
            index = tag.indexOf(',');
        }
        list.add(tag);

        return list;
    }
}
