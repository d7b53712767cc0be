package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The callers' second name for PopupWindowKits.
 */
public class PopupWindows extends PopupWindowKits {

	/** Same as {@link #makePopupWindow(Context, int, View.OnKeyListener, boolean)}. */
	public static PopupWindow createInflatedPopup(Context context, int layout,
			View.OnKeyListener keyListener, boolean fullScreen) {
		return makePopupWindow(context, layout, keyListener, fullScreen);
	}

	/**
	 * A focusable popup of width x height around an existing view, which leaves its old parent.
	 */
	public static PopupWindow createPopup(View content, View.OnKeyListener keyListener, int width, int height) {
		// A view can have only one parent, so content must leave the old one before the popup adds
		// it.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		PopupWindow popup = new PopupWindow(content, width, height);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		// Being focusable in touch mode lets the content get key events, such as Back, for
		// keyListener.
		content.setFocusableInTouchMode(true);
		content.setOnKeyListener(keyListener);
		return popup;
	}
}
