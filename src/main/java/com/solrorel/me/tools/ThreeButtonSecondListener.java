/*
 * Handles the second button of the three-button dialog: dismisses the dialog, then notifies the
 * optional listener.
 */
package com.solrorel.me.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class ThreeButtonSecondListener implements View.OnClickListener {
	final AlertDialog alertDialog;
	final DialogInterface.OnClickListener clickListener;

	ThreeButtonSecondListener(AlertDialog alertDialog,
			DialogInterface.OnClickListener clickListener) {
		this.alertDialog = alertDialog;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the callback, so the dialog is already closed even if the
		// callback throws.
		alertDialog.dismiss();
		if (clickListener != null) {
			clickListener.onClick(alertDialog, 0);
		}
	}
}
