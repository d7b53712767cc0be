/*
 * Callbacks through which the socket client reports messages, opens, failures and closes.
 */
package com.solrorel.me.ui.widgets.live.im;

public interface ImListener {

    void onMessage(String text);

    void onResponse(int code, String text);

    void onError(Throwable error, int code, String text);

    void onClosed(int code, String reason);

}
