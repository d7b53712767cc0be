/*
 * Builds and shows dialogs from custom layouts with one, two or three text buttons, plus a
 * three-choice sheet anchored to the bottom of the screen. Each method inflates a layout, fills in
 * the message and button labels, and creates the dialog. It then gives each button a listener that
 * dismisses the dialog before calling the caller's optional DialogInterface listener. Those
 * listeners are attached only after the dialog exists, because each one holds the dialog instance.
 * The methods that take an Activity show nothing and return null when it is null or finishing.
 */
package com.solrorel.me.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solrorel.me.R;

@SuppressLint("NewApi")
public class DialogTools {

	/**
	 * Shows the login layout with zero view spacing, so the custom view fills the dialog frame;
	 * unlike the other methods it does not check the context's state first.
	 */
	public static AlertDialog showLoginDialog(Context context) {
		Builder builder = new AlertDialog.Builder(context);
		View v = View.inflate(context, R.layout.dialog_login, null);

		AlertDialog dialog = builder.create();
		dialog.setView(v, 0, 0, 0, 0);
		
		dialog.show();
		return dialog;
	}
	
	/**
	 * One-button variant whose message and label are resource ids; cancelable decides whether the
	 * dialog can be cancelled without pressing the button.
	 */
	public static AlertDialog showDialog(Activity a, int messageId,
			int okButtonId, DialogInterface.OnClickListener okButtonListener, boolean cancelable) {
		AlertDialog alertDialog = null;
		// Showing a dialog for a finishing activity can fail because its window is going away, so
		// that case returns null.
		if (a != null && !a.isFinishing()) {
			Builder builder = new AlertDialog.Builder(a);
			View v = ViewUtils.inflateLayout(a, R.layout.dialog_one, null, false);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView button1 = (TextView) v.findViewById(R.id.button1);
			title.setText(messageId);
			button1.setText(okButtonId);
			builder.setView(v);
			
			builder.setCancelable(cancelable);
			alertDialog = builder.create();
			button1.setOnClickListener(new AlertOkClickListener(alertDialog,
					okButtonListener));
			
			alertDialog.show();
		}
		return alertDialog;
	}

	/**
	 * Resolves the three resource ids to strings and delegates to the String overload; a must not
	 * be null here, since getString runs before the delegate's null check.
	 */
	public static AlertDialog showDialog(Activity a, int messageId,
			int okButtonId, int cancelButtonId, DialogInterface.OnClickListener okButtonListener,
			DialogInterface.OnClickListener cancelButtonListener, boolean cancelable) {

		return showDialog(a, a.getString(messageId), a.getString(okButtonId), 
				a.getString(cancelButtonId), okButtonListener, cancelButtonListener, cancelable);
	}
	
	/**
	 * Two-button variant taking ready-made strings; button1 gets the ok label and listener,
	 * button2 the cancel ones.
	 */
	public static AlertDialog showDialog(Activity a, String messageId,
			String okButtonId, String cancelButtonId, DialogInterface.OnClickListener okButtonListener,
			DialogInterface.OnClickListener cancelButtonListener, boolean cancelable) {
		AlertDialog alertDialog = null;
		if (a != null && !a.isFinishing()) {
			Builder builder = new AlertDialog.Builder(a);
			View v = ViewUtils.inflateLayout(a, R.layout.dialog_two, null, false);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView button1 = (TextView) v.findViewById(R.id.button1);
			TextView button2 = (TextView) v.findViewById(R.id.button2);
			title.setText(messageId);
			button1.setText(okButtonId);
			button2.setText(cancelButtonId);

			builder.setView(v);
			builder.setCancelable(cancelable);
			alertDialog = builder.create();

			button1.setOnClickListener(new TwoButtonOkListener(alertDialog,
					okButtonListener));
			
			button2.setOnClickListener(new TwoButtonCancelListener(alertDialog, cancelButtonListener));
			alertDialog.show();
		}
		return alertDialog;
	}

	/**
	 * Three-button variant: button1, button2 and button3 take, in order, the ok, cancel and no
	 * labels and listeners.
	 */
	public static AlertDialog showDialog(Activity a, int messageId,
			int okButtonId, int cancelButtonId, int noButtonId,
			DialogInterface.OnClickListener okButtonListener,
			DialogInterface.OnClickListener cancelButtonListener,
			DialogInterface.OnClickListener noButtonListener, boolean cancelable) {
		AlertDialog alertDialog = null;
		if (a != null && !a.isFinishing()) {
			Builder builder = new AlertDialog.Builder(a);
			View v = ViewUtils.inflateLayout(a, R.layout.dialog_three, null, false);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView button1 = (TextView) v.findViewById(R.id.button1);
			TextView button2 = (TextView) v.findViewById(R.id.button2);
			TextView button3 = (TextView) v.findViewById(R.id.button3);
			title.setText(messageId);
			button1.setText(okButtonId);
			button2.setText(cancelButtonId);
			button3.setText(noButtonId);

			builder.setView(v);
			builder.setCancelable(cancelable);
			alertDialog = builder.create();

			button1.setOnClickListener(new ThreeButtonFirstListener(alertDialog,
					okButtonListener));
			
			button2.setOnClickListener(new ThreeButtonSecondListener(alertDialog, cancelButtonListener));
			button3.setOnClickListener(new ThreeButtonThirdListener(alertDialog, noButtonListener));
			alertDialog.show();
		}
		return alertDialog;
	}
	
	/**
	 * Message-less three-choice sheet built on UserCenterDialog with the transparentDialog style
	 * rather than an AlertDialog, which is why it returns a plain Dialog.
	 */
	public static Dialog showUserCenterDialog(Activity a,
			int okButtonId, int cancelButtonId, int noButtonId,
			DialogInterface.OnClickListener okButtonListener,
			DialogInterface.OnClickListener cancelButtonListener,
			DialogInterface.OnClickListener noButtonListener, boolean cancelable) {
		Dialog alertDialog = null;
		if (a != null && !a.isFinishing()) {
			View v = ViewUtils.inflateLayout(a, R.layout.dialog_usercenter_selector, null, false);
			TextView button1 = (TextView) v.findViewById(R.id.dialog_usercenter_selector1);
			TextView button2 = (TextView) v.findViewById(R.id.dialog_usercenter_selector2);
			TextView button3 = (TextView) v.findViewById(R.id.dialog_usercenter_selector3);
			button1.setText(okButtonId);
			button2.setText(cancelButtonId);
			button3.setText(noButtonId);

			
			// Labels are set before the view becomes the dialog's content, so it shows already
			// filled in.
			alertDialog = new UserCenterDialog(a, R.style.transparentDialog, v);

			button1.setOnClickListener(new UserCenterFirstListener(alertDialog,
					okButtonListener));
			
			button2.setOnClickListener(new UserCenterSecondListener(alertDialog, cancelButtonListener));
			button3.setOnClickListener(new UserCenterThirdListener(alertDialog, noButtonListener));
			alertDialog.show();
		}
		return alertDialog;
	}
	
}
