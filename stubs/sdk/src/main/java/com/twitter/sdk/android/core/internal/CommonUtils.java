package com.twitter.sdk.android.core.internal;

import android.util.Log;

/** Stand-in for Twitter Kit's CommonUtils: logs a misuse of the kit. */
public class CommonUtils {
    public static void logOrThrowIllegalStateException(String logTag, String errorMessage) {
        // Only logs, whereas Twitter Kit throws IllegalStateException in debuggable builds.
        Log.e(logTag, errorMessage);
    }
}
