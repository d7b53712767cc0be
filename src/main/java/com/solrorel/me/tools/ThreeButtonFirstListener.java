/*
 * Handles the first button of the three-button dialog by dismissing it, then, if a listener was
 * supplied, calling that listener with the dialog and a which value of 0.
 */
package com.solrorel.me.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class ThreeButtonFirstListener implements View.OnClickListener {
	final AlertDialog alertDialog;
	final DialogInterface.OnClickListener clickListener;

	ThreeButtonFirstListener(AlertDialog alertDialog,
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
