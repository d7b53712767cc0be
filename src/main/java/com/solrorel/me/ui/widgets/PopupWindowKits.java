/*
 * Builds a PopupWindow from a layout resource, sized to fill the parent or wrap its content, and
 * returns null for a null context.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopupWindowKits {
	public static PopupWindow makePopupWindow(Context context, int layout,
			View.OnKeyListener keyListener, boolean fullScreen) {
		PopupWindow popup = null;
		if (context == null) {
			return popup;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView_left = inflater.inflate(layout, null);
		if (fullScreen) {
			popup = new PopupWindow(popView_left, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		} else {
			popup = new PopupWindow(popView_left, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		// The popup is made focusable, and the content view can take focus in touch mode, so the
		// view can hold focus and keyListener can receive key events.
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popView_left.setFocusableInTouchMode(true);
		popView_left.setOnKeyListener(keyListener);
		return popup;
	}
}
