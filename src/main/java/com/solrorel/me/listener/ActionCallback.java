/*
 * Callback pair for show and dismiss, each also offered with a message string.
 */
package com.solrorel.me.listener;

public interface ActionCallback {
    void onShow();

    void onShowMessage(String message);

    void onDismiss();

    void onDismissMessage(String message);
}
