/*
 * Lazily creates one shared manager owning a single VideoLayout built from the application
 * context; callers reuse that layout and stop playback through it.
 */
package com.solrorel.me.ui.widgets.player;

import android.content.Context;

import com.solrorel.me.MainApplication;
import com.solrorel.me.tools.Logger;

public class VideoManager {
    /**
     * Volatile so threads skipping the lock never see a partly built instance.
     */
    private static volatile VideoManager instance;
    private final VideoLayout videoLayout;

    public static VideoManager getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                // Second check under the lock stops two racing threads creating two managers.
                if (instance == null) {
                    instance = new VideoManager(MainApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private VideoManager(Context context) {
        videoLayout = new VideoLayout(context);
    }

    public VideoLayout getVideoLayout() {
        return videoLayout;
    }

    public void stopVideo() {
        try {
            videoLayout.stopVideo();
        } catch (Exception e) {
            // Any exception from stopping is logged here instead of reaching the caller.
            Logger.e("VideoManager", e.getLocalizedMessage());
        }
    }
}
