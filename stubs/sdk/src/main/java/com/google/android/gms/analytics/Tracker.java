package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker. Analytics is a service that is not rebuilt: each hit
 * sent is kept in {@link #hits} (with the screen name set at the time), and nothing leaves the app.
 */
public class Tracker {
    /** The hits sent, oldest first. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    private String screenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) {
            kept.put("screen", screenName);
        }
        hits.add(kept);
    }
}
