/*
 * Obtains a GCM registration token and, if its length matches, caches it in the "GCM" preferences
 * and hands it to PushTokenHelper on the main thread. fetchToken returns the cached token first
 * and asks InstanceID only when none is stored. Once a token is saved, every later run
 * re-registers that same one.
 */
package com.solrorel.me.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.PushTokenHelper;

public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    public GCMRegistrationIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.i("GCMRegistrationIntentService", "获取gcm token");

        String token = fetchToken();

        // Up to five more attempts follow, back to back with no delay between them.
        if (TextUtils.isEmpty(token)) {
            for (int i = 1; i <= 5; i++) {
                try {
                    Logger.i("GCMRegistrationIntentService", "gcm retry " + i + "....");
                    token = fetchToken();
                    if (!TextUtils.isEmpty(token)) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a token of exactly 152 characters is saved and registered; any other length is
        // dropped without a log line.
        if (!TextUtils.isEmpty(token) && token.length() == 152) {


            Logger.i("GCMRegistrationIntentService", "gcm save发送token");
            SharedPreferences sharedPreferences = getSharedPreferences("GCM", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("token", token);
            editor.apply();

            final String savedToken = token;
            // registerToken is posted to the main thread rather than called from this worker
            // thread.
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    PushTokenHelper.registerToken(savedToken);
                }
            });
        }
    }

    private String fetchToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("GCM", Context.MODE_PRIVATE);

        String token = sharedPreferences.getString("token", "");
        // If InstanceID throws, token stays at the "" default, or null when getToken returned null
        // and the length call then threw. The caller treats both as empty.
        if (TextUtils.isEmpty(token)) {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");

                Logger.e("GCMRegistrationIntentService", "gcm token received");
                Logger.e("GCMRegistrationIntentService", "gcm token长度： " + token.length());
            } catch (Exception e) {
                Logger.w("GCMRegistrationIntentService", "gcm catch==   token获取错误，未连接VPN");
            }
        }
        return token;
    }

}
