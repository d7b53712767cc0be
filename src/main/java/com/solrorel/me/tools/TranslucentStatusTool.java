/*
 * Supports a translucent status bar on API 19. setTranslucentStatus adds the translucent-status
 * window flag and tints the status and navigation bars with a colour resource. getStatusBarHeight
 * reads the system status bar height, which is returned only on API 19 unless the caller asks for
 * it on every version.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.solrorel.me.R;

import java.lang.reflect.Field;

public class TranslucentStatusTool {
	public static int getStatusBarHeight(Context context) {
		return getStatusBarHeight(context, false);
	}
	
	public static void setTranslucentStatus(Activity activity) {
		setTranslucentStatus(activity, R.color.theme_color);
	}
	
	public static void setTranslucentStatus(Activity activity, int colorId) {
		// Only API 19 itself is changed. On every other version the window is left as it is.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			Window win = activity.getWindow();
			WindowManager.LayoutParams localLayoutParams = win.getAttributes();
			// OR-ing the flag in keeps the window's existing flags.
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
			win.setAttributes(localLayoutParams);
			
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setStatusBarTintResource(colorId);
		}
		
	}

	/**
	 * @return 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context, boolean same) {
		int result = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return 0;
		}
		int statusBarHeight = 0;
		try {
			// The internal dimen id is read by reflection. If any step throws, the height stays 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With same set to false, the height is returned only on API 19, since earlier versions
		// have already returned 0. For example, API 21 gives 0 unless same is true.
		if (same || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			result = statusBarHeight;
		}
		return result;
	}
}
