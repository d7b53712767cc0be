package com.solrorel.me.ui.widgets.live.presenter;

public interface LiveView {
    void onEmptyInput();
    void onSendStart();
    void onSendFailure();
    /**
     * LivePresenterImpl also calls this on every accepted comment, not only on ignored ones.
     */
    void onSendIgnored();
}
