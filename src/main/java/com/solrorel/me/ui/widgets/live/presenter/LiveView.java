package com.solrorel.me.ui.widgets.live.presenter;

public interface LiveView {
    void onEmptyInput();
    void onSendStart();
    void onSendFailure();
    /** The comment in flight was accepted. */
    void onSendDone();
    /** A comment was refused because an earlier one is still in flight. */
    void onSendIgnored();
}
