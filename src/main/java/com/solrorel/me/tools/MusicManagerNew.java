/*
 * Keeps one shared AudioPlayer behind a lazily created singleton, and remembers the current path
 * plus the start and stop positions of the clip being played, so that later seek, resume and
 * position queries can reuse them. A play call arms the other controls: start, pause, resume and
 * seek do nothing until a path is recorded, and stop clears that path again. release tears down
 * the player and drops the singleton, so the next getInstance builds a fresh manager with a new
 * player.
 */
package com.solrorel.me.tools;

import android.text.TextUtils;
import android.util.Log;

import com.solrorel.me.recorder.AudioPlayer;

import java.io.File;

public class MusicManagerNew {

    private static MusicManagerNew mInstance;
    private AudioPlayer mAudioPlayer;
    /**
     * Start offset of the clip within the file; getCurrentPosition adds it to the player's time,
     * and resume rewinds to it.
     */
    private int mMusicStartPosition = 0;
    /**
     * Stop position passed with every play and seek; -1 is what plain play and the reset paths
     * store.
     */
    private int mMusicStopPosition = -1;
    /**
     * Non-null only between a successful play (or setCurrentPlayingPath) and stop or release; it
     * gates most of the controls.
     */
    private String mCurrentPlayingPath = null;

    public static MusicManagerNew getInstance() {
        Log.d("videoEdit", "MusicManagerNew getInstance");
        if (mInstance == null) {
            synchronized (Object.class) {
                if (mInstance == null)
                    mInstance = new MusicManagerNew();
            }
        }
        return mInstance;
    }

    private MusicManagerNew() {
        mCurrentPlayingPath = null;
        mAudioPlayer = new AudioPlayer();
    }

    /**
     * True only while a manager exists whose player has not been released.
     */
    public static boolean isInited() {
        return mInstance != null && mInstance.mAudioPlayer != null;
    }

    public void setAudioPlayerListener(AudioPlayer.AudioPlayerListener listener) {
        mAudioPlayer.setAudioPlayerListener(listener);
    }

    public void play(String path) {
        Log.d("XXX", "MusicManagerNew  play  path  " + path);
        try {
            // An empty or missing path leaves the previous path and positions untouched, and any
            // exception here is caught and dropped, so the caller gets no signal that nothing
            // played.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                mMusicStartPosition = 0;
                mMusicStopPosition = -1;
                mCurrentPlayingPath = path;
                mAudioPlayer.play(mCurrentPlayingPath, mMusicStartPosition, mMusicStopPosition);
            }
        } catch (Exception e) {

        }
    }

    public void play(String path, int startPosition, int stopPosition) {
        Log.d("XXX", "MusicManagerNew   PLAY  " + path + "   " + startPosition + "   " + stopPosition);
        try {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                mMusicStartPosition = startPosition;
                mMusicStopPosition = stopPosition;
                mCurrentPlayingPath = path;
                mAudioPlayer.play(mCurrentPlayingPath, mMusicStartPosition, mMusicStopPosition);
            }
        } catch (Exception e) {

        }
    }

    public void seekToPosition(int mesc) {

        Log.d("XXX", "MusicManagerNew   seekToPosition  " + mesc + "  " + mMusicStopPosition);
        if (mCurrentPlayingPath != null) {
            // Keeps the stored stop position, so a seek moves only the start of the read window.
            mAudioPlayer.SetReadPosition(mesc, mMusicStopPosition);
        }
    }

    public void resume() {

        Log.d("XXX", "MusicManagerNew   resume");

        if (mCurrentPlayingPath != null) {
            // Resets the read position to the stored start before playing, whereas start plays
            // without repositioning.
            mAudioPlayer.SetReadPosition(mMusicStartPosition, mMusicStopPosition);
            mAudioPlayer.play();
        }
    }

    public void start() {

        Log.d("XXX", "MusicManagerNew    start  " + mMusicStartPosition + "   " + mMusicStopPosition);

        if (!TextUtils.isEmpty(mCurrentPlayingPath)) {
            mAudioPlayer.play();
        }
    }

    public void enablePush() {
        mAudioPlayer.enablePush();
    }

    public void stop() {
        Log.d("XXX", "MusicManagerNew   stop  ");

        if (mAudioPlayer != null && mCurrentPlayingPath != null) {
            mAudioPlayer.stop();
            mMusicStartPosition = 0;
            mMusicStopPosition = -1;
            mCurrentPlayingPath = null;
        }
    }

    public void pause() {

        if (mCurrentPlayingPath != null) {
            mAudioPlayer.pause();
        }
    }

    public void release() {
        Log.d("XXX", "MusicManagerNew   release  ");
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mMusicStartPosition = 0;
            mMusicStopPosition = -1;
            mCurrentPlayingPath = null;
            mAudioPlayer = null;
            mInstance = null;
        }
        Log.d("XXX", "MusicManagerNew   release  FINISH");
    }

    public int getDuration() {
        return (int) mAudioPlayer.getDuration();
    }

    public int getCurrentPosition() {
        // Adds the clip's start offset to the player's reported time; for example, a start of 5000
        // and a reported 2000 give 7000.
        return mAudioPlayer.getCurrentTime() + mMusicStartPosition;
    }

    public String getCurrentPlayingPath() {
        return mCurrentPlayingPath;
    }

    public void setCurrentPlayingPath(String mCurrentPlayingPath) {
        // Sets the path without touching the stored positions; a non-null value enables start,
        // pause, resume and seek even if play was never called.
        this.mCurrentPlayingPath = mCurrentPlayingPath;
        if (mCurrentPlayingPath == null) {
        }
    }

    public void releaseAudioTrack() {
        mAudioPlayer.releaseAudioTrack();
    }
}
