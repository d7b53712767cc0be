/*
 * Holds the mutable parameters that travel with one audio or video buffer: its media type, a
 * bit-flag mask, a timestamp, an end-of-stream marker, its `MediaFormat`, its
 * `MediaCodec.BufferInfo` and the last seek time. `clone` copies another instance field by field,
 * and gives the copy its own `BufferInfo` object.
 */
package com.melteTec.www;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * 音视频公共参数
 */
class MediaOptions {
    private int mMediaType = 0;
    private int mFlag = 0;
    private long mTimestampMs = 0;
    /**
     * Reset to false by `setMediaType`, so each new media type starts out not at end of stream.
     */
    private boolean mEndOfStream = false;
    private MediaFormat mFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = null;
    private long mLastSeekTime = 0;

    void setLastSeekTime(long timeMs) {
        mLastSeekTime = timeMs;
    }

    long getLastSeekTime() {
        return mLastSeekTime;
    }

    void setMediaType(int type) {
        mMediaType = type;
        mEndOfStream = false;
    }

    int getFlag() {
        return mFlag;
    }

    int getMediaType() {
        return mMediaType;
    }

    /**
     * The stored value is returned unchanged by `getTimeStamp`, and no unit conversion happens
     * here.
     */
    void setTimeStamp(long timeUs) {
        mTimestampMs = timeUs;
    }

    long getTimeStamp() {
        return mTimestampMs;
    }

    boolean getEndOfStream() {
        return mEndOfStream;
    }

    void setEndOfStream(boolean eof) {
        mEndOfStream = eof;
    }

    void setFormat(MediaFormat format) {
        mFormat = format;
    }

    MediaFormat getFormat() {
        return mFormat;
    }

    /**
     * This replaces the whole mask rather than adding bits; use `clearFlag` and `isFlagSet` to
     * work on single bits.
     */
    void setFlag(int flag) {
        mFlag = flag;
    }

    void clearFlag(int flag){
        // Clears only the given bits: with mFlag 0b0110, clearFlag(0b0010) leaves 0b0100.
        mFlag = (mFlag &(~flag));
    }

    boolean isFlagSet(int flag) {
        return (mFlag & flag) != 0;
    }

    MediaCodec.BufferInfo getBufferInfo() {
        return mBufferInfo;
    }

    void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        mBufferInfo = bufferInfo;
    }

    /***
     * 拷贝数据
     * @param options 需要拷贝的对象
     */
    void clone(MediaOptions options) {
        mMediaType = options.getMediaType();
        mTimestampMs = options.getTimeStamp();
        mEndOfStream = options.getEndOfStream();
        // The format is shared by reference, while the buffer info below is a new object with
        // copied fields, so later changes to the source's `BufferInfo` do not reach this copy.
        mFormat = options.getFormat();
        mFlag = options.getFlag();
        mBufferInfo = new MediaCodec.BufferInfo();
        // The source must already hold a `BufferInfo`, because its fields are read without a null
        // check.
        mBufferInfo.flags = options.getBufferInfo().flags;
        mBufferInfo.size = options.getBufferInfo().size;
        mBufferInfo.offset = options.getBufferInfo().offset;
        mBufferInfo.presentationTimeUs = options.getBufferInfo().presentationTimeUs;
        mLastSeekTime = options.getLastSeekTime();
    }
}
