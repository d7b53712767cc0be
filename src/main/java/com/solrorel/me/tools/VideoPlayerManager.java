/*
 * Holds one shared reference to the VideoPlayerLayout that is currently in use and the index of
 * the item it plays. releaseLayer resets that player and clears both values. getSourceUrl returns
 * null when no layout is set.
 */
package com.solrorel.me.tools;

import com.solrorel.me.ui.widgets.VideoPlayerLayout;

public class VideoPlayerManager {
    private static final String TAG = VideoPlayerManager.class.getSimpleName();

    private VideoPlayerLayout playerLayout;
    private int playIndex = -1;
    private static VideoPlayerManager instance = null;

    /**
     * Created on first call, with the creation checked again inside a lock on Object.class.
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public void setPlayerLayout(VideoPlayerLayout movieLayout) {
        this.playerLayout = movieLayout;
    }

    public String getSourceUrl() {
        return playerLayout == null ? null : playerLayout.getSourceUrl();
    }

    public void release() {
        releaseLayer();
    }

    public void releaseLayer() {
        // With no layout set, nothing is reset and the index is left as it is. The log line is
        // written either way.
        if (playerLayout != null) {
            playerLayout.resetPlayer();
            playerLayout = null;
            playIndex = -1;
        }
        Logger.d(TAG, "release");
    }

}
