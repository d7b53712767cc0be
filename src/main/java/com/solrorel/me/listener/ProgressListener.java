package com.solrorel.me.listener;

/**
 * Playback events of a VideoPlayerLayout.
 */
public interface ProgressListener {

    void onPlayStart();

    void onPlayStop();

    void onPlayPause();

    void onPlayResume();

    void onPlayError();

    /** Seconds from the start request to the first frame. */
    void onFirstFrame(long firstScreenSeconds);

    void onBufferRate(float bufferRate);

    void onPlaying();

    /**
     * Once for each second played.
     */
    void onPlayedOneSecond();
}
