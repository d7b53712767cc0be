/*
 * Reacts to an InstanceID token refresh in order: unregister the old token through
 * PushTokenHelper, fetch a new one, give it to AppsFlyer for uninstall tracking, then register it
 * on the main thread.
 */
package com.solrorel.me.service;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.PushTokenHelper;

public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            Logger.i("gcm", "GCMTokenRefreshListenerService_refresh");

            // Unregistering happens first and is not undone even if fetching the new token then
            // fails.
            PushTokenHelper.unregisterToken();

            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            final String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            // A null token skips both the AppsFlyer update and registration.
            if (token != null) {
                // Hands the new token to AppsFlyerLib as well.
                AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);

                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        PushTokenHelper.registerToken(token);
                    }
                });
            }
        } catch (Throwable t) {
            // Because the catch takes Throwable, any failure, errors included, ends here with only
            // a log line.
            Logger.e("GCMTokenRefreshListenerService", "onTokenRefresh: Couldn't get the refreshed token.");
        }
    }
}
