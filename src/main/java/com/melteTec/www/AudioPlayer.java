package com.melteTec.www;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Plays the music of an MV recording through the engine's file decoder (MediaAudioSourceFile) and
 * hands every block it plays to the listener as event 201 ("audioData"), so a soft recorder can
 * record it; event 202 tells that the music has ended.
 */
class AudioPlayer {
    private static final int EVENT_AUDIO_DATA = 201;
    private static final int EVENT_FINISHED = 202;

    private HandlerThread mThread;
    private Handler mHandler;
    private IEvent mListener;
    private MediaAudioSourceFile mSource;
    private AudioTrack mTrack;
    /**
     * -1 plays to the file's end. seek() passes this end back to the source.
     */
    private int mEndPosition = -1;
    private float mSpeed = 1.0f;
    /**
     * volatile because the play thread reads these flags outside the lock, and pause() and
     * resume() change them unlocked.
     */
    private volatile boolean mPlaying = false;
    private volatile boolean mPaused = false;

    /**
     * The task handles one block per run and reposts itself until stopped, paused or finished.
     */
    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            byte[] data;
            // stop() on another thread waits for the block being played, so the track and the
            // source are not released under it
            synchronized (AudioPlayer.this) {
                if (!mPlaying || mPaused || mSource == null) {
                    return;
                }
                data = mSource.getData();
                // Null means no data yet. A one-byte block is the end marker and is never written
                // to the track.
                if (data != null && data.length > 1) {
                    mTrack.write(data, 0, data.length);
                }
            }
            // Listeners are called after the lock is released, so stop() on another thread does
            // not wait on them.
            if (data != null && data.length == 1) {
                // the decoder's one-byte block marks the end of the music
                mPlaying = false;
                notifyListener(EVENT_FINISHED, null);
                return;
            }
            if (data != null) {
                notifyListener(EVENT_AUDIO_DATA, data);
            }
            // Read once, because release() may null mHandler from another thread.
            Handler handler = mHandler;
            if (handler != null) {
                // Retries after 5 ms when the decoder had nothing. Otherwise it goes on at once,
                // with the blocking stream write pacing it.
                handler.postDelayed(this, data == null ? 5 : 0);
            }
        }
    };

    /** The player needs no context of its own; MagicRecorder hands in the app's. */
    AudioPlayer(Context context) {
    }

    void init() {
        if (mThread == null) {
            mThread = new HandlerThread("mvAudioPlayer");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    void setListener(IEvent listener) {
        mListener = listener;
    }

    /** Plays the file from start to end (ms, -1 for its end); a missing file plays nothing. */
    void start(String path, int start, int end) {
        // Releases any earlier track and source, so only one plays at a time.
        stop();
        // init() must have run first. Without its thread, start() plays nothing.
        if (path == null || !FileReader.fileExist(path) || mHandler == null) {
            return;
        }
        mSource = new MediaAudioSourceFile();
        mSource.init(path, start, end);
        mSource.setSpeed(mSpeed);
        mEndPosition = end;
        int channels = mSource.getChannelCount() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBuffer = AudioTrack.getMinBufferSize(mSource.getSampleRate(), channels, AudioFormat.ENCODING_PCM_16BIT);
        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSource.getSampleRate(), channels,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2, AudioTrack.MODE_STREAM);
        mTrack.play();
        mPaused = false;
        // Set only once the track is playing, just before the task is posted.
        mPlaying = true;
        mHandler.post(mPlayTask);
    }

    void pause() {
        // Acts only during unpaused playback, so repeated calls do nothing.
        if (mPlaying && !mPaused) {
            mPaused = true;
            mTrack.pause();
        }
    }

    void resume() {
        if (mPlaying && mPaused) {
            mPaused = false;
            mTrack.play();
            // The task stopped reposting when it saw mPaused, so resuming must post it again.
            mHandler.post(mPlayTask);
        }
    }

    void seek(int position) {
        if (mSource != null) {
            mSource.seek(position, mEndPosition);
        }
    }

    void setSpeed(float speed) {
        mSpeed = speed;
        if (mSource != null) {
            mSource.setSpeed(speed);
        }
    }

    synchronized void stop() {
        // Cleared first, so a run already taken from the queue returns without touching the
        // released objects.
        mPlaying = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mPlayTask);
        }
        if (mTrack != null) {
            mTrack.stop();
            mTrack.release();
            mTrack = null;
        }
        if (mSource != null) {
            mSource.release();
            mSource = null;
        }
    }

    void release() {
        stop();
        if (mThread != null) {
            // quitSafely lets queued runs finish. They return at once, since mPlaying is false.
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
    }

    int getSampleRate() {
        return mSource != null ? mSource.getSampleRate() : 0;
    }

    int getChannelCount() {
        return mSource != null ? mSource.getChannelCount() : 0;
    }

    /** True while the music is paused. */
    boolean getPlayerState() {
        return mPaused;
    }

    int getDuration() {
        return mSource != null ? mSource.getDuration() : 0;
    }

    private void notifyListener(int event, byte[] data) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", event);
            // Data is null for the end event. The key is the one BundleUtils names for player
            // data.
            bundle.putByteArray(BundleUtils.RECORDER_AUDIO_PLAYER_DATA, data);
            mListener.onEvent(bundle);
        }
    }
}
