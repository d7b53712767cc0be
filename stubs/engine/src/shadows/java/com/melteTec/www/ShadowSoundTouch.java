package com.melteTec.www;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native SoundTouch tempo changer (library melteTec), which is not rebuilt. It
 * changes speed by taking every speed-th 16-bit sample frame (nearest frame, no pitch keeping)
 * and hands the result out in blocks of BLOCK bytes, as MediaAudioTrack reads them; a rest
 * shorter than a block stays until more samples come or reset.
 */
@Implements(SoundTouch.class)
public class ShadowSoundTouch {
    static final int BLOCK = 4096;

    private final Map<Long, Stretcher> mHandles = new HashMap<>();
    private long mNextHandle = 1;

    private static class Stretcher {
        int frameSize = 4;
        float speed = 1.0f;
        double position = 0;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
    }

    @Implementation
    protected synchronized long createSoundTouch() {
        mHandles.put(mNextHandle, new Stretcher());
        return mNextHandle++;
    }

    @Implementation
    protected synchronized void deleteSoundTouch(long handle) {
        mHandles.remove(handle);
    }

    @Implementation
    protected synchronized void release(long handle) {
        reset(handle);
    }

    @Implementation
    protected synchronized void reset(long handle) {
        Stretcher s = mHandles.get(handle);
        if (s != null) {
            s.output.reset();
            s.position = 0;
        }
    }

    @Implementation
    protected synchronized int init(long handle, int channels, int sampleRate) {
        Stretcher s = mHandles.get(handle);
        if (s == null) {
            return -1;
        }
        // The sample rate is ignored in this stub, unlike SoundTouch, which is set to the rate it
        // processes at.
        s.frameSize = 2 * Math.max(channels, 1);
        return 0;
    }

    @Implementation
    protected synchronized int setSpeed(long handle, float speed) {
        Stretcher s = mHandles.get(handle);
        if (s == null || speed <= 0) {
            return -1;
        }
        s.speed = speed;
        return 0;
    }

    @Implementation
    protected synchronized void putSamples(long handle, byte[] samples, int length) {
        Stretcher s = mHandles.get(handle);
        if (s == null) {
            return;
        }
        int frames = length / s.frameSize;
        while (s.position < frames) {
            s.output.write(samples, (int) s.position * s.frameSize, s.frameSize);
            s.position += s.speed;
        }
        s.position -= frames;
    }

    @Implementation
    protected synchronized byte[] getSamples(long handle) {
        Stretcher s = mHandles.get(handle);
        if (s == null || s.output.size() < BLOCK) {
            return null;
        }
        byte[] all = s.output.toByteArray();
        s.output.reset();
        s.output.write(all, BLOCK, all.length - BLOCK);
        byte[] block = new byte[BLOCK];
        System.arraycopy(all, 0, block, 0, BLOCK);
        return block;
    }
}
