/*
 * Plays audio from a file through a native player identified by a long handle, which the
 * constructor creates once the static block has loaded the native library. init and play stop the
 * player, prepare it for a path, set a start and end position in milliseconds, start it and set a
 * speed. read then pulls PCM chunks from the native side and turns them into timestamped frames. A
 * one-byte chunk is taken as the end of the stream, and reads report end until a seek clears the
 * flag; release stops and destroys the player and zeroes the handle.
 */
package com.melteTec.www;

import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

class MediaAudioSourceFile extends MediaAudioSource {
    private static final String TAG = MediaAudioSourceFile.class.getSimpleName();
    private int mChannelType;
    private boolean isPlaying = false;
    private float mSampleTime;
    private int mSampleSize = 4096;
    private int mSampleFrameSize;
    private int mMinbufSize;
    /**
     * Handle of the native player; 0 means none, and the guarded methods skip their native calls
     * when it is 0.
     */
    private long mPlayerHandle = 0;
    private int mCurrentSample = 0;
    private boolean enablePush = false;
    /**
     * These counters belong to this class and are separate from the base class's private fields of
     * the same names, as are mEndOfStream and mAudioFormat below.
     */
    private long mByteCount = 0;
    private long mCurrentTimestamp = 0;

    MediaAudioSourceFile() {
        super();
        mPlayerHandle = CreatePlayer();
        prepare();
    }

    @Override
    void init(String fileName, int start, int end) {
        // The format is fixed at 48000 Hz, 2 channels and 2 bytes per sample whatever the file
        // holds; the size passed to PrePare is 2 * 2048 = 4096.
        mSampleRate = 48000;
        mChannelCount = 2;
        mSampleBits  = 2;
        Stop(mPlayerHandle);
        PrePare(mPlayerHandle, fileName, mSampleRate, mChannelCount, mSampleBits * 2048);
        SetReadPosition(start,end);
        Start(mPlayerHandle);
        SetSpeed(mPlayerHandle, 1.0f);
    }

    void prepare() {

    }

    int getSamplerate() {
        return mSampleRate;
    }

    void setSpeed(float speed) {
        if (mPlayerHandle != 0) {
            SetSpeed(mPlayerHandle, speed);
        }
    }

    /**
     * Besides moving the native read window, this clears the end flag so reads resume, and pauses
     * the player if it was marked as playing.
     */
    void SetReadPosition(int timeMs, int endMs){
        SetReadPosition(mPlayerHandle, timeMs, endMs);
        mEndOfStream = false;
        pause();
    }

    @Override
    void seek(int timeMs, int endMs){
        SetReadPosition(mPlayerHandle, timeMs, endMs);
        mEndOfStream = false;
        pause();
    }

    long getCurrentTime() {
        // Returns -1 when no player exists, for example after release, instead of calling into
        // native code.
        if (mPlayerHandle != 0) {
            return GetPlayPosition(mPlayerHandle);
        } else {
            return -1;
        }
    }

    @Override
    int getDuration() {
        return  GetAudioDuration(mPlayerHandle);
    }

    @Override
    long getCurrentPosition() {
        return GetPlayPosition(mPlayerHandle);
    }

    double getBufferPercent() {
        return 0;
    }

    boolean isPlaying() {
        return isPlaying;
    }

    void enablePush() {
        enablePush = true;
    }

    byte[] getRecoderData() {
        return GetAudioRecoderData(mPlayerHandle);
    }

    @Override
    byte[] getData(){
        // Both native reads are made, and only the array from the second is returned.
        GetAudioPlayerData(mPlayerHandle);
        return GetAudioRecoderData(mPlayerHandle);
    }

