/*
 * Handles the first choice of the bottom sheet: dismisses it, then calls the optional listener
 * with which set to 0.
 */
package com.solrorel.me.tools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class UserCenterFirstListener implements View.OnClickListener {
	/**
	 * Typed as Dialog, not AlertDialog, because UserCenterDialog extends Dialog directly.
	 */
	final Dialog alertDialog;
	final DialogInterface.OnClickListener clickListener;

	UserCenterFirstListener(Dialog alertDialog,
			DialogInterface.OnClickListener clickListener) {
		this.alertDialog = alertDialog;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
		if (clickListener != null) {
			clickListener.onClick(alertDialog, 0);
		}
	}
}
