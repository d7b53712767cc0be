package com.solrorel.me.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.solrorel.me.network.NetworkManagerBase;
import org.robolectric.Robolectric;

/** Base of the tests of the watching screens (video detail, challenges, music, messages, gifts). */
public abstract class WatchScreenTest extends UserScreenTest {

    /** Opens a video as a profile's video list does (VideoDetailActivity.start) and waits for it to load. */
    protected static VideoDetailActivity detail(String vId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.start(caller, vId, null, "personal_center", 960, 540);
        VideoDetailActivity detail = follow(caller, VideoDetailActivity.class);
        idleUntil(() -> texts(detail).stream().anyMatch(t -> t.endsWith(" views")));
        settle();
        return detail;
    }

    /** Runs the main looper until the app's requests, and those their answers send, have been answered and handled. */
    protected static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            idleUntil(() -> NetworkManagerBase.getOkHttpClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (NetworkManagerBase.getOkHttpClient().dispatcher().runningCallsCount() > 0);
    }
}
