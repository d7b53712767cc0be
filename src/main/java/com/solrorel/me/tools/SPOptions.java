/*
 * Holds a preference key name shared as a constant.
 */
package com.solrorel.me.tools;

public class SPOptions {
    /**
     * 第一次启动主程序
     */
    public static final String IS_NEW_USER = "is_new_user";
}
