/*
 * Reports whether a call comes within 600 ms of the previous one, recording each call's time.
 */
package com.solrorel.me.tools;

public class ClickThrottle {
    private static long lastClickTime = 0;

    public static synchronized boolean isWithinThrottle(){
        long current = System.currentTimeMillis();
        boolean result = current - lastClickTime <= 600L;
        lastClickTime = current;
        return result;
    }
}
