/*
 * Reports install attribution data once to the server: channel, ad source, app version, referrer
 * and first-entered time. A persisted flag stops the report from being sent again after it
 * succeeds. checkInstallInfo is the entry point. It sends the report when the network is up, and
 * it sets the NeedCallback flag when the network is down or the request fails. A second routine
 * sends device details to an advertiser callback URL and is guarded by its own success flag.
 */
package com.solrorel.me.tools;

import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.http.SimpleNetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class UploadInstallInfoUtils {
    static final String TAG = UploadInstallInfoUtils.class.getSimpleName();

    /**
     * Does nothing once the upload flag is set; with no network it only records NeedCallback and
     * makes no request.
     */
    public static void checkInstallInfo() {
        if (!PreferencesManager.getInstance().getUploadInstallInfo()) {
            if (NetWorkTypeUtils.isNetAvailable()) {
                Logger.d(TAG, "上报安装信息");
                upLoadInstallInfo();
            } else {
                PreferencesManager.getInstance().setNeedCallback(true);
            }
        }
    }

    // 上报服务器安装信息-返回给服务器
    private static void upLoadInstallInfo() {
        // Rechecks the upload flag so nothing is sent once a report has succeeded.
        if (!PreferencesManager.getInstance().getUploadInstallInfo()) {
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, String> referrerParams = new HashMap<>();
            String utmSource = "";
            String utmContent = "";
            String referrer = "";
            // If one getter throws, the values not yet read stay empty; e.g. a throw from
            // getUtmContent keeps utmSource but sends "" for adsource and referrer.
            try {
                utmSource = PreferencesManager.getInstance().getUtmSource();
                utmContent = PreferencesManager.getInstance().getUtmContent();
                referrer = PreferencesManager.getInstance().getReferrer();
            } catch (Exception e) {
            }
            params.put("channel", utmSource);
            params.put("adsource", utmContent);
            params.put("version",CommonTools.getAppVersionCode()+"");
            // The referrer goes to postWithParams in its own map, apart from the other parameters.
            referrerParams.put("referrer", referrer);
            String firstEnteredTime = PreferencesManager.getInstance().getFirstEnteredTime();
            // An empty first-entered time is replaced by the current time in milliseconds.
            params.put("timestamp", "".equals(firstEnteredTime) ? String.valueOf(System.currentTimeMillis()) : firstEnteredTime);
            SimpleNetWorkManager.postWithParams(ApiUrls.REPORT_INSTALL_URL, params, referrerParams,new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Logger.d(TAG, "上报服务器" + " success");
                    // The flag is set only here, so every earlier failure leaves later calls free
                    // to send again.
                    PreferencesManager.getInstance().setUploadInstallInfo(true);
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Logger.d(TAG, "上报服务器" + " failure");
                    PreferencesManager.getInstance().setNeedCallback(true);
                }
            });
        }
    }

    // 上报广告商
    private static void upLoadAnalyticsCallBack() {
        // The success flag is set only in onSuccess, so a failed callback is retried on the next
        // call.
        if (!PreferencesManager.getInstance().getCallBackIsSucceed()) {
            HashMap<String,String> params = new HashMap<>();
            params.put("sign", "default");
            params.put("sign_type", "ip");
            params.put("advertiser", "YOUR_ADVERTISER_ID");
            params.put("clickid", PreferencesManager.getInstance().getDeviceId());
            params.put("ver", CommonTools.getAppVersionCode() + "");
            params.put("imei", CommonTools.getDeviceId());
            params.put("androidid", "");
            // A null IP address is sent as an empty string.
            params.put("ip", CommonTools.getIpAddress() != null ? CommonTools.getIpAddress() : "");
            params.put("activate_time", PreferencesManager.getInstance().getFirstEnteredTime());
            params.put("×tamp", String.valueOf(System.currentTimeMillis()));
            SimpleNetWorkManager.getClient().get(SimpleNetWorkManager.buildUrlWithCommonParams(HttpUrl.adCallbackUrl, params, false), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Logger.d(TAG, "回调广告商成功");
                    PreferencesManager.getInstance().setCallBackSucceed(true);
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Logger.d(TAG, "回调广告商失败");
                }
            }
            );
        }
    }

}
