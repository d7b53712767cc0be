/*
 * Wraps one native RTMP channel for publishing or playing a stream. `open` creates a native
 * channel id, parses the URL into host, port, app, stream name and tcUrl, and then opens the
 * channel. `sendAudio`/`sendVideo` push data, and `close` releases the id. The `on*` methods pass
 * events and received frames to an `IMediaRTMPCallback`. Every callback access goes through
 * `mCallbackLock`, so `close` and `setRtmpCallback` cannot clear or swap the callback while a
 * dispatch is in progress. While `mIsPause` is set, the data callbacks drop frames.
 */
package com.melteTec.www;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MediaRTMPChannel {
    /**
     * Mode values passed to native `open`; the mode is stored in `mopenMode` only when opening
     * succeeds.
     */
    static final int PUBLISH_MODE = 0x000;
    static final int PLAY_MODE = 0x001;
    //stream event
    static final int ON_STRAM_BEGIN = 0x00;
    static final int ON_EOF_STREAM = 0x01;
    static final int ON_READ_PACKET_ERROR = 0x02;
    static final int ON_DRY_STREAM = 0x03;
    static final int ON_STRAM_NOT_ONLINE = 0x04;
    static final int ON_CONNECT_SERVER = 0x05;
    static final int ON_DISCONNECT_SERVER = 0x06;
    static final int ON_PAUSE_STREAM = 0x07;
    static final int ON_STREAM_BEGIN = 0x08;
    static final int ON_STRAM_CHANNEL_DISCONNECT = 0x09;
    static final int ON_CONNECT_ERROR = 0x0A;
    static final int ON_CONNECT_SUCCESS = 0x0B;
    static final int ON_FIRST_RENDER = 0x0C;
    static final int ON_PLAY2_EOF_STREAM = 0x0D;
    static final int ON_PLAY_START_STREAM = 0x0E;
    static final int ON_PLAY_PAUSE_RESPONSE = 0x0F;
    static final int ON_STOP_STREAM = 0x10;

    private final String TAG = "MediaRTMPChannel";
    /**
     * Captures host (group 1), an optional port (group 3), the app name (group 4) and an optional
     * stream path (group 6).
     */
    private final static Pattern rtmpUrlPattern = Pattern.compile(
            "^rtmp://([^/:]+)(:(\\d+))*/([^/]+)(/(.*))*$");
    private final static Pattern rtmpPlay2UrlPattern = Pattern.compile("([^/]+)(/(.*))*$");
    private IMediaRTMPCallback mRtmpCallback;
    private int mchannelid = 0;
    private String mopenUrl = "";
    private int mopenMode = PUBLISH_MODE;

    private String mStrSwfUrl = "";
    private String mStrPageUrl = "";
    private String mStrHost = "";
    private String mStrAppName = "";
    private String mStrStreamName = "";
    private String mStreamId = "";
    /**
     * This field is static, so every channel shares it and the most recent successful `parseRtmp`
     * sets it.
     */
    private static String mStrTcUrl = "";
    private String mHostName;
    private String mHostAddr;
    private String mPlay2Url;
    private int port = 0;
    private long mEnterRoomTimestamp = 0;
    /**
     * Volatile because the data callbacks read it without taking the lock.
     */
    private volatile boolean mIsPause = false;
    private String mPlaySource = "android";
    private String mChannelBecause = "playclient";
    private String mIpType = "Undefine";
    private final Object mCallbackLock = new Object();

    static {
        // The three libraries are loaded once when the class is first used, before any native
        // method is called.
        try {
            System.loadLibrary("rtmp");
            System.loadLibrary("srs_rtmp");
            System.loadLibrary("rtmpjni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getStrTcUrl() {
        return mStrTcUrl;
    }

    private native int create();

    private native int open(int mchannelid, String url, int mode);

    private native int play2(int mchannelid, String url);

    private native int pause(int mchannelid, boolean isPause);

    private native int sendAudio(int mchannelid, int samplerate, int channels, int exponent, int type, byte[] data, int sizes, long timestamp);

    private native int sendVideo(int mchannelid, byte[] data, int sizes, int isneedcmds, int type);

    private native int close(int mchannelid);

    private native int initChannel(int mchannelid, String dns, int port);

    private native int handleReadFrames(int mchannelid);

    public int getNetHostType() {
        return mNetHostType;
    }

    void setIsPause(boolean isPause) {
        mIsPause = isPause;
    }

    public void setNetHostType(int netHostType) {
        this.mNetHostType = netHostType;
        if (null != mHostAddr) {
            String hosttmp = mHostAddr.replaceAll("\\d", "");

            if (hosttmp.length() == 3) {
                this.mNetHostType = 1;
            } else {
                this.mNetHostType = 2;
            }
        }
    }

    private int mNetHostType = -1;

    void setHostName(String mHostName) {
        this.mHostName = mHostName;
    }

    void setHostAddr(String mHostAddr) {
        this.mHostAddr = mHostAddr;
    }

    private void parseRtmp(String strUrl) {
        final Matcher matcher = rtmpUrlPattern.matcher(strUrl);
        if (matcher.matches()) {
            mStrTcUrl = strUrl.substring(0, strUrl.lastIndexOf('/'));
            mStrSwfUrl = "";
            mStrPageUrl = "";
            mStrHost = matcher.group(1);

            final String strPort = matcher.group(3);
            // The port falls back to 1935 when the URL has none.
            port = (strPort != null) ? Integer.parseInt(strPort) : 1935;

            mStrAppName = matcher.group(4);
            mStrStreamName = (matcher.group(6) != null) ? matcher.group(6) : "";

            //获取stremid，原始的url，是这样的，会去掉问号后面的东西
            mStreamId = mStrStreamName.split("\\?")[0];
        }
    }

    /***
     * 创建并打开通道
     * @return 0代表成功，否则为RTMPErrorCode转换后的错误码
     */
    int open(String strUrl, int mode) {
        int result = 0;
        mIsPause = false;
        // A new native channel is created on every call, and its id is kept even if the open below
        // fails, so `close` can still release it.
        mchannelid = create();
        mopenUrl = strUrl;
        parseRtmp(mopenUrl);
        result = open(mchannelid, strUrl, mode);
        if (result != 0) {
            // Non-zero native results are translated through `RTMPErrorCode` before they are
            // returned.
            result = RTMPErrorCode.getErrorCode(result);
        } else {
            mopenMode = mode;
        }
        return result;
    }

    void close() {
        if (mchannelid != 0) {
            close(mchannelid);
            // Clearing the callback under the lock means any later events or frames for this
            // object are dropped.
            synchronized (mCallbackLock) {
                mRtmpCallback = null;
            }
            // With the id at 0, repeated `close` calls do nothing, and the send methods return -1.
            mchannelid = 0;
        }
    }


    int pause(boolean isPause) {
        return pause(mchannelid, isPause);
    }

    int play2(String url) {
        mPlay2Url = url;
        return play2(mchannelid, mPlay2Url);
    }


    int init() {
        return 0;
    }

    void destroyed() {
    }

    int sendAudio(int samplerate, int channels, int exponent, int type, byte[] channelData, int sizes, long timestamp) {
        // Every native failure code collapses to -1, and -1 is also returned when the channel is
        // not open; 0 means success.
        return (mchannelid == 0) ? -1 : (sendAudio(mchannelid, samplerate, channels, exponent, type, channelData, sizes, timestamp) != 0) ? -1 : 0;
    }


    int sendVideo(byte[] data, int sizes, int isneedcmds, int timestamp) {
        // Like `sendAudio`: -1 when there is no channel or the native call fails, otherwise 0.
        return (mchannelid == 0) ? -1 : (sendVideo(mchannelid, data, sizes, isneedcmds, timestamp) != 0) ? -1 : 0;
    }

    void onEvent(final int event) {
        synchronized (mCallbackLock) {
            if (mRtmpCallback != null) {
                mRtmpCallback.onEvent(event);
            }
        }
    }

    void onAudioDataParam(int type, int channel, int exponent, int sratus, int timestamp, int sizes) {
        // Frames that arrive while paused are dropped before the lock is taken; events from
        // `onEvent` are still delivered.
        if (mIsPause) {
            return;
        }
        synchronized (mCallbackLock) {
            if (mRtmpCallback != null) {
                mRtmpCallback.onAudioDataParam(type, channel, exponent, sratus, timestamp, sizes);
            }
        }
    }


    void onVideoDataParam(int timestamp) {
    }

    void onRecvAudioData(byte[] data, int timestamp, int sizes) {
        if (mIsPause) {
            return;
        }
        // The array is wrapped, not copied, so the callback sees the caller's bytes directly.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        synchronized (mCallbackLock) {
            if (mRtmpCallback != null) {
                mRtmpCallback.onRecvAudioData(byteBuffer, timestamp, sizes);
            }
        }
    }

    void onRecvVideoSpsData(byte[] data, int timestamp, int sizes, int isKeyFrame) {
        if (mIsPause) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        synchronized (mCallbackLock) {
            if (mRtmpCallback != null) {
                mRtmpCallback.onRecvVideoSpsData(byteBuffer, sizes, isKeyFrame);
            }
        }
    }

    void onRecvVideoPpsData(byte[] data, int sizes) {
        if (mIsPause) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        synchronized (mCallbackLock) {
            if (mRtmpCallback != null) {
                mRtmpCallback.onRecvVideoPpsData(byteBuffer);
            }
        }
    }

    void onRecvVideoData(byte[] data, int timestamp, boolean isKeyFrame) {
        if (mIsPause) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        synchronized (mCallbackLock) {
            if (mRtmpCallback != null) {
                mRtmpCallback.onRecvVideoData(byteBuffer, timestamp, isKeyFrame);
            }
        }
    }

    void onRecvJniStatics(int duration, int bytes, int fps) {
    }

    void setEnterRoomTimeStamp(long enterTimeStamp) {
        mEnterRoomTimestamp = enterTimeStamp;
    }

    void setReconnectUrl(String url) {
        mopenUrl = url;
    }

    String getOpenUrl() {
        return mopenUrl;
    }

    void setPlaySource(String playSource) {
        mPlaySource = playSource;
    }

    String getPlaySource() {
        return mPlaySource;
    }

    void setPlay2Url(String url) {
        mPlay2Url = url;
    }

    String getPlay2Url() {
        return mPlay2Url;
    }

    void setChannelBecause(String because) {
        mChannelBecause = because;
    }

    String getChannelBecause() {
        return mChannelBecause;
    }


    /**
     * The swap happens under the dispatch lock, so an `on*` call in progress finishes with either
     * the old callback or the new one, never a half-updated state.
     */
    void setRtmpCallback(IMediaRTMPCallback rtmpCallback) {
        synchronized (mCallbackLock) {
            if (mRtmpCallback != null) {
                mRtmpCallback = null;
            }
            mRtmpCallback = rtmpCallback;
        }
    }

    /**
     * `group(0)` is the whole matched string, so the stream id is everything before the first '?':
     * "room1?x=1" gives "room1" and "a/b?x" gives "a/b". Input starting with '/' does not match,
     * and leaves the id unchanged.
     */
    void setPlay2RoomId(String url) {
        final Matcher matcher = rtmpPlay2UrlPattern.matcher(url);
        if (matcher.matches()) {
            //获取stremid
            String streamUrl = matcher.group(0);
            mStreamId = streamUrl.split("\\?")[0];
        }
    }

    String getStreamId() {
        return mStreamId;
    }
}
