/*
 * Reports whether any running task has an activity from the com.solrorel.me package.
 */
package com.solrorel.me.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class SystemUtils {
	/**
	 * detect whether this application is among the running tasks
	 */
	public static boolean isAppRun(Context context){
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 tasks. The first task whose top or base activity has that package name
		// logs one line and makes the method return true. Otherwise it returns false.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
		for(ActivityManager.RunningTaskInfo info : list){
			if(info.topActivity.getPackageName().equals("com.solrorel.me") || info.baseActivity.getPackageName().equals("com.solrorel.me")){
				isAppRunning = true;
				Log.i("lrn", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
				break;
			}
		}
		return isAppRunning;
	}


}
