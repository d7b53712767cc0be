/*
 * Wraps an Android MediaCodec AAC-LC encoder. init must succeed first; while mCodec is null,
 * putData and getData do nothing, and getData returns null. PCM handed to putData is split over
 * the codec's input buffers and stamped with a time derived from the bytes queued so far. getData
 * drains one finished packet per call and skips the codec's own configuration buffer, so a muxer
 * or stream has to take the header from getConfig instead. release stops and frees the codec, and
 * after it the other calls do nothing.
 */
package com.melteTec.www;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * AAC-LC encoder (MediaCodec) for 16-bit PCM: putData queues PCM, getData returns the next encoded
 * packet or null when none is ready, getConfig the AudioSpecificConfig that goes ahead of them.
 */
class MediaAudioEncoder {
    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * The AAC sampling-frequency table; getConfig writes a rate's position in it as the 4-bit
     * frequency index.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private MediaCodec mCodec;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private int mSampleRate;
    private int mChannels;
    /**
     * Total PCM bytes queued since init, the sole clock for input timestamps.
     */
    private long mInputBytes = 0;

    /** 0 when the encoder runs, -1 when the device has no AAC encoder for these settings. */
    int init(int sampleRate, int channels, int bitrate) {
        mSampleRate = sampleRate;
        mChannels = channels;
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        try {
            mCodec = MediaCodec.createEncoderByType(MIME);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "no AAC encoder", e);
            mCodec = null;
            return -1;
        }
    }

    /** The two-byte AudioSpecificConfig of AAC-LC at this rate and channel count. */
    byte[] getConfig() {
        // A rate not found in the table falls back to index 4, the 44100 Hz slot.
        int index = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == mSampleRate) {
                index = i;
            }
        }
        int objectType = 2;
        // Packs 5 bits of object type, 4 of frequency index and 4 of channel count; at 44100 Hz
        // stereo, (2<<3)|(4>>1) gives 0x12 and (0<<7)|(2<<3) gives 0x10.
        return new byte[]{(byte) ((objectType << 3) | (index >> 1)), (byte) (((index & 1) << 7) | (mChannels << 3))};
    }

    void putData(byte[] pcm) {
        int offset = 0;
        while (mCodec != null && offset < pcm.length) {
            // Waits up to 10 ms for a free input buffer; if none frees up, the rest of this block
            // is dropped, not kept for later.
            int index = mCodec.dequeueInputBuffer(10000);
            if (index < 0) {
                Log.e(TAG, "encoder input full, " + (pcm.length - offset) + " bytes dropped");
                return;
            }
            ByteBuffer buffer = mCodec.getInputBuffer(index);
            buffer.clear();
            int size = Math.min(buffer.remaining(), pcm.length - offset);
            buffer.put(pcm, offset, size);
            // Bytes over bytes per second; at 44100 Hz stereo, 176400 queued bytes give 1000000
            // us.
            long timeUs = mInputBytes * 1000000L / (2L * mChannels * mSampleRate);
            mCodec.queueInputBuffer(index, 0, size, timeUs, 0);
            mInputBytes += size;
            offset += size;
        }
    }

    byte[] getData() {
        while (mCodec != null) {
            int index = mCodec.dequeueOutputBuffer(mInfo, 0);
            // These two status codes carry no data, so the loop asks again at once.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                continue;
            }
            if (index < 0) {
                return null;
            }
            byte[] packet = null;
            // Configuration and empty buffers are released without being returned, and the loop
            // moves on to the next buffer.
            if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                ByteBuffer buffer = mCodec.getOutputBuffer(index);
                buffer.position(mInfo.offset);
                packet = new byte[mInfo.size];
                buffer.get(packet);
            }
            mCodec.releaseOutputBuffer(index, false);
            if (packet != null) {
                return packet;
            }
        }
        return null;
    }

    void release() {
        if (mCodec != null) {
            try {
                // A codec in a bad state can throw here; release still runs so the codec is always
                // freed.
                mCodec.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
            mCodec.release();
            mCodec = null;
        }
    }
}
