/*
 * Drives a Facebook SDK login through one shared instance that holds the activity, an optional
 * button view, the read permissions and a status listener. init must follow
 * setFacebookLoginActivity; it initializes the SDK, registers a callback with LoginManager and
 * attaches a click listener to the view. A click either reports success at once when a current
 * token exists or starts login with the stored permissions. Results reach the callback only
 * through onActivityResult. On login success a Graph /me request runs, and success is reported
 * when it answers HTTP 200.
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

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookAuthorization {
	/**
	 * Lazily created by getInstance and kept from then on; onDestroy clears the instance's fields
	 * but not this reference.
	 */
	private static FacebookAuthorization faceBookUtils = null;

	private Activity authorizationActivity = null;
	private View authorizationView = null;
	private List<String> permission;
	private CallbackManager callbackManager;
	private FacebookCallListener callback;
	private OnFacebookLoginClickListener onFacebookLoginClickListener;

	/**
	 * Loading fires once the SDK reports a login; success fires after the profile request returns
	 * 200 or when a token already exists; error fires on cancel, SDK error or profile error.
	 */
	public interface AuthorizationStatusListener {
		void onAuthorizationLoading();
		void onAuthorizationSuccess();
		void onAuthorizationError(String error);
	}
	AuthorizationStatusListener mAuthorizationListener;

	private FacebookAuthorization() {
	}

	/***获取Facebook授权***/
	public final static FacebookAuthorization getInstance() {
		if (faceBookUtils == null)
			faceBookUtils = new FacebookAuthorization();

		return faceBookUtils;
	}


	/***设置授权监听***/
	public void setOnAuthorizationStatusListener(
			AuthorizationStatusListener onAuthorizationStatusListener) {
		// Rejecting null matters because every callback path invokes this listener without a null
		// check.
		if (onAuthorizationStatusListener == null)
			throw new NullPointerException("Authorization is null!");
		this.mAuthorizationListener = onAuthorizationStatusListener;
	}


	/***设置登陆入口**/
	public void setFacebookLoginActivity(Activity activity) {
		if (activity == null)
			throw new NullPointerException("Login Actiivty is null!");
		this.authorizationActivity = activity;
	}

	/***设置登陆事件入口**/
	public void setFacebookLoginButton(View view) {
		this.authorizationView = view;
	}

	/***设置获取用户信息权限**/
	public void setFacebookReadPermission(String permissions) {
		// The null branch replaces the list with a new list of the default permissions.
		if (permissions == null) {
			permission = new ArrayList<>();
			permission.add("public_profile");
			permission.add("email");
			permission.add("user_friends");
			permission.add("read_custom_friendlists");
		} else {
			// Arrays.asList wraps the single string as a one-element fixed-size list, so
			// "email,public_profile" stays one entry and is not split.
			permission = Arrays.asList(permissions);
		}
	}

	/***初始化Facebook授权***/
	public void init() {
		if (authorizationActivity == null)
			throw new NullPointerException("authorizationActivity is null!");
		// The SDK is initialized with the activity set earlier; the null check above enforces that
		// order.
		FacebookSdk.sdkInitialize(authorizationActivity);
		// An empty list keeps the click handler's non-null check passing until
		// setFacebookReadPermission replaces it.
		if (permission == null)
			permission = new ArrayList<>();

		if (callback == null)
			callback = new FacebookCallListener();

		if (onFacebookLoginClickListener == null)
			onFacebookLoginClickListener = new OnFacebookLoginClickListener();

		// Each init creates a fresh CallbackManager; the registered callback receives results only
		// when onActivityResult forwards them to this manager.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, callback);

		// Without a view no click listener is attached, and login is started only from that
		// listener.
		if (authorizationView != null)
			authorizationView.setOnClickListener(onFacebookLoginClickListener);
	}

	/***授权返回监听**/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null before init or after onDestroy, in which case the result is dropped.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/***资源释放**/
	public void onDestroy() {
		// After this, init must run again with a new activity before the next login.
		this.authorizationView = null;
		this.authorizationActivity = null;
		this.mAuthorizationListener = null;
		this.permission = null;
		this.callback = null;
		this.callbackManager = null;
		this.onFacebookLoginClickListener = null;
	}

	private class OnFacebookLoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// An existing token skips both the login dialog and the profile request.
			if (AccessToken.getCurrentAccessToken() != null) {
				mAuthorizationListener.onAuthorizationSuccess();
			} else {
				if(authorizationActivity != null && permission != null){
					LoginManager.getInstance().logInWithReadPermissions(authorizationActivity, permission);
				}
			}
		}
	}

	private class FacebookCallListener implements FacebookCallback<LoginResult> {
		@Override
		public void onSuccess(LoginResult loginResult) {
			mAuthorizationListener.onAuthorizationLoading();
			// Success is reported only after the profile request completes.
			fetchUserInfo(loginResult.getAccessToken());
		}
		@Override
		public void onCancel() {
			mAuthorizationListener.onAuthorizationError("cancel.");

		}
		@Override
		public void onError(FacebookException e) {
			mAuthorizationListener.onAuthorizationError(e.getMessage());

		}
	}

	public void fetchUserInfo(AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							if (response.getError() != null) {
								mAuthorizationListener.onAuthorizationError("获取用户信息出错!Fetch userInfo is wrong!");
							} else {
								// A response without error still needs status 200 to report
								// success; other codes give no callback, and exceptions from the
								// connection are only printed.
								if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
									mAuthorizationListener.onAuthorizationSuccess();
								}
							}
						}catch (Exception ex){
							ex.printStackTrace();
						}
					}
				});

		Bundle parameters = new Bundle();
		// Limits the /me request to these profile fields.
		parameters.putString("fields", "id,name,link,gender,email");
		request.setParameters(parameters);
		request.executeAsync();
	}
}
