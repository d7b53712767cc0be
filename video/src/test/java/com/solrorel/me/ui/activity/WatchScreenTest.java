package com.solrorel.me.ui.activity;

import android.app.Activity;
import org.robolectric.Robolectric;

/** Base of the tests of the watching screens (video detail, challenges, music, messages, gifts). */
public abstract class WatchScreenTest extends UserScreenTest {

    /** Opens a video as a profile's video list does (VideoDetailActivity.start) and waits for it to load. */
    protected static VideoDetailActivity detail(String vId) {
        // A plain activity stands in for the caller, so the started detail page can be followed
        // from it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.start(caller, vId, null, "personal_center", 960, 540);
        VideoDetailActivity detail = follow(caller, VideoDetailActivity.class);
        // A " views" line only shows once the video's details have loaded.
        idleUntil(() -> texts(detail).stream().anyMatch(t -> t.endsWith(" views")));
        settle();
        return detail;
    }
}
