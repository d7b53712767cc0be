package com.melteTec.www;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native MP4 writer behind MediaMp4Sink (library melteTec), which is not rebuilt.
 * No MP4 is muxed: open creates the file and every packet written is appended to it as given.
 */
@Implements(MediaMp4Sink.class)
public class ShadowMediaMp4Sink {
    private final Map<Long, OutputStream> mWriters = new HashMap<>();
    private long mNextHandle = 1;

    @Implementation
    protected synchronized long createMp4Writer() {
        mWriters.put(mNextHandle, null);
        return mNextHandle++;
    }

    @Implementation
    protected synchronized int open(long handle, String path) {
        try {
            mWriters.put(handle, new FileOutputStream(path));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected synchronized int write(long handle, byte[] data, int size, int type, int flag, long timestamp) {
        OutputStream out = mWriters.get(handle);
        if (out == null) {
            return -1;
        }
        try {
            out.write(data);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int addVideoSource(long handle, int videoType, int width, int height, int surfaceType) {
        return 0;
    }

    @Implementation
    protected int addAudioSource(long handle, int type, int channel, int bitWidth) {
        return 0;
    }

    @Implementation
    protected synchronized int close(long handle) {
        OutputStream out = mWriters.put(handle, null);
        if (out == null) {
            return -1;
        }
        try {
            out.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected synchronized void deleteMp4Writer(long handle) {
        mWriters.remove(handle);
    }
}
