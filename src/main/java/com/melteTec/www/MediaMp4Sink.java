/*
 * Records media to a file through a native MP4 writer, and moves the actual writes onto a
 * dedicated background thread. The constructor creates the native writer handle and starts a
 * looper thread. `open` and the `add*Source` methods call the native writer directly on the
 * caller's thread. `write` only queues a `MediaData` message, which `ProcessHandler` later passes
 * to the native `write` on that thread, in queue order. The expected call order is construct,
 * `open`, add the sources, `write` repeatedly, then `close`, which stops the thread before it
 * releases the native handle.
 */
package com.melteTec.www;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

class MediaMp4Sink extends AMediaSink {
    private static final int MSG_PROCESS = 801;

    /**
     * Native writer handle; 0 means none exists or it has already been released, and every native
     * call below is skipped in that state.
     */
    private long mWriterHandler;
    private ProcessHandler mHandler;
    private HandlerThread mThread;

    MediaMp4Sink() {
        // The library must be loaded before `createMp4Writer`, because the native methods only
        // resolve once it is loaded.
        Utils.loadLibrary("melteTec");
        mWriterHandler = createMp4Writer();
        mThread = new HandlerThread("Mp4WriterProcess");
        mThread.start();
        // The handler is bound to the worker thread's looper, so every queued frame is processed
        // on that single thread, in the order it was sent.
        mHandler = new ProcessHandler(mThread.getLooper());
    }

    @Override
    int open(String path, boolean isOverride, boolean isWriter) {
        int result = -1;
        // A handle of 0 means no writer was created, so this reports -1 instead of calling native
        // code.
        if (mWriterHandler != 0) {
            result = open(mWriterHandler, path);
        }
        return result;
    }

    @Override
    int reOpen() {
        return 0;
    }

    @Override
    void close() {
        // Queued frames that have not been written yet are discarded, not flushed, so the file
        // only holds frames the worker has already processed.
        mHandler.removeMessages(MSG_PROCESS);
        mThread.quit();
        try {
            // Waiting for the worker to end ensures no `handleMessage` is still using the handle
            // when it is closed and deleted below.
            mThread.join();
        } catch (InterruptedException e) {
            // The interrupt status is restored, and cleanup continues so the native writer is
            // still released.
            Thread.currentThread().interrupt();
        }
        if (mWriterHandler != 0) {
            close(mWriterHandler);
            deleteMp4Writer(mWriterHandler);
            // Zeroing the handle makes later calls to `open`, `add*Source` and any leftover
            // `handleMessage` no-ops.
            mWriterHandler = 0;
        }
    }

    @Override
    int setUrl(String url) {
        return 0;
    }

    @Override
    int write(byte[] data, int size, int flag, int type, long timestamp) {
        // The frame is wrapped in a `MediaData` and queued, so the caller never blocks on native
        // I/O.
        Message message = Message.obtain();
        message.what = MSG_PROCESS;
        message.obj = new MediaData(data, size, flag, type, timestamp);
        mHandler.sendMessage(message);
        // The result is always 0, because the real native result is produced later on the worker
        // thread and is not reported back.
        return 0;
    }

    @Override
    int addVideoSource(int videoType, int width, int height, int surfaceType) {
        int result = -1;
        if (mWriterHandler != 0) {
            result = addVideoSource(mWriterHandler, videoType, width, height, surfaceType);
        }
        return result;
    }

    @Override
    int addAudioSource(int type, int channel, int bitWidth) {
        int result = -1;
        if (mWriterHandler != 0) {
            result = addAudioSource(mWriterHandler, type, channel, bitWidth);
        }
        return result;
    }

    @Override
    int open(Context context, String address, boolean isAudio, boolean isVideo) {
        return 0;
    }

    @Override
    void setEvent(IEvent event) {
    }

    private native long createMp4Writer();

    private native void deleteMp4Writer(long handler);

    private native int open(long handler, String path);

    private native int close(long handler);

    private native int write(long handler, byte[] data, int size, int type, int flag, long timestamp);

    private native int addVideoSource(long handler, int videoType, int width, int height, int surfaceType);

    private native int addAudioSource(long handler, int type, int channel, int bitWidth);

    private class ProcessHandler extends Handler {
        ProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROCESS:
                    MediaData data = (MediaData) msg.obj;
                    // The handle is checked again here because `close` may already have zeroed it.
                    if (mWriterHandler != 0) {
                        write(mWriterHandler, data._data, data._size, data._type, data._flag, data._timestamp);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
