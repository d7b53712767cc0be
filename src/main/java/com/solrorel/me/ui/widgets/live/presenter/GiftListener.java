/*
 * Callbacks for a gift send: start, success with its diamond value, a failure code, or no network.
 */
package com.solrorel.me.ui.widgets.live.presenter;

public interface GiftListener {
    void onGiftStart();
    void onGiftSuccess(String message, String giftName, String diamond);
    void onGiftFailure(int messageId);
    void onNetworkUnavailable();
}
