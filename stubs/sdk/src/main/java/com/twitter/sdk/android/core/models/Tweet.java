package com.twitter.sdk.android.core.models;

/** Stand-in for Twitter Kit's Tweet: a posted status. */
public class Tweet {
    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
