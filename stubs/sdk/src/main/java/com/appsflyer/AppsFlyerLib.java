package com.appsflyer;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for AppsFlyer's AppsFlyerLib. Attribution analytics is a service that is not rebuilt:
 * it keeps what the app tells it, and nothing leaves the app.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public volatile String gcmProjectNumber;
    public volatile String devKey;
    public volatile String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setGCMProjectNumber(String projectNumber) {
        gcmProjectNumber = projectNumber;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
