/*
 * A PopupWindow base that defers dismissal: dismiss posts a static runnable to the content view's
 * queue, and that runnable later reaches the real PopupWindow dismissal through a private bridge
 * method.
 */
package com.duapps.ad.interstitial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * 延迟100毫秒后再关闭窗口。
 */
public abstract class FixedPopupWindow extends PopupWindow {

    public FixedPopupWindow() {
    }

    public FixedPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dismiss() {
        // A content view must be set before dismiss is called, or getContentView() returns null
        // here; the popup stays visible for 100 ms after the call.
        getContentView().postDelayed(new DismissRunnable(this), 100);
    }

    /**
     * Lets the nested runnable reach PopupWindow.dismiss, since the override above only schedules
     * the close.
     */
    private void superDismiss() {
        super.dismiss();
    }

    // 延迟执行真正的关闭操作
    private static class DismissRunnable implements Runnable {

        private final FixedPopupWindow window;

        DismissRunnable(FixedPopupWindow window) {
            this.window = window;
        }

        @Override
        public void run() {
            window.superDismiss();
        }
    }
}
