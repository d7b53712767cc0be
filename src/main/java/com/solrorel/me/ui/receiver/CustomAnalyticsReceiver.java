/*
 * Handles a broadcast carrying a referrer extra: it stores the current time as the first time in
 * AppSettings, then, when the extra is present, URL-decodes it, pulls utm_source and utm_campaign
 * out of its ampersand-separated pairs, stores them with the referrer and reports the install.
 */
package com.solrorel.me.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.InstallReporter;
import com.solrorel.me.tools.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomAnalyticsReceiver extends BroadcastReceiver {

    private static final String TAG = CustomAnalyticsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "CustomAnalyticsReceiver");
        // The time is stored on every broadcast, even when the referrer extra is missing.
        String firstTime = String.valueOf(System.currentTimeMillis());
        AppSettings.getInstance().setFirstTime(firstTime);
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            try {
                referrer = URLDecoder.decode(referrer, "UTF-8"); // 对数据先进行UTF-8的URLDecode
            } catch (UnsupportedEncodingException exception) {
                // ignore
            }
            String[] params = referrer.split("&");
            String utmCampaign = "";
            String uSource = "";
            // Any pair that contains the key text matches, and its value is the text between the
            // first and second '='; for "utm_source=abc&utm_campaign=x1" the source is "abc" and
            // the campaign "x1", and a later match overwrites an earlier one.
            for (String str : params) {
                if (str.contains("utm_source")) {
                    String[] sourcePair = str.split("=");
                    if (sourcePair.length > 1) uSource = sourcePair[1];
                }
                if (str.contains("utm_campaign")) {
                    String[] campaignPair = str.split("=");
                    if (campaignPair.length > 1) utmCampaign = campaignPair[1];
                }
            }
            AppSettings.getInstance().setCallBackUrl(true);
            AppSettings.getInstance().setUtmSource(uSource);
            AppSettings.getInstance().setUtmContent(utmCampaign);
            AppSettings.getInstance().setReferrer(referrer);
            Logger.info(TAG, uSource + "##" + utmCampaign + "##" + referrer);
            InstallReporter.reportInstall();
        }
    }

}
