package com.google.android.gms.gcm;

/** Stand-in for Google Play services' TaskParams: the tag of the task to run. */
public class TaskParams {
    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
