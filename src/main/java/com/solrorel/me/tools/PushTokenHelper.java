/*
 * Sends the device's push registration id to the backend and records success in AppSettings.
 * registerToken posts the id when the network is up and sets the push flag on success. syncToken
 * sends only while that flag is unset, while resendTokenAfterLogin sends regardless, using the Mi
 * push id on MIUI devices and the stored GCM token elsewhere.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.text.TextUtils;

import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

public class PushTokenHelper {

    /**
     * Without a network nothing is sent and the flag is unchanged; a failure is only logged, so a
     * later syncToken can try again.
     */
    public static void registerToken(String registrationId) {
        if (NetworkUtils.isNetworkAvailable()) {
            HashMap<String, String> headMap = new HashMap<String, String>();
            HashMap<String, String> paramMap = new HashMap<String, String>();

            headMap.put("type", "start");
            headMap.put("sys", "0");
            paramMap.put("register_id", registrationId);
            ApiClient.postForm(ApiUrls.baseUrl + ApiUrls.gcmRegisterPath, headMap,
                    paramMap, new ResponseCallback() {

                        @Override
                        public void onSuccess(int status, String response) {
                            Logger.debug("GCM", "GCM--start 成功： status=    " + status
                                    + "   response:  " + response);
                            AppSettings.getInstance().setPush(true);
                        }

                        @Override
                        public void onFailure(int status, Throwable error) {
                            Logger.error("GCM", "GCM--start 失败:  status=    " + status);
                        }
                    });
        }
    }

    public static void syncToken() {
        AppSettings appSettings = AppSettings.getInstance();
        String gcmToken = appSettings.getGcmToken();

        // Sends only when the push flag does not read as true and the stored token is non-empty
        // and exactly 152 characters long.
        if (!Boolean.valueOf(appSettings.isPush()) && !"".equals(gcmToken) && gcmToken.length() == 152)
            registerToken(gcmToken);
    }

    public static void resendTokenAfterLogin(Context context) {
        if (DeviceUtils.isMiui()) {
            String miuiToken = MiPushClient.getRegId(context);
            if (!CommonTools.isNullOrEmpty(miuiToken)) {
                Logger.info("MIUI", "MIUI 用户登录了,重新发送token");
                DeviceUtils.uploadRegistrationId(miuiToken);
            }
        } else {
            String gcmToken = AppSettings.getInstance().getGcmToken();
            if (!TextUtils.isEmpty(gcmToken) && gcmToken.length() == 152) {
                Logger.info("GCM", "gcm 用户登录了,重新发送token");
                registerToken(gcmToken);
            }
        }
    }

    /**
     * Only clears the stored push state through AppSettings, after which syncToken sends the token
     * again.
     */
    public static void unregisterToken() {
        AppSettings appSettings = AppSettings.getInstance();
        appSettings.clearPushState();
    }

}
