/*
 * Provides the shared base for audio inputs: a factory picks a microphone or a file subclass by a
 * type code, and the base holds the destination, the format fields and a lock-guarded queue of
 * byte chunks. Its read takes the oldest queued chunk, stamps it with a time computed from all
 * bytes delivered so far, and copies it into the caller's buffer. Many other methods return
 * neutral values (0, null, false, an empty array) for subclasses to override.
 */
package com.melteTec.www;

import android.content.Context;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

class MediaAudioSource implements IMediaSource {
    private static final String TAG = MediaAudioSource.class.getSimpleName();
    protected int mDestination;
    protected int mSampleRate;
    protected int mSampleBits;
    protected int mChannelCount;
    protected MediaAudioSource() {};
    private MediaFormat mAudioFormat;
    protected MediaAudioSource(Context context) {};
    private boolean mEndOfStream = false;
    private long mByteCount = 0;
    private long mCurrentTimestamp = 0;

    // 0: microphone source, 1: file source
    static MediaAudioSource createAudioSource(int type) {
        // Any type other than 0 or 1 leaves this null, so callers must check the result.
        MediaAudioSource source = null;
        switch (type) {
            case 0:
                source = new MediaAudioSourceMic();
                break;
            case 1:
                source = new MediaAudioSourceFile();
                break;
            default:
                break;
        }
        return source;
    }

    int getDest() {
        return mDestination;
    }

    void setDest(int dest) {
        mDestination = dest;
    }

    void init(String path, int start, int end){};

   /**
    * Initializes the audio capture device; overridden by the microphone source.
    */
    int init(int sampleRate, int channelCount, int sampleBits) {
        if(mDestination == 1){
        }
        return 0;
    }

    void release(){
    }

    void setMute(boolean mute) {
    }


    private ArrayList<byte[]> mBuffers = new ArrayList<>();
    private final Object mBuffersLock = new Object();
    byte[] getData(){
        return null;
    }

    @Override
    public int start() {
        return 0;
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public boolean reachedEOF() {
        return false;
    }

    @Override
    public MediaFormat getFormat() {
        return null;
    }

    @Override
    public byte[] read(MediaOptions options) {
        return new byte[0];
    }

    @Override
    public void read(ByteBuffer targetFrame, MediaOptions result) {
        if(targetFrame == null || result == null ){
            return ;
        }
        // The end flag is checked outside the lock, and end is reported only when the queue is
        // also empty, so chunks already queued still drain after the flag is set.
        if(mEndOfStream && mBuffers.size() == 0){
            result.setEndOfStream(true);
            return;
        }
        byte[] frameData = null;
        // Only the removal holds the lock; the chunk is handled afterwards without it. An empty
        // queue returns without touching result, so the caller's previous values remain.
        synchronized (mBuffersLock) {
            int size = mBuffers.size();
            if(size == 0){
                return;
            }
            frameData = mBuffers.remove(0);
        }
        mByteCount += frameData.length;
        // timestamp in microseconds derived from the byte count
        mCurrentTimestamp = (mByteCount / 2 / 2) * 1000 * 1000 / 44100;
        result.setTimeStamp(mCurrentTimestamp);
        result.setFormat(mAudioFormat);
        result.setEndOfStream(false);
        // A chunk larger than the target is cut to the target's capacity and the rest is not kept;
        // either way the buffer ends at position 0 with its limit set to the bytes written.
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
    void seek(int timeMs, int endMs){
    }
    void setEventCallback(IEvent e){

    }
    int getSampleRate() {
        return mSampleRate;
    }

    int getSampleBits() {
        return mSampleBits;
    }

    int getChannelCount() {
        return mChannelCount;
    }

    long getCurrentPosition() {
        return 0;
    }

    int getDuration() {
        return 0;
    }
}
