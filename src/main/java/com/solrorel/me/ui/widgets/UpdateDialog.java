/*
 * Update prompt built from a StartUpBean.Body. A forced upgrade shows a full-screen layout with
 * one button; otherwise a normal layout with confirm and cancel is shown, each with its matching
 * description. The buttons, and in force mode a cancel of the dialog, only notify
 * UpdateDialogListener, which is left to dismiss the dialog.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.solrorel.me.R;
import com.solrorel.me.bean.StartUpBean;

public class UpdateDialog extends AlertDialog implements View.OnClickListener {
    private boolean forceUpgrade = false;
    private String description;
    private UpdateDialogListener listener;

    public UpdateDialog(final Context context, StartUpBean.Body body) {
        super(context, R.style.updateDialog);
        // With no body, forceUpgrade stays false and description stays null, so the normal layout
        // shows with the text from the layout XML.
        if (body == null) {
            return;
        }

        // Only the exact string "1" turns on force mode.
        forceUpgrade = "1".equals(body.getForce_upgrade());
        if (forceUpgrade) {
            description = body.getForce_description();
        } else {
            description = body.getNormal_description();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_popupwindow_checkupdate);
        MyTextView tvInfo = (MyTextView) findViewById(R.id.tv_checkupdate_info);
        // An empty description keeps the layout's default text.
        if (!TextUtils.isEmpty(description)) {
            tvInfo.setText(description);
        }
        ImageButton btnConfirm = (ImageButton) findViewById(R.id.btn_checkupdate_confirm);
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btn_checkupdate_cancel);
        ImageButton btnForce = (ImageButton) findViewById(R.id.btn_checkupdate_force);
        View fullscreenLayout = findViewById(R.id.rl_checkupdate_force);
        View normalLayout = findViewById(R.id.ll_checkupdate_normal);
        if (forceUpgrade) {
            fullscreenLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            btnForce.setOnClickListener(this);
            // In force mode, a cancel such as a back press is also reported as onCancelled.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onCancelled(UpdateDialog.this);
                    }
                }
            });
        } else {
            fullscreenLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            // Only the buttons of the visible layout get click handlers.
            btnConfirm.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_checkupdate_cancel) {
            if (listener != null) {
                listener.onCancelled(UpdateDialog.this);
            }
            return;
        }

        // The confirm and force buttons both report onConfirmed.
        if (v.getId() == R.id.btn_checkupdate_confirm
                || v.getId() == R.id.btn_checkupdate_force) {
            if (listener != null) {
                listener.onConfirmed(UpdateDialog.this);
            }
        }

    }


    public interface UpdateDialogListener {
        void onConfirmed(DialogInterface dialog);

        void onCancelled(DialogInterface dialog);
    }

}
