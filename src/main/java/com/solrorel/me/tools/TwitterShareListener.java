package com.solrorel.me.tools;

/**
 * 
 * 分享结果
 * 
 *
 */
public interface TwitterShareListener {
	/**
	 * 绑定失败
	 */
	public final static int FAIL_BIND = 1;
	
	/**
	 * 分享失败
	 */
	public final static int FAIL_SHARE = 2;
	
	/**
	 * 分享成功
	 */
	void success();

	/**
	 * 分享错误
	 * @param error 只能是FAIL_BIND, FAIL_SHARE
	 */
	void failed(int error);
}
