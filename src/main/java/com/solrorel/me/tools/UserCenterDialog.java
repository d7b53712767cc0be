/*
 * Wraps an already inflated view in a themed Dialog whose window sits at the bottom of the screen.
 */
package com.solrorel.me.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

final class UserCenterDialog extends Dialog{

	final View view;
	UserCenterDialog(Context context, int theme, View view) {
		super(context, theme);
		this.view = view;
		// The content view must be set before the window attributes are changed; the view field
		// keeps a reference to it.
		this.setContentView(view);
		
		// Pin to the bottom edge, spanning the full screen width
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		// A fixed width from ViewUtils is used instead of MATCH_PARENT, so it is computed once, at
		// construction.
		params.width = ViewUtils.getScreenWidth();
		getWindow().setAttributes(params);
	}
	
}
