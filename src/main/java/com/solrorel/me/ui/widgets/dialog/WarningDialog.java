package com.solrorel.me.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;

/**
 * One-button warning dialog. Content is applied in show(), once onCreate has made the views.
 */
public class WarningDialog extends Dialog {
    private View contentView;
    private TextView messageView;
    private TextView buttonView;
    private boolean hideButton = false;
    private int buttonTextRes;
    private int secondaryRes;
    private int messageRes;
    private int width;
    private int height;
    private CharSequence message;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;

    public WarningDialog(@NonNull Context context) {
        super(context, R.style.updateDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = createContentView(getContext());
        messageView = findMessageView();
        buttonView = findButtonView();
        // hideButton has no effect: the button stays visible.
        if (hideButton) {
        }
        // The button runs okListener with which 0 and then always dismisses.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onClick(WarningDialog.this, 0);
                }
                dismiss();
            }
        });
        setContentView(contentView);
    }

    protected TextView findMessageView() {
        // These ids must exist in layout_dialog_waring, or the setText and listener calls fail.
        return (TextView) contentView.findViewById(R.id.tv_live_waring_msg);
    }

    protected TextView findButtonView() {
        return (TextView) contentView.findViewById(R.id.btn_live_tip);
    }

    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_dialog_waring, null);
    }


    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = width;
            wl.height = height;
            window.setAttributes(wl);
        }
        // When both are set, message overrides messageRes.
        if (messageRes != 0) {
            messageView.setText(messageRes);
        }
        if (message != null) {
            messageView.setText(message);
        }
        if (buttonTextRes != 0) {
            buttonView.setText(buttonTextRes);
        }
        // secondaryRes is stored but changes nothing on screen.
        if (secondaryRes != 0) {
        }
    }

    /**
     * messageRes, secondaryRes and cancelListener have no setters, so build copies only their
     * default values.
     */
    public static class MessageDialogBuilder {
        private boolean cancelable;
        private Context context;
        private int height;
        private int width;
        private int messageRes;
        private CharSequence message;
        private int buttonTextRes;
        private int secondaryRes;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener okListener;



        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setOkButton(int textResId, DialogInterface.OnClickListener listener) {
            this.buttonTextRes = textResId;
            this.okListener = listener;
            return this;
        }


        /**
         * Touch-outside cancel defaults to false unless this is called.
         */
        public MessageDialogBuilder setCanceledOnTouchOutside(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * When unset, the size defaults to 282x150 dp, converted to pixels and applied in show().
         */
        public WarningDialog build() {
            WarningDialog dialog = new WarningDialog(context);
            dialog.messageRes = messageRes;
            dialog.message = message;
            dialog.secondaryRes = secondaryRes;
            dialog.buttonTextRes = buttonTextRes;
            if (width == 0) {
                width = DensityUtils.dp2px(context, 282);
            }
            if (height == 0) {
                height = DensityUtils.dp2px(context, 150);
            }
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            dialog.width = width;
            dialog.height = height;
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        public WarningDialog buildWithoutButton() {
            WarningDialog dialog = build();
            dialog.hideButton = true;
            return dialog;
        }

    }

}
