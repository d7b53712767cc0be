/*
 * Shows short text toasts through a single Toast and TextView kept in static fields. The first
 * call with a non-null Context inflates the layout, sets bottom-centred gravity and attaches the
 * view. Later calls only replace the text and call show, so one toast object carries every
 * message. Resource ids are turned into strings before display.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.me.R;

public class ToastTools {
	private static Toast mToast;
	private static TextView mView;
	
	public static void showToast(int resId) {
		showToast(null, resId);
	}
	
	public static void showToast(Context context, int resId) {
		if (null == context)
			return;
		Resources resources = context.getResources();
		String toastString = resources.getString(resId);
		showToast(context, toastString);
	}
	

	public static void showToast(String content) {
		showToast(null, content);
	}
	/**
	 *  Toast
	 */
	public static void showToast(Context context, String content) {
		if (null == context)
			return;
		
		if (mToast == null) {
			mToast  = new Toast(context);
			mView = (TextView) ViewUtils.inflateLayout(context, R.layout.toast_layout, null, false);
			// The offset is 55dp on API 17 and on API 20 and later, and 10dp on every other
			// version below 20.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH) {
				if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(context, 55));
				} else {
					mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(context, 10));
				}
			} else {
				mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dp2px(context, 55));
			}
			
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setView(mView);
		}
		mView.setText(content);
		
		mToast.show();
	}
	
}
