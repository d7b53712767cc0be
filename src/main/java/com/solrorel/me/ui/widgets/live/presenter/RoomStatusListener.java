/*
 * Reports a room close as pending, done, or failed, each with its hotLive flag.
 */
package com.solrorel.me.ui.widgets.live.presenter;

public interface RoomStatusListener {
    void onRoomStatusPending(boolean hotLive);
    void onRoomStatusChanged(boolean hotLive);
    void onCloseRoomFailure(boolean hotLive, int error);
}
