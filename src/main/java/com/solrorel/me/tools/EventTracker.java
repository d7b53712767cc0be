package com.solrorel.me.tools;

import android.content.Context;

/**
 * App events for analytics; they go to the tracker that CommonTools sends to, the event name as
 * category and action.
 */
public class EventTracker {

    /**
     * The event name is passed as both category and action.
     */
    public static void onEvent(Context context, String event, String label) {
        CommonTools.trackEventWithLabel(event, event, label);
    }
}
