/*
 * Reuses the TwoButtonDialog flow with the permission layout. The title hook points at the
 * description text and the ok hook at the settings text, so the message and click handling from
 * TwoButtonDialog land there.
 */
package com.solrorel.me.ui.widgets.dialog;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrorel.me.R;

public class PermissionDialog extends TwoButtonDialog {
    public PermissionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TextView findTitleView() {
        return (TextView) contentView.findViewById(R.id.tv_dialog_des);
    }

    @Override
    protected TextView findCancelView() {
        return (TextView) contentView.findViewById(R.id.tv_dialog_cancel);
    }

    @Override
    protected TextView findOkView() {
        return (TextView) contentView.findViewById(R.id.tv_dialog_setting);
    }
}
