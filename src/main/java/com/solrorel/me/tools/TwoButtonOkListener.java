/*
 * Handles the first button of the two-button dialog: closes the dialog, then notifies the optional
 * listener.
 */
package com.solrorel.me.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class TwoButtonOkListener implements View.OnClickListener {
	final AlertDialog alertDialog;
	final DialogInterface.OnClickListener clickListener;

	TwoButtonOkListener(AlertDialog alertDialog,
			DialogInterface.OnClickListener clickListener) {
		this.alertDialog = alertDialog;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
		if (clickListener != null) {
			// Passes 0 as which, the same value the cancel button sends.
			clickListener.onClick(alertDialog, 0);
		}
	}
}
