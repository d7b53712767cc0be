/*
 * A bounded pool of fixed-size byte buffers that passes frames from a producer to a consumer in
 * FIFO order. The constructor preallocates the free list. putData takes a free buffer, copies the
 * caller's bytes into it and queues it on the data list. getData dequeues the oldest entry, copies
 * it out at its exact length and returns the buffer to the free list. Each list is guarded by its
 * own monitor.
 */
package com.melteTec.www;

import java.util.ArrayList;

class BufferList {
    ArrayList<Info> mDataList = new ArrayList<Info>();

    ArrayList<byte[]> mBuffersList = new ArrayList<byte[]>();

    /**
     * Pairs a pooled buffer with the number of its bytes that are valid, because the buffer itself
     * is always frameSize long.
     */
    private class Info {
        byte[] buffer;

        int len;
    }

    /**
     * Example: BufferList(4, 2048) lets at most four frames of up to 2048 bytes wait in the queue
     * before putData starts waiting for space.
     */
    BufferList(int bufferCount, int frameSize) {
        for (int i = 0; i < bufferCount; i++) {
            byte[] buffer = new byte[frameSize];
            mBuffersList.add(buffer);
        }
    }

    int getBufferSize() {
        synchronized (mBuffersList) {
            return mBuffersList.size();
        }
    }

    int getDataSize() {
        synchronized (mDataList) {
            return mDataList.size();
        }
    }

    void putData(byte[] data, int len) {
        byte[] buffer = null;

        // wait until a free buffer is available
        while (true) {
            synchronized (mBuffersList) {
                if (mBuffersList.size() == 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    buffer = mBuffersList.remove(0);
                }
            }

            if (buffer != null)
                break;
        }

        // len must not exceed frameSize, otherwise System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(data, 0, buffer, 0, len);

        Info info = new Info();

        info.buffer = buffer;
        info.len = len;

        synchronized (mDataList) {
            mDataList.add(info);
        }
    }

    byte[] getData() {
        byte[] data;

        // Returns null when nothing is queued.
        if (mDataList.size() == 0) {
            data = null;
        } else {
            Info info;

            synchronized (mDataList) {
                info = mDataList.remove(0);
            }

            if (info == null) {
                data = null;
            } else {
                // A fresh array of exactly len bytes is returned, so the caller never holds the
                // pooled buffer, which goes straight back for reuse.
                data = new byte[info.len];
                System.arraycopy(info.buffer, 0, data, 0, info.len);

                synchronized (mBuffersList) {
                    mBuffersList.add(info.buffer);
                }
            }
        }

        return data;
    }

    /**
     * clear all the cached data
     */
    void clear() {
        // Cleared entries are returned to the free list, so the pool that putData can draw from
        // keeps its full size.
        synchronized (mDataList) {
            if (mDataList.size() != 0) {
                synchronized (mBuffersList) {
                    for (Info info : mDataList) {
                        mBuffersList.add(info.buffer);
                    }
                }
                mDataList.clear();
            }
        }
    }

    boolean isEmpty() {
        return mDataList.size() == 0;
    }
}
