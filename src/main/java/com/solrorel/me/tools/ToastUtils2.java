/*
 * Shows short toasts through one shared Toast whose view is a TextView inflated from a layout, so
 * each call only swaps the text and shows it again. The Toast and its view are built on the first
 * call that has a non-null context, and they keep that context. Later contexts only supply
 * strings. All three overloads lead to showToast, which does nothing when the context is null.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;

/**
 * 封装toast显示，复用同一个toast对象
 * 
 */
public class ToastUtils2 {
	/**
	 * 单例toast对象
	 */
	private static Toast toast;
	/**
	 * This is the view set on the shared toast, and showToast rewrites its text on each call.
	 */
	private static TextView messageView;

	/**
	 * 根据资源id显示
	 * 
	 * @param resId 资源id
	 */
	public static void showToastResource(Context context, int resId) {
		if (context != null) {
			String msg = context.getResources().getString(resId);
			showToast(context, msg);
		}
	}

	/**
	 * 显示网络异常
	 * 
	 * @param context
	 */
	public static void showNetworkError(Context context) {
		if (context != null) {
			showToast(context,
					context.getResources().getString(R.string.network_error));
		}
	}

	/**
	 * Uses the application instance, so it can be called without any caller context.
	 */
	public static void showDefaultNetworkError() {
		showToast(MainApplication.getInstance(),
				MainApplication.getInstance().getResources()
						.getString(R.string.network_error));
	}

	/**
	 * 显示toast
	 * 
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		if (context != null) {
			// Gravity, offset, duration and view are set only here, so they stay as they were on
			// the first call.
			if (toast == null) {
				toast = new Toast(context);
				messageView = (TextView) ViewUtils.inflateLayout(context,
						R.layout.toast_utils_layout, null, false);
				// Below KITKAT_WATCH the toast sits 10dp up, except on JELLY_BEAN_MR1; other
				// levels use 55dp.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER,
								0, DensityUtils.dp2px(context, 55));
						//向上偏离
					} else {
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0,
								DensityUtils.dp2px(context, 10));
					}
				} else {
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0,
							DensityUtils.dp2px(context, 55));
				}
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(messageView);
			}
			// The new text replaces whatever the single view showed before, so there is never more
			// than one message in it.
			messageView.setText(msg);
			toast.show();
		}
	}

}
