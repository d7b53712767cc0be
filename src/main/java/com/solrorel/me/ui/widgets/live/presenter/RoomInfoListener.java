/*
 * Receives loaded room info or an error code, each with the request's hotLive flag.
 */
package com.solrorel.me.ui.widgets.live.presenter;

import com.solrorel.me.bean.LiveRoomInfoBean;

public interface RoomInfoListener {
    void onRoomInfoLoaded(boolean hotLive, LiveRoomInfoBean.LiveRoomInfo roomInfo);
    void onRoomInfoError(boolean hotLive, int error);
}
