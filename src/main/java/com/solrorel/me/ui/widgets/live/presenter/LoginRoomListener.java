/*
 * Receives a login's head status and raw response, or a failure code.
 */
package com.solrorel.me.ui.widgets.live.presenter;

public interface LoginRoomListener {
    void onLoginSuccess(int code, String response);
    void onLoginFailure(int status);
}
