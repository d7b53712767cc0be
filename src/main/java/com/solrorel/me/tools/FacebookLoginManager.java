/*
 * Drives Facebook read-permission login for one activity and an optional button, and reports
 * outcomes through a LoginListener. The single shared instance holds activity, button, permissions
 * and listener. startLogin initializes the SDK, registers a callback with the SDK's LoginManager
 * through a new CallbackManager and wires the button, and activity results must reach
 * onActivityResult for that callback to fire. A successful login then fetches the profile, so one
 * login can reach the listener twice.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginManager {

    private static FacebookLoginManager instance = null;

    private Activity loginActivity = null;

    private View loginButton = null;

    private List<String> permissions;

    private LoginListener authListener;

    private LoginCallback loginCallback;
    
    private CallbackManager callbackManager;
    
    private LoginClickListener clickListener;

    /**
     * onAlreadyLoggedIn also fires after a successful profile fetch, not only when a token exists
     * at click time.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailure(String eMsg);

        void onAlreadyLoggedIn();
    }

    public static final FacebookLoginManager getInstance() {
        if (instance == null) {
            instance = new FacebookLoginManager();
        }
        return instance;
    }

    private FacebookLoginManager() {

    }

    /**
     * Rejects null because the click listener and login callbacks call the listener without
     * checking it.
     */
    public void setAuthListener(LoginListener authListener) {
        if (authListener == null) {
            throw new NullPointerException("Authorization is null!");
        }
        this.authListener = authListener;
    }

    public void setLoginActivity(Activity loginActivity) {
        if (loginActivity == null) {
            throw new NullPointerException("Login Actiivty is null!");
        }
        this.loginActivity = loginActivity;
    }

    public void setLoginButton(View loginButton) {
        this.loginButton = loginButton;
    }

    /**
     * A non-null argument gives a list of one fixed-size permission; add() on that list would
     * throw. The null branch replaces the current list with a new list of the default permissions.
     */
    public void setPermissions(String permission) {
        if (permission == null) {
            permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("email");
            permissions.add("user_friends");
            permissions.add("read_custom_friendlists");
        } else {
            permissions = Arrays.asList(permission);
        }

    }

    /**
     * Needs an activity already set. The callback and click listener are made once until reset,
     * but a new CallbackManager is created on every call and registered with the shared
     * LoginManager. An empty permission list is filled in if none is set, and a later
     * setPermissions replaces it. Without a button no click listener is attached, so login does
     * not start from here.
     */
    public void startLogin() {
        if (loginActivity == null)
            throw new NullPointerException("authorizationActivity is null!");

        FacebookSdk.sdkInitialize(loginActivity);
        if (permissions == null)
            permissions = new ArrayList<String>();
        if (loginCallback == null)
            loginCallback = new LoginCallback();
        if (clickListener == null)
            clickListener = new LoginClickListener();
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        if (loginButton != null)
            loginButton.setOnClickListener(clickListener);
    }

    /**
     * Does nothing before startLogin has created the CallbackManager, or after reset.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears every held reference; setLoginActivity and startLogin must run again before login
     * works.
     */
    public void reset() {
        loginButton = null;
        loginActivity = null;
        authListener = null;
        permissions = null;
        loginCallback = null;
        callbackManager = null;
        clickListener = null;
    }

    /**
     * With a current access token it reports already-logged-in instead of logging in; otherwise it
     * starts login only while activity and permissions are still set.
     */
    private class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (AccessToken.getCurrentAccessToken() != null) {
                authListener.onAlreadyLoggedIn();
            } else if (loginActivity != null && permissions != null) {
                LoginManager.getInstance().logInWithReadPermissions(loginActivity, permissions);
            }
        }
    }

    private class LoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Success is reported before the profile fetch, so the listener hears it even if the
            // fetch fails.
            authListener.onLoginSuccess();
            fetchUserInfo(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            authListener.onLoginFailure("cancel.");
        }

        @Override
        public void onError(FacebookException exception) {
            authListener.onLoginFailure(exception.getMessage());
        }
    }

    public void fetchUserInfo(final AccessToken accessToken) {
        // Asynchronously requests id, name, link, gender and email for the token's user. A
        // response error reports failure; otherwise an HTTP 200 status reports already-logged-in,
        // and an exception here is only printed, giving no callback.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    if (response.getError() != null) {
                        authListener.onLoginFailure("获取用户信息出错!Fetch userInfo is wrong!");
                    } else {
                        if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
                            authListener.onAlreadyLoggedIn();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
