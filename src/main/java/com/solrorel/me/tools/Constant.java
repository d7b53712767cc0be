/*
 * Groups app-wide constants in nested classes. Global's fields are computed once, when Global is
 * first loaded. They come from ConfigurationTools, device and app helpers, and
 * MainApplication.getAppContext(), so that context must be usable before any Global field is read.
 * Google holds the Play Store link and the package and activity names used to open the store.
 */
package com.solrorel.me.tools;

import android.util.DisplayMetrics;

import com.solrorel.me.MainApplication;

public class Constant {
	public static class Global {
		public static final String COUNTRY = "cn";
		public static final String GROUP = "vshow";

		/**
		 * PCODE, DEVICEID and IMEI are not final, so code may reassign them after load; the other
		 * fields stay fixed for the process.
		 */
		public static String PCODE = ConfigurationTools.getPcode();
		public static String DEVICEID = CommonTools.getDeviceUniqueId();
		public static String IMEI = CommonTools.getDeviceId();
		public static final String VERSION = CommonTools.getAppVersionName();
		public static final int VERSION_CODE = CommonTools.getAppVersionCode();
		public static final DisplayMetrics DISPLAY_METRICS = MainApplication.getAppContext().getResources().getDisplayMetrics();
		/**
		 * Joins width and height with "*", e.g. 1080 and 1920 give "1080*1920".
		 */
		public static final String RESOLUTION = String.valueOf(ViewUtils.getScreenWidth() + "*" + ViewUtils.getScreenHeight());
		public static final String LANGUAGE = CommonTools.getLanguage();

	}

	public static class Facebook {

	}

	public static class Google {
		public static final String GP_JUMP_URL = "https://play.google.com/store/apps/details?id=com.solrorel.me";
		public static final String GP_PACKAGE_NAME = "com.android.vending"; // package name of the app that is to be
																			// launched
		public static final String GP_PACKAGE_ACTIVITY = "com.android.vending.AssetBrowserActivity"; // Activity name
																										// of the app
																										// that is to be
																										// launched
		public static final String DEVELOPER_KEY = "YOUR_GOOGLE_API_KEY";
	}
}
