/*
 * Posts a Runnable to the Handler from MainApplication.getHandler().
 */
package com.solrorel.me.tools;

import com.solrorel.me.MainApplication;

public class MainThreadUtil {
    public static void post(Runnable runnable) {
        MainApplication.getHandler().post(runnable);
    }
}
