package com.melteTec.www;

import android.content.Context;

/**
 * Destination of encoded audio and video: an MP4 file (MediaMp4Sink) or an RTMP stream
 * (MediaRTMPSink). The tracks write each packet as write(data, media (0 audio, 1 video), length,
 * flags, timestamp in ms); flags 2 marks codec configuration.
 */
abstract class AMediaSink {
    /**
     * The file form, used by the MP4 sink. The context and address form below serves the RTMP
     * stream.
     */
    abstract int open(String path, boolean isOverride, boolean isWriter);

    abstract int open(Context context, String address, boolean isAudio, boolean isVideo);

    abstract int reOpen();

    abstract void close();

    abstract int setUrl(String url);

    /**
     * Returns an int status, like open and the add-source calls.
     */
    abstract int write(byte[] data, int size, int flag, int type, long timestamp);

    abstract int addVideoSource(int videoType, int width, int height, int surfaceType);

    abstract int addAudioSource(int type, int channel, int bitWidth);

    abstract void setEvent(IEvent event);
}
