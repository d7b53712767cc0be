package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's MiPushClient: the app id that registration was asked for (Xiaomi push
 * answers with a "register" command result, which a test hands the receiver), the registration id
 * that a successful "register" result brought (see PushMessageReceiver), and whether push is paused.
 */
public class MiPushClient {
    /** The app id given to the last registerPush. */
    public static volatile String registeredAppId;
    private static volatile String regId;
    private static volatile boolean paused;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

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
