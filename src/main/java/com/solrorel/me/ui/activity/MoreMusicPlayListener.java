/*
 * Callbacks for following music playback: a playing-state query plus start, progress, finish and
 * index notifications.
 */
package com.solrorel.me.ui.activity;

import com.solrorel.me.bean.MusicInfo;

public interface MoreMusicPlayListener {

    boolean isPlaying();
    void onStart(MusicInfo info, int posion);
    void onFinish();
    void onPlaying();
    void onPlayIndex(int posion);

}
