package com.melteTec.www;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the native RTMP client behind MediaRTMPChannel (libraries rtmp, srs_rtmp,
 * rtmpjni), which is not rebuilt: no server is contacted. Opening an rtmp:// address succeeds (any
 * other address fails the handshake) and an open channel accepts every audio and video packet;
 * packetsSent tells how many packets reached each address.
 */
@Implements(MediaRTMPChannel.class)
public class ShadowMediaRTMPChannel {
    private static final Pattern RTMP_URL = Pattern.compile("^rtmp://[^/:]+(:\\d+)?/[^/]+(/.*)?$");
    private static final Map<String, Integer> sPacketsSent = new HashMap<>();
    private static int sNextChannel = 1;

    private final Map<Integer, String> mOpen = new HashMap<>();

    /** Packets accepted for the address so far, in this test. */
    public static synchronized int packetsSent(String url) {
        Integer count = sPacketsSent.get(url);
        return count == null ? 0 : count;
    }

    @Resetter
    public static synchronized void reset() {
        sPacketsSent.clear();
    }

    @Implementation
    protected int create() {
        synchronized (ShadowMediaRTMPChannel.class) {
            return sNextChannel++;
        }
    }

    @Implementation
    protected synchronized int open(int channel, String url, int mode) {
        if (url == null || !RTMP_URL.matcher(url).matches()) {
            return RTMPErrorCode.ERROR_RTMP_HANDSHAKE_FAIL;
        }
        mOpen.put(channel, url);
        return 0;
    }

    @Implementation
    protected int sendAudio(int channel, int sampleRate, int channels, int exponent, int type, byte[] data, int size, long timestamp) {
        return accept(channel);
    }

    @Implementation
    protected int sendVideo(int channel, byte[] data, int size, int isNeedCmds, int type) {
        return accept(channel);
    }

    private synchronized int accept(int channel) {
        String url = mOpen.get(channel);
        if (url == null) {
            return RTMPErrorCode.ERROR_RTMP_SEND_VIDEO_FAIL;
        }
        synchronized (ShadowMediaRTMPChannel.class) {
            sPacketsSent.put(url, packetsSent(url) + 1);
        }
        return 0;
    }

    @Implementation
    protected synchronized int close(int channel) {
        return mOpen.remove(channel) != null ? 0 : -1;
    }
}
