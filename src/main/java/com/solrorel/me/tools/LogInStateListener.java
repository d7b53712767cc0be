/*
 * Reports a login flow's click, loading, success with user and token, or error.
 */
package com.solrorel.me.tools;

import com.solrorel.me.bean.UserBean;

public interface LogInStateListener {
	public void onLoginSuccess(UserBean userInfo, String accessToken);

	public void onLoginError(String error);

	public void onLoading();

	public void onLoginClick();
}
