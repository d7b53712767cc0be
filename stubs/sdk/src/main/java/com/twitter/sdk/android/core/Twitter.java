package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's core Twitter class: its logger. */
public class Twitter {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
