/*
 * Handles the second button of the two-button dialog: dismisses the dialog, then calls the
 * optional listener with which set to 0.
 */
package com.solrorel.me.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class TwoButtonCancelListener implements View.OnClickListener {
	final AlertDialog alertDialog;
	final DialogInterface.OnClickListener clickListener;

	TwoButtonCancelListener(AlertDialog alertDialog,
			DialogInterface.OnClickListener clickListener) {
		this.alertDialog = alertDialog;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		// Uses dismiss rather than cancel, so an OnCancelListener set on the dialog does not run
		// for this button.
		alertDialog.dismiss();
		if (clickListener != null) {
			clickListener.onClick(alertDialog, 0);
		}
	}
}
