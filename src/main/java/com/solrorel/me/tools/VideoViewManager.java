/*
 * Tracks the single VideoPlayerLayout that is playing and its list item index, so any caller can
 * read its source URL or stop it. setPlay only records the layout; stopPlayback and release both
 * reset the player and set the index back to -1.
 */
package com.solrorel.me.tools;

import com.solrorel.me.ui.widgets.VideoPlayerLayout;

public class VideoViewManager {
    private static VideoViewManager mInstance;
    private static final String TAG = VideoViewManager.class.getSimpleName();

    public static VideoViewManager getInstance() {
        if (mInstance == null) {
            // The creation check is repeated inside the lock so that only one instance is ever
            // built. The lock is the shared Object class object.
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new VideoViewManager();
                }
            }
        }
        return mInstance;
    }

    private VideoPlayerLayout layout;
    /**
     * -1 means no item is playing; both stop methods restore it when they clear the layout.
     */
    private int mCurrentPlayingItemIndex = -1;

    public int getmCurrentPlayingItemIndex() {
        return mCurrentPlayingItemIndex;
    }

    public void setmCurrentPlayingItemIndex(int mCurrentPlayingItemIndex) {
        this.mCurrentPlayingItemIndex = mCurrentPlayingItemIndex;
    }

    /**
     * Replaces the tracked layout without resetting the one tracked before.
     */
    public void setPlay(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    public String getCurrSourceUrl() {
        return layout == null ? null : layout.getSourceUrl();
    }

    public void stopPlayback() {
        if (layout != null) {
            layout.resetPlayer();
            layout = null;
            mCurrentPlayingItemIndex = -1;
        }
        Logger.d(TAG, "stopPlayback");
    }


    public void release() {
        if (layout != null) {
            layout.resetPlayer();
            layout = null;
            mCurrentPlayingItemIndex = -1;
        }
        Logger.d(TAG, "release");
    }
}
