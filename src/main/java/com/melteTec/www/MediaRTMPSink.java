/*
 * Keeps one MediaRTMPChannel at a time, opened in publish mode. The channel is created, replaced
 * and used under mLock. open and setUrl only record the address; connect and reOpen build a fresh
 * channel and keep it only if its open returns 0. write forwards audio or video packets with the
 * format given to addAudioSource. Send failures, and connection events from the channel's own
 * callback, both reach the event callback as a Bundle whose "event" key holds the code.
 */
package com.melteTec.www;

import android.content.Context;
import android.os.Bundle;

/**
 * Publishes the encoded tracks to an RTMP server through a MediaRTMPChannel. A failed write or a
 * lost connection is reported to the event callback as PublishUtils.EVENT_MSG_AUDIO_WRITE_ERROR or
 * EVENT_MSG_VIDEO_WRITE_ERROR, which makes LivePublisher reconnect with reOpen.
 */
class MediaRTMPSink extends AMediaSink {
    private final Object mLock = new Object();
    private MediaRTMPChannel mChannel;
    private String mUrl;
    private IEvent mEventCallBack;
    /**
     * Audio format written into every audio packet; it stays 44100 Hz stereo unless addAudioSource
     * changes it.
     */
    private int mSampleRate = 44100;
    private int mChannels = 2;

    void setEventCallBack(IEvent callback) {
        mEventCallBack = callback;
    }

    @Override
    void setEvent(IEvent event) {
        // Same field as setEventCallBack, so whichever of the two runs last wins.
        mEventCallBack = event;
    }

    @Override
    int open(String path, boolean isOverride, boolean isWriter) {
        // The file-style open ignores its flags and publishes both tracks with no Context.
        return open(null, path, true, true);
    }

    /** 0 when the channel is open, else the channel's error code. */
    @Override
    int open(Context context, String address, boolean isAudio, boolean isVideo) {
        mUrl = address;
        return connect();
    }

    private int connect() {
        synchronized (mLock) {
            MediaRTMPChannel channel = new MediaRTMPChannel();
            channel.setRtmpCallback(new ChannelCallback());
            // A channel whose open fails is closed at once and never stored, so write never sees a
            // half-open channel.
            int ret = channel.open(mUrl, MediaRTMPChannel.PUBLISH_MODE);
            if (ret == 0) {
                mChannel = channel;
            } else {
                channel.close();
            }
            return ret;
        }
    }

    /** Connects again, to the address given last by open or setUrl. */
    @Override
    int reOpen() {
        // The old channel is dropped before dialling again, so a failed reconnect leaves none and
        // write returns -1.
        close();
        return connect();
    }

    @Override
    void close() {
        synchronized (mLock) {
            if (mChannel != null) {
                mChannel.close();
                mChannel = null;
            }
        }
    }

    @Override
    int setUrl(String url) {
        mUrl = url;
        return 0;
    }

    @Override
    int write(byte[] data, int media, int length, int flags, long timestamp) {
        int ret;
        synchronized (mLock) {
            if (mChannel == null) {
                // No channel means write returns -1 without raising an event.
                return -1;
            }
            if (media == 0) {
                // FLV AAC packet type: 0 the sequence header (codec configuration), 1 raw data
                ret = mChannel.sendAudio(mSampleRate, mChannels, 16, flags == 2 ? 0 : 1, data, length, timestamp);
            } else {
                // Bit 2 of flags marks a key frame; the 64-bit timestamp is cut to int for the
                // video call.
                ret = mChannel.sendVideo(data, length, (flags & 2) != 0 ? 1 : 0, (int) timestamp);
            }
        }
        if (ret != 0) {
            // The event is raised after the lock is released, so a listener runs without holding
            // mLock.
            notifyEvent(media == 0 ? PublishUtils.EVENT_MSG_AUDIO_WRITE_ERROR : PublishUtils.EVENT_MSG_VIDEO_WRITE_ERROR);
        }
        return ret;
    }

    @Override
    int addVideoSource(int videoType, int width, int height, int surfaceType) {
        // Video size and type are not needed by the channel, so nothing is stored.
        return 0;
    }

    @Override
    int addAudioSource(int sampleRate, int channels, int bitWidth) {
        mSampleRate = sampleRate;
        mChannels = channels;
        return 0;
    }

    private void notifyEvent(int event) {
        if (mEventCallBack != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", event);
            mEventCallBack.onEvent(bundle);
        }
    }

    /** A publishing channel only reports its connection state. */
    private class ChannelCallback implements IMediaRTMPCallback {
        @Override
        public void onEvent(int event) {
            // All three connection-loss events are reported as the video write error, even for a
            // stream that carries only audio.
            if (event == MediaRTMPChannel.ON_DISCONNECT_SERVER || event == MediaRTMPChannel.ON_CONNECT_ERROR
                    || event == MediaRTMPChannel.ON_STRAM_CHANNEL_DISCONNECT) {
                notifyEvent(PublishUtils.EVENT_MSG_VIDEO_WRITE_ERROR);
            }
        }

        /**
         * A publishing channel receives no media, so these data callbacks have nothing to do.
         */
        @Override
        public void onVideoDataParam(int sampleRate) {
        }

        @Override
        public void onRecvVideoSpsData(java.nio.ByteBuffer buffer, int width, int height) {
        }

        @Override
        public void onRecvVideoPpsData(java.nio.ByteBuffer buffer) {
        }

        @Override
        public void onRecvVideoData(java.nio.ByteBuffer buffer, int size, boolean keyFrame) {
        }

        @Override
        public void onAudioDataParam(int channels, int bitsPerSample, int samplesPerFrame, int sampleRate, int bitrate, int profile) {
        }

        @Override
        public void onRecvAudioData(java.nio.ByteBuffer buffer, int size, int timestamp) {
        }
    }
}
