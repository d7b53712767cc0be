/*
 * Closes a dialog when one of its custom buttons is clicked, then reports the click to an optional
 * listener.
 */
package com.solrorel.me.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class AlertOkClickListener implements View.OnClickListener {
	final AlertDialog alertDialog;
	final DialogInterface.OnClickListener clickListener;

	AlertOkClickListener(AlertDialog alertDialog,
			DialogInterface.OnClickListener clickListener) {
		this.alertDialog = alertDialog;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
		if (clickListener != null) {
			// The which argument is always 0, so a listener shared across buttons cannot tell them
			// apart by it.
			clickListener.onClick(alertDialog, 0);
		}
	}
}
