package com.solrorel.me.tools;

public interface LogoutStateListener {
	
	/**
	 * 退出页面监听
	 * @param success 退出成功或失败
	 * @param accessToken Facebook token
	 */
	public void onLogoutListener(boolean success,String accessToken);

}
