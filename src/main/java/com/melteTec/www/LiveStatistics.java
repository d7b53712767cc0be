/*
 * Singleton that gathers publishing statistics set by other code and reports them to an
 * ILiveStatistics callback as one JSON string. init starts a handler thread; the first valid room
 * id passed to setRoomId schedules a report one minute later, and each report schedules the next
 * one three minutes after it. release sends a final report on the caller's thread, resets the room
 * id and quits the thread. Network type and state are refreshed from the Context given to
 * setContext each time a report is built.
 */
package com.melteTec.www;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class LiveStatistics
{
    //获取实时统计数据
    private static final int AVAILABLE = 0;
    private static final int UNAVAILABLE = 1;
    /**
     * Values for the 'nwt' field; UNKNOWN also applies until an active network is first seen.
     */
    private static final String WIFI = "WIFI";
    private static final String MOBILE = "MOBILE";
    private static final String UNKNOWN = "UNKNOWN";
    //time key
    private static final String SEND_TIMESTAMP = "time";
    //共有字段name
    private static final String ID = "rid";
    private static final String PUBLISH_SOURCE = "pubsrc";
    private static final String SDK_VERSION = "sdk";
    private static final String OS_VERSION = "os";
    private static final String DEVICE_VENDOR = "vendor";
    private static final String DEVICE_MODEL = "model";
    private static final String VIDEO_ENCODER_NAME = "ven";
    private static final String AUDIO_ENCODER_NAME = "aen";
    //编码字段(码率)
    private static final String ENCODER_BITRATE = "eb";
    private static final String VIDEO_ENCODER_BITRATE = "veb";
    private static final String EXCEPT_VIDEO_ENCODER_BITRATE = "eveb";
    private static final String PREVIEW_WIDTH = "pw";
    private static final String PREVIEW_HEIGHT = "ph";
    private static final String SCREEN_WIDTH = "sw";
    private static final String SCREEN_HEIGHT = "sh";
    //网络码率
    private static final String TRAFFIC_BITRATE = "tx";
    //重连统计
    private static final String COUNT_DURING_PUBLISH = "cdp";
    private static final String COUNT_DURING_RECONN = "cdrc";
    //网络状况
    private static final String NETWORK_TYPE = "nwt";
    /**
     * 'nws' holds AVAILABLE (0) or UNAVAILABLE (1).
     */
    private static final String NETWORK_STATE = "nws";

    /**
     * Created when the class loads, so the Build fields are read once for the whole process.
     */
    private static LiveStatistics mInstance = new LiveStatistics();
    private StatisticHandler mHandler;
    private HandlerThread mThread;
    //共有属性
    private String roomId;
    private String liveSource;
    private String sdkVersion;
    private String osVersion;
    private String deviceVendor;
    private String deviceModel;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String videoEncoderName;
    private String audioEncoderName;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private int trafficBitrate = 0;
    private int encoderBitrate = 0;
    private int videoEncoderBitrate = 0;
    private int exceptVideoEncoderBitrate = 0;
    private int countDuringPublish = 0;
    private int countDuringReconn = 0;
    private String mNetworkType;
    private int mNetworkState;
    /**
     * Optional: without a context, the network fields keep their last values.
     */
    private Context mContext = null;
    private ILiveStatistics mCallback = null;

    public static LiveStatistics getInstance()
    {
        return mInstance;
    }

    private LiveStatistics()
    {
        liveSource = "android";
        sdkVersion = "2.0.7";
        osVersion = Build.VERSION.RELEASE;
        deviceVendor = Build.BRAND;
        deviceModel = Build.MODEL;
        // The string 'null' from JSONObject.NULL marks an unset room id; setRoomId compares
        // against it to decide whether to start the report timer, and reports carry it as text
        // until an id is set.
        roomId = JSONObject.NULL.toString();
        videoEncoderName = JSONObject.NULL.toString();
        audioEncoderName = JSONObject.NULL.toString();
        mNetworkType = UNKNOWN;
        mNetworkState = UNAVAILABLE;
    }

    public void setContext (Context context)
    {
        mContext = context;
    }

    /**
     * Must run before setRoomId receives a valid id, because setRoomId schedules on mHandler.
     */
    public void init (ILiveStatistics callback)
    {
        mThread = new HandlerThread("liveStatistic");
        mThread.start();
        mHandler = new StatisticHandler(mThread.getLooper());
        mCallback = callback;
    }

    public void release ()
    {
        // The final report is built and delivered synchronously on the calling thread, before the
        // periodic thread is stopped; the callback receives null if building fails.
        String info = processInformation();
        if (mCallback != null)
        {
            mCallback.onStatistics(info);
        }
        // Resetting to 'null' lets the next valid setRoomId start a new timer after a later init.
        roomId = JSONObject.NULL.toString();
        if (mThread != null)
        {
            mThread.quit();
            mThread = null;
        }
        mHandler = null;
    }

    public void setRoomId (String pushUrl) {
        String roomId = null;
        int offset = pushUrl.indexOf("live");
        if (-1 == offset) {
            return;
        }

        pushUrl = pushUrl.substring(offset + "live".length() + 1);
        offset = pushUrl.indexOf("_");
        if (-1 == offset)
        {
            return;
        }
        roomId = pushUrl.substring(0, offset);

        // Only the first id after construction or release starts the one-minute timer; later ids
        // just replace the value, because the handler keeps rescheduling itself. An empty id is
        // still stored but does not start the timer.
        if (null != roomId && roomId.length() > 0 && JSONObject.NULL.toString().compareTo(this.roomId) == 0)
        {
            mHandler.sendEmptyMessageDelayed(0, 1 * 60 * 1000);
        }
        this.roomId = roomId;
    }

    public void setVideoEncoderName(String encoderName)
    {
        this.videoEncoderName = encoderName;
    }

    public void setVideoPreviewSize(int width, int height)
    {
        previewWidth = width;
        previewHeight = height;
    }

    public void setScreenSize(int screenWidth, int screenHeight)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Setters only store values; nothing is sent until the next scheduled report or release.
     */
    public void setVideoEncoderBitrate(int videoBitrate)
    {
        this.videoEncoderBitrate = videoBitrate;
    }

    public void setExcepteVideoEncoderBitrate(int bitrate)
    {
        exceptVideoEncoderBitrate = bitrate;
    }

    public void setEncoderBitrate(int encoderBitrate)
    {
        this.encoderBitrate = encoderBitrate;
    }

    public void setAudioEncoderName(String encoderName)
    {
        this.audioEncoderName = encoderName;
    }

    public void setTrafficBitrate(int traffic)
    {
        this.trafficBitrate = traffic;
    }

    public void setReconnCountDuringPublish(int count)
    {
        countDuringPublish = count;
    }

    public void setReconnCountDuringReconn(int count)
    {
        countDuringReconn = count;
    }

    class StatisticHandler extends Handler {
        public StatisticHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Reports are built on the statistics thread, so the values from the setters
                    // are read there.
                    String info = processInformation();
                    if (mCallback != null) {
                        mCallback.onStatistics(info);
                    }
                    // Reschedules itself every three minutes until the looper quits. This handler
                    // is used directly, so release clearing mHandler does not affect it.
                    sendEmptyMessageDelayed(0, 3 * 60 * 1000);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaves both fields unchanged when there is no context, no ConnectivityManager or no active
     * network, so a lost connection keeps the previous values.
     */
    private void getStateOfNetwork()
    {
        ConnectivityManager manager;
        if(null == mContext)
        {
            return;
        }
        manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager)
        {
            return;
        }
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (null == activeNetwork)
        {
            return;
        }

        // Any type other than mobile or Wi-Fi, such as Ethernet, maps to UNKNOWN.
        mNetworkState = activeNetwork.isAvailable() ? AVAILABLE: UNAVAILABLE;
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                mNetworkType = MOBILE;
                break;
            case ConnectivityManager.TYPE_WIFI:
                mNetworkType = WIFI;
                break;
            default:
                mNetworkType = UNKNOWN;
                break;
        }

    }

    /**
     * Returns null if any step throws, and both callers then pass null to the callback.
     */
    private String processInformation() {
        String information = null;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put(ID, roomId);
            jsonObject.put(PUBLISH_SOURCE, liveSource);
            jsonObject.put(SDK_VERSION, sdkVersion);
            jsonObject.put(OS_VERSION, osVersion);
            jsonObject.put(DEVICE_VENDOR, deviceVendor);
            jsonObject.put(DEVICE_MODEL, deviceModel);
            jsonObject.put(VIDEO_ENCODER_NAME, videoEncoderName);
            jsonObject.put(AUDIO_ENCODER_NAME, audioEncoderName);
            jsonObject.put(ENCODER_BITRATE, encoderBitrate);
            jsonObject.put(VIDEO_ENCODER_BITRATE, videoEncoderBitrate);
            jsonObject.put(EXCEPT_VIDEO_ENCODER_BITRATE, exceptVideoEncoderBitrate);
            jsonObject.put(PREVIEW_WIDTH, previewWidth);
            jsonObject.put(PREVIEW_HEIGHT, previewHeight);
            jsonObject.put(SCREEN_WIDTH, screenWidth);
            jsonObject.put(SCREEN_HEIGHT, screenHeight);
            jsonObject.put(TRAFFIC_BITRATE, trafficBitrate);
            jsonObject.put(COUNT_DURING_PUBLISH, countDuringPublish);
            jsonObject.put(COUNT_DURING_RECONN, countDuringReconn);
            // Refreshes the network fields just before they are written.
            getStateOfNetwork();
            jsonObject.put(NETWORK_TYPE, mNetworkType);
            jsonObject.put(NETWORK_STATE, mNetworkState);
            // The send time is formatted in the default time zone as year-month-day and
            // hours:minutes:seconds on a 24-hour clock.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Date data = new Date(System.currentTimeMillis());
            String sendTime = sdf.format(data);
            jsonObject.put(SEND_TIMESTAMP, sendTime);
            information = jsonObject.toString();
        }
        catch (Exception e)
        {
            Log.e("LiveStatistics", "LiveStatistics||an exception occured, exception = " + e.getMessage());
            return null;
        }
        return information;
    }
}
