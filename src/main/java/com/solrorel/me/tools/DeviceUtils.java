package com.solrorel.me.tools;

import android.content.Context;
import android.os.Build;

import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

/**
 * Push on Xiaomi devices: they use Xiaomi push in place of GCM.
 */
public class DeviceUtils {

    public static boolean isMiui() {
        // Checks only the manufacturer string, ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean preferFallbackPush() {
        return isMiui();
    }

    public static boolean shouldSkipGcm() {
        return isMiui();
    }

    /**
     * Sends the Xiaomi push registration id once Xiaomi push has given one; until then registers
     * with Xiaomi push, whose result MIUIReceiver uploads.
     */
    public static void startFallbackPush(Context context) {
        String regId = MiPushClient.getRegId(context);
        // An id already held is uploaded again on every call. A null or empty id triggers
        // registration instead.
        if (!CommonTools.isNullOrEmpty(regId)) {
            uploadRegistrationId(regId);
        } else {
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    /** Registers the Xiaomi push id with the server (as PushTokenHelper does a GCM token). */
    public static void uploadRegistrationId(String regId) {
        HashMap<String, String> query = new HashMap<String, String>();
        // The query carries fixed type and sys values; the id travels in the form body.
        query.put("type", "start");
        query.put("sys", "1");
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("register_id", regId);
        ApiClient.postForm(ApiUrls.baseUrl + ApiUrls.pushRegisterPath, query, form, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Logger.debug("MIUI", "register id sent: " + response);
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                // A failure is only logged; nothing here retries the upload.
                Logger.error("MIUI", "register id not sent: " + statusCode);
            }
        });
    }
}
