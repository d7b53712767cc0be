/*
 * Callbacks from an RTMP media source: video sample rate, SPS with frame size, PPS, video and
 * audio payloads, audio stream parameters, and integer events.
 */
package com.melteTec.www;

import java.nio.ByteBuffer;

interface IMediaRTMPCallback
{
    void onVideoDataParam(int nSampleRate);
    void onRecvVideoSpsData(ByteBuffer buf, int width, int height);
    void onRecvVideoPpsData(ByteBuffer buf);
    void onRecvVideoData(ByteBuffer buf, int size, boolean keyFrame);
    void onAudioDataParam(int chnCount, int bitsPerSample, int samplesPerFrame, int sampleRate, int bitrate, int profile);
    void onRecvAudioData(ByteBuffer buf, int size, int ts);
    void onEvent(int event);
}
