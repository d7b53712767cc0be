package com.melteTec.www;

import android.media.MediaFormat;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the native MP4 writer behind MediaMp4Sink (library melteTec), which is not rebuilt.
 * No MP4 is muxed: open creates the file and every packet written is appended to it as given. On
 * close the file's tracks (H.264 video, AAC audio) are handed to Robolectric's MediaExtractor, so
 * that the file reads back as an MP4 whose tracks hold their packets one after another and last
 * from its first video packet's time to its last (ms).
 */
@Implements(MediaMp4Sink.class)
public class ShadowMediaMp4Sink {
    private final Map<Long, Writer> mWriters = new HashMap<>();
    private long mNextHandle = 1;

    private static class Writer {
        String path;
        FileOutputStream out;
        MediaFormat video;
        MediaFormat audio;
        final ByteArrayOutputStream videoPackets = new ByteArrayOutputStream();
        final ByteArrayOutputStream audioPackets = new ByteArrayOutputStream();
        long firstVideoTime = -1;
        long lastVideoTime;
    }

    @Implementation
    protected synchronized long createMp4Writer() {
        mWriters.put(mNextHandle, new Writer());
        return mNextHandle++;
    }

    @Implementation
    protected synchronized int open(long handle, String path) {
        Writer writer = mWriters.get(handle);
        try {
            writer.out = new FileOutputStream(path);
            writer.path = path;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** MediaMp4Sink hands on its callers' (track, length, flags) as (length, track, flags): track 1 is video, 0 audio. */
    @Implementation
    protected synchronized int write(long handle, byte[] data, int length, int track, int flags, long timestamp) {
        Writer writer = mWriters.get(handle);
        if (writer == null || writer.out == null) {
            return -1;
        }
        try {
            writer.out.write(data);
        } catch (IOException e) {
            return -1;
        }
        (track == 1 ? writer.videoPackets : writer.audioPackets).write(data, 0, data.length);
        if (track == 1) {
            writer.firstVideoTime = writer.firstVideoTime < 0 ? timestamp : writer.firstVideoTime;
            writer.lastVideoTime = timestamp;
        }
        return 0;
    }

    /** The slots are (width, height, fps, surface type), as HPRecorder fills them. */
    @Implementation
    protected synchronized int addVideoSource(long handle, int width, int height, int fps, int surfaceType) {
        mWriters.get(handle).video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        return 0;
    }

    /** The slots are (sample rate, channels, encoded size), as HPRecorder fills them. */
    @Implementation
    protected synchronized int addAudioSource(long handle, int sampleRate, int channels, int encodedSize) {
        mWriters.get(handle).audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        return 0;
    }

    @Implementation
    protected synchronized int close(long handle) {
        Writer writer = mWriters.get(handle);
        if (writer == null || writer.out == null) {
            return -1;
        }
        try {
            writer.out.close();
        } catch (IOException e) {
            return -1;
        } finally {
            writer.out = null;
        }
        DataSource file = DataSource.toDataSource(writer.path);
        long durationMs = writer.firstVideoTime < 0 ? 0 : writer.lastVideoTime - writer.firstVideoTime;
        for (MediaFormat format : new MediaFormat[]{writer.video, writer.audio}) {
            if (format != null) {
                format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
            }
        }
        if (writer.video != null) {
            ShadowMediaExtractor.addTrack(file, writer.video, writer.videoPackets.toByteArray());
        }
        if (writer.audio != null) {
            ShadowMediaExtractor.addTrack(file, writer.audio, writer.audioPackets.toByteArray());
        }
        return 0;
    }

    @Implementation
    protected synchronized void deleteMp4Writer(long handle) {
        mWriters.remove(handle);
    }
}
