package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's MiPushClient: the registration id that a successful "register" result
 * brought (see PushMessageReceiver), and whether push is paused.
 */
public class MiPushClient {
    private static volatile String regId;
    private static volatile boolean paused;

    public static String getRegId(Context context) {
        return regId;
    }

    public static void pausePush(Context context, String category) {
        paused = true;
    }

    public static void resumePush(Context context, String category) {
        paused = false;
    }

    static void setRegId(String id) {
        regId = id;
    }

    public static boolean isPaused() {
        return paused;
    }
}
