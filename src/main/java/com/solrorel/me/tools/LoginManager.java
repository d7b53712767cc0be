/*
 * Static front to the shared FacebookUtils for login, logout and activity results. initialize()
 * must run first: the two setup methods call facebookUtil without a null check, while
 * onActivityResult() and onDestroy() skip when it is unset.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class LoginManager {

	private Activity logActivity;
	private static FacebookUtils facebookUtil;

	public static void initialize() {
		facebookUtil = FacebookUtils.getInstance();
	}

	public static void setFacebookLoginParams(Activity logActivity,View view, String PERMISSION, LogInStateListener listener) {
		// Activity and button are set before init(), permission and listener after it.
		facebookUtil.setFacebookLoginActivity(logActivity);
		facebookUtil.setFacebookLoginButton(view);
		facebookUtil.init();
		facebookUtil.setFacebookReadPermission(PERMISSION);
		facebookUtil.setOnFacebookLoginStateListener(listener);

	}

	public static void setFacebookLogoutParams(View view, LogoutStateListener listener) {
		facebookUtil.setFacebookLoginOutButton(view);
		facebookUtil.init();
		facebookUtil.setOnFacebookLogoutStatelistener(listener);
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (facebookUtil != null)
			facebookUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**Facebook登陆 解除绑定 */
	public static void onDestroy(){
		if (facebookUtil != null) {
			facebookUtil.onDestroy();
		}
	}
}
