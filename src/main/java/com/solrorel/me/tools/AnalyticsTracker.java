/*
 * Sends analytics events through the application's Google Analytics tracker, with each event's
 * details packed as a JSON string in the hit label. A shared instance captures user id,
 * new-or-returning flag, device id, model and SDK level once in commonParams. trackEvent and
 * trackVideoWatch each copy those into a fresh JSON object, add per-event keys and a seconds
 * timestamp, and pass the result to sendEvent.
 */
package com.solrorel.me.tools;

import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.solrorel.me.MainApplication;
import com.solrorel.me.bean.VideoTrackInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private final String detailInfoKey = "detailInfo";

    private final String userIdKey = "uid";

    private final String userTypeKey = "ut";

    private final String deviceIdKey = "did";

    private final String deviceModelKey = "dm";

    private final String androidVersionKey = "av";

    private final String pageKey = "pg";

    private final String eventKey = "ev";

    private final String videoIdKey = "vid";

    private final String watchTimeKey = "wt";

    private final String bufferTimeKey = "bt";

    private final String bufferCountKey = "bc";

    private final String networkTypeKey = "nt";

    private final String operatorKey = "on";

    private final String timestampKey = "ts";

    private final String dataChannelKey = "dc";

    /**
     * Filled only by initCommonParams through getInstance and afterwards only read by both JSON
     * builders, which need it to be non-null.
     */
    private HashMap<String, String> commonParams = null;

    private final String tag;

    /**
     * Creates the shared tracker and fills its common parameters on the first call only, so values
     * such as the user type stay as they were at that call.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
            instance.initCommonParams();
        }
        return instance;
    }

    public AnalyticsTracker() {
        tag = getClass().getSimpleName();
    }

    private void initCommonParams() {
        AppSettings appSettings = AppSettings.getInstance();
        commonParams = new HashMap<String, String>();
        String userId = appSettings.getUser().getUser_id();
        commonParams.put(userIdKey, userId);
        // "0" when the first app open falls on today, otherwise "1"; computed once, so a process
        // started on the first day keeps sending "0" after midnight.
        int userType = CommonTools.isSameDayAsToday(appSettings.getFirstAppOpenTime()) ? 0 : 1;
        commonParams.put(userTypeKey, userType + "");
        commonParams.put(deviceIdKey, appSettings.getDeviceId());
        commonParams.put(deviceModelKey, CommonTools.getModel());
        commonParams.put(androidVersionKey, Build.VERSION.SDK_INT + "");
    }

    /**
     * Null or empty category and operation are logged and replaced with fixed fallback text so the
     * hit is still sent; every hit carries the value 1.
     */
    private void sendEvent(String category, String operation, String label) {

        if (TextUtils.isEmpty(category)) {
            Logger.info("tracker error", "category  is null");
            category = "其余事件";
        }
        if (TextUtils.isEmpty(operation)) {
            Logger.info("tracker error", " operation is null");
            operation = "其余操作";
        }
        MainApplication.getInstance()
                .getDefaultTracker()
                .send(new HitBuilders.EventBuilder().setCategory(category).setAction(operation)
                        .setLabel(label).setValue(1)
                        .build());

    }

    /**
     * Common parameters go in first, so a per-event key of the same name overwrites them.
     * Android's JSONObject.put drops a key given null, so a null event or page leaves that key
     * out. An exception stops filling and returns the partly built object.
     */
    private JSONObject buildEventJson(String channel, String videoId, String event) {
        JSONObject jsonObject = new JSONObject();
        Iterator it = commonParams.entrySet().iterator();
        try {
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put(eventKey, event);
            jsonObject.put(pageKey, channel);
            if (videoId != null)
                jsonObject.put(videoIdKey, videoId);
            // Seconds by integer division: 12345678 ms becomes 12345.
            jsonObject.put(timestampKey, System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * customInfo becomes the "ev" value and page the "pg" value; the JSON string is the label,
     * while category and operation become the hit's category and action.
     */
    public void trackEvent(String category, String operation, String page, String videoId,
            String customInfo) {

        Logger.info(tag, category + "  " + operation + "  " + page + "  " + videoId + "  "
                + customInfo);

        JSONObject json = buildEventJson(page, videoId, customInfo);
        sendEvent(category, operation, json.toString());
    }

    /**
     * Same copy and failure handling as buildEventJson, but adds playback fields instead of a
     * video id.
     */
    private JSONObject buildVideoJson(VideoTrackInfo videoTrackInfo) {

        JSONObject jsonObject = new JSONObject();
        Iterator iterator = commonParams.entrySet().iterator();
        try {
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put(eventKey, videoTrackInfo.getEvent());
            jsonObject.put(pageKey, videoTrackInfo.getPage());
            jsonObject.put(watchTimeKey, videoTrackInfo.getWatchTime());
            jsonObject.put(bufferTimeKey, videoTrackInfo.getBufferTime());
            jsonObject.put(bufferCountKey, videoTrackInfo.getBufferCount());
            jsonObject.put(networkTypeKey, videoTrackInfo.getNetworkType());
            jsonObject.put(operatorKey, videoTrackInfo.getSimOperatorName());
            jsonObject.put(timestampKey, System.currentTimeMillis() / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 观看视频的统计
     * 
     * @param videoTrackInfo
     */
    public void trackVideoWatch(VideoTrackInfo videoTrackInfo) {

        // A null info object sends nothing.
        if (videoTrackInfo == null)
            return;
        // Overwrites any event the caller set, and the caller's object keeps this change.
        videoTrackInfo.setEvent("观看");

        JSONObject json = buildVideoJson(videoTrackInfo);

        sendEvent(videoTrackInfo.getCategory(), videoTrackInfo.getOperation(), json.toString());
    }
}
