/*
 * Reports whether this call came within 300 ms of the previous one; one static timestamp, shared
 * by every caller, is updated on each call.
 */
package com.solrorel.me.ui.widgets;

public class ClickDebounce {
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        boolean flag;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime <= 300) {
            flag = true;
        } else {
            flag = false;
        }
        lastClickTime = currentTime;
        return flag;
    }
}
