/*
 * Handles the second choice of the bottom sheet: closes it, then notifies the optional listener.
 */
package com.solrorel.me.tools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class UserCenterSecondListener implements View.OnClickListener {
	final Dialog alertDialog;
	final DialogInterface.OnClickListener clickListener;

	UserCenterSecondListener(Dialog alertDialog,
			DialogInterface.OnClickListener clickListener) {
		this.alertDialog = alertDialog;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		// Dismissal runs first, so the sheet is closed before the listener's code runs.
		alertDialog.dismiss();
		if (clickListener != null) {
			clickListener.onClick(alertDialog, 0);
		}
	}
}
