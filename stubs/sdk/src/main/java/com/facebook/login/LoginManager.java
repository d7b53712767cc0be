package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. Sign-in is a service that is not rebuilt: a login
 * signs in one local test account (user id 100000000000001) with a fresh token, without a Facebook
 * screen, and tells the last registered callback on the main thread, as if the login screen had
 * returned. GraphRequest's stand-in then serves that account's profile.
 */
public class LoginManager {
    static final String TEST_USER_ID = "100000000000001";

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Permissions are ignored, and the login never cancels or fails, unlike the SDK's.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(android.app.Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), TEST_USER_ID);
                AccessToken.setCurrentAccessToken(token);
                FacebookCallback<LoginResult> registered = callback;
                if (registered != null) {
                    registered.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
