/*
 * Registers fake recording hardware with Robolectric's shadows. It adds an H.264 encoder to the
 * shadow codec list and sets the source that the shadow AudioRecord reads from. The microphone
 * hands out a fixed byte pattern once and then reads return 0 bytes.
 */
package com.melteTec.www;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The parts of a phone that the recording tests need: an H.264 encoder and a microphone. */
public class TestDevice {
    public static void addH264Encoder() {
        // The encoder offers only the Surface color format, so it is found by code that looks for
        // an AVC encoder fed from an input surface.
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                .setIsEncoder(true)
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                .build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.h264.encoder").setIsEncoder(true).setCapabilities(capabilities).build());
    }

    /** A microphone that records the given sound once, then silence; returns the sound. */
    static byte[] speakIntoMicrophone(int length) {
        final byte[] sound = new byte[length];
        for (int i = 0; i < length; i++) {
            // Gives a known pattern that wraps at byte width: i=0 gives 3, i=1 gives 10, and i=37
            // gives 262, which is stored as 6.
            sound[i] = (byte) (i * 7 + 3);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The read position is shared by every read on this source, and the synchronized read
            // keeps count and position in step.
            private int mRead = 0;

            @Override
            public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // With length 1000 and reads of 640, the first read returns 640, the second
                // returns 360, and every later read returns 0.
                int count = Math.min(size, sound.length - mRead);
                System.arraycopy(sound, mRead, buffer, offset, count);
                mRead += count;
                return count;
            }
        });
        return sound;
    }
}
