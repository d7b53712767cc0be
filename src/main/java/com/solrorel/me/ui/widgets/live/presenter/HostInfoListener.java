/*
 * Receives a room host's loaded info, or an integer error code.
 */
package com.solrorel.me.ui.widgets.live.presenter;

import com.solrorel.me.bean.LiveHostInfoBean;

public interface HostInfoListener {
    void onHostInfoLoaded(LiveHostInfoBean.LiveHostInfo hostInfo);
    void onHostInfoError(int error);
}
