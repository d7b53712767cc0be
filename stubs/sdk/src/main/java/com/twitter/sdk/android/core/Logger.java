package com.twitter.sdk.android.core;

import android.util.Log;

/** Stand-in for Twitter Kit's Logger: writes to the Android log. */
public class Logger {
    public void e(String tag, String text) {
        Log.e(tag, text);
    }
}
