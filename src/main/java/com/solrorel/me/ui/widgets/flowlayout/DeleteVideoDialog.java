/*
 * Shows a cancelable two-button confirmation for deleting a video and forwards the chosen button
 * to a DeleteVideoDialogListener, closing the dialog after the callback returns.
 */
package com.solrorel.me.ui.widgets.flowlayout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.solrorel.me.R;

public class DeleteVideoDialog extends AlertDialog implements View.OnClickListener {
    private DeleteVideoDialogListener listener;

    public DeleteVideoDialog(Context context, DeleteVideoDialogListener listener) {
        // Wrapping the context applies the CustomDialog style to this dialog's window and views.
        super(new ContextThemeWrapper(context, R.style.CustomDialog));
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popupwindow_deletevideo);
        // Closing the dialog with the back key calls neither listener method.
        setCancelable(true);

        Button delete_cancel_btn = (Button) findViewById(R.id.btn_videodetail_delete_cancel);
        Button delete_confirm_btn = (Button) findViewById(R.id.btn_videodetail_delete_confirm);
        delete_cancel_btn.setOnClickListener(this);
        delete_confirm_btn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        // With no listener, taps are ignored and the dialog stays open; otherwise the listener
        // runs before dismiss.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.btn_videodetail_delete_confirm:
                    listener.onDeleteConfirm();
                    dismiss();
                    break;
                case R.id.btn_videodetail_delete_cancel:
                    listener.onDeleteCancel();
                    dismiss();
                    break;
            }
        }
    }


    public interface DeleteVideoDialogListener {
        void onDeleteConfirm();

        void onDeleteCancel();
    }
}
