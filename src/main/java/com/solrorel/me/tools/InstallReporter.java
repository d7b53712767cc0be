/*
 * Sends a one-time install report. reportInstall checks that a referrer is stored, the network is
 * up and no report has yet succeeded. sendReport then posts channel, ad source, app version code
 * and a timestamp as form fields, with the referrer as a URL parameter. The upload flag in
 * AppSettings links the two steps: it is set only in the success callback, so a failed post leaves
 * later calls free to send again.
 */
package com.solrorel.me.tools;

import android.text.TextUtils;

import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;

import java.util.HashMap;

/**
 * 安装信息上报
 *
 */
public class InstallReporter {
    private static final String TAG = InstallReporter.class.getSimpleName();

    public static void reportInstall() {
        try {


            // Any of these three conditions ends the call before sendReport. If evaluating them
            // throws, the exception is swallowed and sendReport still runs, guarded only by its
            // own upload-flag check.
            if (TextUtils.isEmpty(AppSettings.getInstance().getReferrer()) || !NetworkUtils.isNetworkAvailable() || AppSettings.getInstance().isUploadInstallInfo()) {
                return;
            }

            Logger.i(TAG, "上报安装信息");
        } catch (Exception e) {

        }
        sendReport();

    }


    private static void sendReport() {
        // This check also covers the path where the checks in reportInstall threw and were
        // skipped.
        if (!AppSettings.getInstance().isUploadInstallInfo()) {
            try {
                HashMap<String, String> bodyParams = new HashMap<>();
                HashMap<String, String> urlParams = new HashMap<>();
                String channel = AppSettings.getInstance().getUtmSource();
                String adSource = AppSettings.getInstance().getUtmContent();
                String referrer = AppSettings.getInstance().getReferrer();

                bodyParams.put("channel", channel);
                bodyParams.put("adsource", adSource);
                bodyParams.put("version", CommonTools.getAppVersionCode() + "");
                urlParams.put("referrer", referrer);


                // When no first-launch time is stored (empty string), the current
                // epoch-millisecond time of this request is sent instead.
                String timestamp = AppSettings.getInstance().getFirstTime();

                if ("".equals(timestamp)) {
                    timestamp = String.valueOf(System.currentTimeMillis());
                }
                bodyParams.put("timestamp", timestamp);


                ApiClient.postForm(ApiUrls.REPORT_INSTALL_URL, bodyParams, urlParams, new ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {
                        Logger.i(TAG, "上报服务器 failure");
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        Logger.i(TAG, "上报服务器 success");

                        // Only a successful response marks the install as reported; onFailure
                        // leaves the flag false.
                        AppSettings.getInstance().setUploadInstallInfo(true);
                    }
                });
            } catch (Exception e) {

            }
        }
    }


}
