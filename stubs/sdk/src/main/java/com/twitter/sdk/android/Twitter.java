package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Stand-in for the Fabric-era Twitter kit class: login, logout, session and API client of the
 * Twitter stand-ins in com.twitter.sdk.android.core.
 */
public class Twitter {
    private static final TwitterApiClient API_CLIENT = new TwitterApiClient();

    public static void logIn(Activity activity, Callback<TwitterSession> callback) {
        new TwitterAuthClient().authorize(activity, callback);
    }

    public static void logOut() {
        getSessionManager().clearActiveSession();
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }

    /**
     * One shared client whatever the session here; in Twitter Kit the client is tied to the active
     * session.
     */
    public static TwitterApiClient getApiClient() {
        return API_CLIENT;
    }
}
