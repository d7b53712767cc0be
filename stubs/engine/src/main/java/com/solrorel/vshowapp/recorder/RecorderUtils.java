package com.solrorel.vshowapp.recorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the JNI class of the native soft encoder (the engine's library is not in the
 * tree): instead of encoding, a recording writes the YUV frames and PCM blocks it is given, in the
 * order given, to its output file. Used by the engine's and the app's RecorderTask.
 */
public class RecorderUtils {
    private OutputStream mOutput;
    private int mWidth;
    private int mHeight;

    public synchronized int nativeMediaNativeIinit() {
        nativeMediaRecoderStop();
        return 0;
    }

    public synchronized int nativeSetVideoParam(int width, int height, int quality) {
        mWidth = width;
        mHeight = height;
        return 0;
    }

    public synchronized int nativeSetAudioParam(int sampleRate, int channels) {
        return 0;
    }

    /** Opens the output file; a second start of the same recording keeps the open file. */
    public synchronized int nativeMediaRecoderStart(int mode, String path) {
        if (mOutput != null) {
            return 0;
        }
        try {
            mOutput = new FileOutputStream(path);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Writes one NV21 frame (width x height x 1.5 bytes, or the whole array when shorter). */
    public synchronized int nativePushYuvData(byte[] data, long timestamp, int rotation) {
        int frameSize = mWidth * mHeight * 3 / 2;
        return write(data, frameSize > 0 ? Math.min(frameSize, data.length) : data.length);
    }

    public synchronized int nativePushPcmData(byte[] data, int flag) {
        return write(data, data.length);
    }

    private int write(byte[] data, int length) {
        if (mOutput == null) {
            return -1;
        }
        try {
            mOutput.write(data, 0, length);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized int nativeMediaRecoderStop() {
        if (mOutput == null) {
            return 0;
        }
        try {
            mOutput.close();
        } catch (IOException e) {
            return -1;
        } finally {
            mOutput = null;
        }
        return 0;
    }
}
