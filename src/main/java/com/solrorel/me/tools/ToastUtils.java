/*
 * Shows short text toasts the same way ToastTools does, but keeps its own static Toast and
 * TextView inflated from a separate layout, so toasts from the two classes never share a view.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;

/**
 * Toast工具类
 */
public class ToastUtils
{
	private static Toast toast;
	private static TextView view;

	/**
	 * 显示toast
	 */
	public static void showToast(Context context, int text)
	{
		if (null == context)
			return;
		Resources resources = context.getResources();
		String toastString = resources.getString(text);
		// Resource ids become strings here, so every public entry point ends in the String
		// overload.
		showToast(context, toastString);
	}

	public static void show(Context context, String text)
	{
		// Alias for showToast with a String.
		showToast(context, text);
	}

	public static void showToast(Context context, String text)
	{
		if (null == context)
			return;

		// The same shared-toast scheme as ToastTools, but with its own layout and, on API 20 and
		// later, DensityUtils.dp2px for the offset.
		if (toast == null)
		{
			toast = new Toast(context);
			view = (TextView) ViewUtils.inflateLayout(context, R.layout.toast_utils_layout, null, false);
			// Setup happens only on the first call, so gravity and view are fixed by whichever
			// Context arrives first: a 55dp offset on API 17 and on API 20 and later, 10dp
			// otherwise.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH) {
				if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(context, 55));
				} else {
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(context, 10));
				}
			} else {
				toast.setGravity(Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(context,55));
			}
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
		}

		// After the first call, only the text changes before the shared toast is shown again.
		view.setText(text);
		toast.show();
	}

	

}