    private void play() {
        try {
            // Does nothing when already marked as playing; otherwise it turns push off, starts the
            // native player and records the playing state.
            if (!isPlaying) {
                enablePush = false;
                Start(mPlayerHandle);
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void play(String path, int startMs, int endMs,
                     float samplePlaySpeed) {
        // Clearing isPlaying first makes the private play() below start the player again and mark
        // it as playing. PrePare takes the rate and channel count left by an earlier init, and
        // mSampleSize of 4096.
        if (isPlaying) {
            isPlaying = false;
        }
        Stop(mPlayerHandle);
        PrePare(mPlayerHandle, path, mSampleRate, mChannelCount, mSampleSize);
        SetReadPosition(startMs,endMs);
        Start(mPlayerHandle);
        SetSpeed(mPlayerHandle, samplePlaySpeed);

        play();
    }


    void pause() {
        if (isPlaying) {
            isPlaying = false;
            if (mPlayerHandle != 0) {
                Pause(mPlayerHandle);
            }
        }
    }

    @Override
    void release() {
        try {
            // stop() runs first so the native player is stopped before it is destroyed; the handle
            // is then zeroed so guarded methods skip native calls afterwards.
            stop();
            if (mPlayerHandle != 0) {
                Log.d(TAG, "audioplayer  DestoryPlayer(Cplayer) release   " + mPlayerHandle);
                DestoryPlayer(mPlayerHandle);
            }
            mPlayerHandle = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int start() {
        return 0;
    }

    @Override
    public int stop() {
        try {
            if (isPlaying) {
                isPlaying = false;
            }
            if (mPlayerHandle != 0) {
                Stop(mPlayerHandle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private boolean mEndOfStream = false;
    @Override
    public boolean reachedEOF() {
        return mEndOfStream;
    }

    @Override
    public MediaFormat getFormat() {
        return null;
    }

    @Override
    public byte[] read(MediaOptions options) {
        return new byte[0];
    }

    private MediaFormat mAudioFormat;
    @Override
    public void read(ByteBuffer targetFrame, MediaOptions result ) {
        byte[] frameData;
        // mEndOfStream is set once the end marker has been read, so later calls return at once.
        if(mEndOfStream){
            result.setEndOfStream(true);
            return;
        }

        // A null chunk means no data is ready; result is left unchanged and the caller is expected
        // to read again.
        frameData = GetAudioRecoderData(mPlayerHandle);
        if(frameData == null){
            return ;
        }
        // a single-byte frame marks the end of the stream
        if(frameData.length == 1){
            mEndOfStream = true;
            result.setEndOfStream(true);
            return ;
        }
        mByteCount += frameData.length;
        // 16-bit stereo at the configured sample rate. For example, 8192 bytes gives 2048 frames,
        // which is 42666 us at 48000 Hz.
        mCurrentTimestamp = (mByteCount / 2 / 2) * 1000 * 1000 / mSampleRate;
        result.setTimeStamp(mCurrentTimestamp);
        result.setFormat(mAudioFormat);
        result.setEndOfStream(false);
        // Chunks bigger than the target keep only their first capacity bytes; the buffer is always
        // left at position 0 with its limit set to the bytes copied.
        if(targetFrame.capacity() < frameData.length){
            targetFrame.clear();
            targetFrame.put(frameData, 0, targetFrame.capacity());
            targetFrame.position(0);
            targetFrame.limit(targetFrame.capacity());
        }else{
            targetFrame.clear();
            targetFrame.put(frameData, 0, frameData.length);
            targetFrame.position(0);
            targetFrame.limit(frameData.length);
        }
    }

    /**
     * Listener contract: onAudioDataPlayed receives a played chunk with its length and a time, and
     * onAudioDataFinished signals the end of playback.
     */
    public interface AudioPlayerListener {

        void onAudioDataPlayed(byte[] audiobytes, int length, long time);

        void onAudioDataFinished();
    }

    /**
     * Native entry points; each one after this takes the handle returned here as managed.
     */
    private native long CreatePlayer();

    private native boolean PrePare(long managed, String path, int samplerate, int samplefmt,int size);

    private native void SetSpeed(long managed, float speed);

    private native void SetReadPosition(long managed, int startpos, int endpos);

    private native boolean Stop(long managed);

    private native void Pause(long managed);

    private native int  Start(long managed);

    private native int GetPlayPosition(long managed);

    private native int  GetAudioDuration(long managed);

    private native byte[] GetAudioRecoderData(long managed);

    private native byte[] GetAudioPlayerData(long managed);

    private native void SetLoop(long managed, boolean loop);

    private native void DestoryPlayer(long managed);

    static {
        // Runs when the class is initialized, so the native library is loaded before the
        // constructor's CreatePlayer call.
        Utils.loadLibrary("melteTec");
    }
}
