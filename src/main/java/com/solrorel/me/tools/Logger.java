/*
 * Wraps android.util.Log and System.out behind one DEBUG flag, which is false here, so every
 * method prints nothing; the long-named methods only forward to the short ones.
 */
package com.solrorel.me.tools;

import android.util.Log;

public class Logger {

	private static boolean DEBUG = false;

	public static void syso(String msg) {
		if (DEBUG) {
			System.out.println(msg);
		}
	}

	/**
	 * Uses the fixed tag "vshow"; error(String) forwards here.
	 */
	public static void err(String msg) {
		if (DEBUG) {
			Log.e("vshow", msg);
		}
	}

	/** 错误日志 */
	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, msg);
	}

	/** 详细日志 */
	public static void v(String tag, String msg) {
		if (DEBUG)
			Log.v(tag, msg);
	}

	/** 警告日志 */
	public static void w(String tag, String msg) {
		if (DEBUG)
			Log.w(tag, msg);
	}

	/** 调试日志 */
	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	/** 信息日志 */
	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		i(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		v(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String msg) {
		err(msg);
	}

	/**
	 * Reports the flag that gates every method here.
	 */
	public static boolean isDEBUG() {
		return DEBUG;
	}
	
}
