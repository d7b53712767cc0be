/*
 * A dialog with a title or message and two buttons. Each button calls its listener, if one is set,
 * with which set to 0, and then dismisses the dialog. CommonDialogBuilder copies its settings
 * straight into the dialog's fields. Dialog runs onCreate on the first show; it inflates the
 * layout through overridable create and find hooks. show then sizes the window and applies the
 * texts. So hideCancel and the texts must be set before the first show, and subclasses change the
 * layout only through the hooks.
 */
package com.solrorel.me.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;

public class TwoButtonDialog extends Dialog {
    /**
     * For titleRes, okTextRes and cancelTextRes, zero means the layout's own text is kept.
     */
    int titleRes;
    protected View contentView;
    protected CharSequence message;
    private TextView okView;
    private TextView cancelView;
    private TextView titleView;
    private boolean hideCancel = false;
    private int okTextRes;
    private int cancelTextRes;
    /**
     * Window size in pixels, applied on each show. The builders set it to dp2px sizes or, for the
     * permission dialog, to a WRAP_CONTENT height.
     */
    private int width;
    private int height;
    protected DialogInterface.OnClickListener okListener;
    protected DialogInterface.OnClickListener cancelListener;

    public TwoButtonDialog(@NonNull Context context) {
        super(context, R.style.updateDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = createContentView(getContext());
        titleView = findTitleView();
        okView = findOkView();
        cancelView = findCancelView();
        // The flag is read here, so buildWithoutCancel must set it before the first show for it to
        // take effect.
        if (hideCancel) {
            cancelView.setVisibility(View.GONE);
        }
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.onClick(TwoButtonDialog.this, 0);
                }
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(TwoButtonDialog.this, 0);
                }
                dismiss();
            }
        });

        setContentView(contentView);
    }

    protected TextView findTitleView() {
        return (TextView) contentView.findViewById(R.id.tv_dialog_two_btn_title);
    }

    protected TextView findOkView() {
        return (TextView) contentView.findViewById(R.id.tv_dialog_two_btn_ok);
    }

    protected TextView findCancelView() {
        return (TextView) contentView.findViewById(R.id.tv_dialog_two_btn_cancel);
    }

    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_dialog_two_btn, null);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so the views found there already exist when
        // the texts are set below.
        super.show();
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Removes any padding the dialog style gives the decor view, so the content fills the
            // set width and height.
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = width;
            wl.height = height;
            window.setAttributes(wl);
        }
        if (titleRes != 0) {
            titleView.setText(titleRes);
        }
        // The message is applied after titleRes, so when both are set the message is what the
        // title view shows.
        if (message != null) {
            titleView.setText(message);
        }
        if (okTextRes != 0) {
            okView.setText(okTextRes);
        }
        if (cancelTextRes != 0) {
            cancelView.setText(cancelTextRes);
        }
    }

    protected TwoButtonDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    protected TwoButtonDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public static class CommonDialogBuilder {
        private Context context;
        private int titleRes;
        private CharSequence message;
        private int okTextRes;
        private int cancelTextRes;
        private int width;
        private int height;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;

        public CommonDialogBuilder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public CommonDialogBuilder setMessage(int messageRes) {
            // Resolves the text right away through the builder's context. The stored text later
            // replaces any title resource.
            this.message = context.getText(messageRes);
            return this;
        }

        public CommonDialogBuilder setOkButton(int textResId, DialogInterface.OnClickListener listener) {
            this.okTextRes = textResId;
            this.okListener = listener;
            return this;
        }

        public CommonDialogBuilder setOkListener(DialogInterface.OnClickListener listener) {
            this.okListener = listener;
            return this;
        }

        public CommonDialogBuilder setCancelButton(int textResId, DialogInterface.OnClickListener listener) {
            this.cancelTextRes = textResId;
            this.cancelListener = listener;
            return this;
        }

        public CommonDialogBuilder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Copies every builder setting into a new dialog. A zero width or height becomes
         * dp2px(context, 288) or dp2px(context, 122). That default is written back into the
         * builder, so later builds reuse it. Touching outside the dialog cancels it.
         */
        public TwoButtonDialog build() {
            TwoButtonDialog dialog = new TwoButtonDialog(context);
            dialog.titleRes = titleRes;
            dialog.message = message;
            dialog.cancelTextRes = cancelTextRes;
            dialog.okTextRes = okTextRes;
            if (width == 0) {
                width = DensityUtils.dp2px(context, 288);
            }
            if (height == 0) {
                height = DensityUtils.dp2px(context, 122);
            }
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            dialog.width = width;
            dialog.height = height;
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        public TwoButtonDialog buildWithoutCancel() {
            TwoButtonDialog dialog = build();
            dialog.hideCancel = true;
            return dialog;
        }

        /**
         * Builds a PermissionDialog with only the title, message and listeners, so its button
         * texts stay as laid out. Its width is dp2px(application context, 288) and its height fits
         * the content.
         */
        public TwoButtonDialog buildPermission() {
            TwoButtonDialog dialog = new PermissionDialog(context);
            dialog.titleRes = titleRes;
            dialog.message = message;
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            dialog.setCanceledOnTouchOutside(true);
            dialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setWidth(DensityUtils.dp2px(MainApplication.getAppContext(), 288));
            return dialog;
        }

    }

}
