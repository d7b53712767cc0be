/*
 * Contract for a live-room presenter. A view and listeners are registered through the setters. The
 * action methods then start network requests, and their results come back through those callbacks.
 * release ends the page's pending work. LivePresenterImpl implements it.
 */
package com.solrorel.me.ui.widgets.live.presenter;

public interface LivePresenter {
    void setView(LiveView view);
    void sendComment(String clientId, String roomId, String content);
    void sendGift(String clientId, String roomId, String giftMessage, String giftImgUrl, String giftName);
    void setGiftListener(GiftListener giftListener);
    void release();
    void closeRoom(boolean hotLive, String clientId, String roomId);
    void setRoomInfoListener(RoomInfoListener roomInfoListener);
    void loadRoomInfo(boolean hotLive, String clientId, String roomId);
    void loginRoom(String clientId, String roomId);
    void loginClient(String clientId);
    void setLoginRoomListener(LoginRoomListener loginRoomListener);
    void requestHostInfo(String roomId);
    void setHostInfoListener(HostInfoListener infoListener);
    void reportLiveState(boolean isResume, String roomId, String clientId);
}
