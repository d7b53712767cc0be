/*
 * Drives a live room's network actions: comments, gifts, closing a room, room and host info,
 * logins, and pause/resume reports. Each action builds a HashMap of form parameters, sends it
 * through ApiClient, and reports the ResponseCallback result to the registered view or listener.
 * Callbacks read the listener fields when they run, so results go to whatever is registered at
 * that moment, and a null listener just drops them. Per-action boolean flags stop repeat sends
 * until the callback clears them. loginRoom and loginClient share one flag. release cancels only
 * the stored comment, gift and room-info handles.
 */
package com.solrorel.me.ui.widgets.live.presenter;

import android.text.TextUtils;

import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.LiveHostInfoBean;
import com.solrorel.me.bean.LiveRoomInfoBean;
import com.solrorel.me.bean.LiveSendGiftBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.HeadParser;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;

import java.util.HashMap;
import com.solrorel.me.json.JsonUtils;

public class LivePresenterImpl implements LivePresenter {
    /**
     * Log tag for gift, close-room, room-info and login messages; reportLiveState logs under its
     * own tag instead.
     */
    private String tag = "LivePresenterImpl";
    /**
     * Each flag is set just before its request is sent and cleared first thing in both callbacks,
     * so a repeat call made in between does not send a second request.
     */
    private boolean commenting = false;
    private boolean sendingGift = false;
    private boolean closingRoom = false;
    private boolean loadingRoomInfo = false;
    private boolean loggingIn = false;
    private GiftListener giftListener;
    /**
     * Handles are kept so that release can cancel them; close, login, host-info and state-report
     * requests are not stored.
     */
    private RequestHandle roomInfoRequest;
    private RequestHandle commentRequest;
    private RequestHandle giftRequest;
    private LiveView view;
    private RoomStatusListener roomStatusListener;
    private RoomInfoListener roomInfoListener;
    private LoginRoomListener loginListener;
    private HostInfoListener hostInfoListener;

    @Override
    public void setView(LiveView view) {
        // Clearing the flag lets the new view send at once; a still-pending earlier callback then
        // reports to this new view, since it reads the field.
        this.commenting = false;
        this.view = view;
    }

    /**
     * 发表评论
     */
    @Override
    public void sendComment(String clientId, String roomId, String comment) {
        // A view and both ids are required; a null view also throws, with the same message.
        if (view == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(roomId)) {
            throw new IllegalArgumentException("clientId and roomId must not be null");
        }
        // Example: an empty comment gives onEmptyInput with no request; a second comment sent
        // before the first one's response gives onSendIgnored.
        if (TextUtils.isEmpty(comment)) {
            view.onEmptyInput();
        } else if (!commenting) {
            commenting = true;

            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", clientId);
            params.put("roomId", roomId);
            // The type value separates comments from gifts and pause/resume reports, which all
            // post to LIVE_MESSAGE.
            params.put("type", "comment");
            params.put("content", comment);
            if (view != null) {
                view.onSendStart();
            }
            commentRequest = ApiClient.postParams(ApiUrls.LIVE_MESSAGE, params, new ResponseCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    commenting = false;
                    if (view != null) {
                        view.onSendDone();
                    }
                }

                @Override
                public void onFailure(int i, Throwable throwable) {
                    commenting = false;
                    if (view != null) {
                        view.onSendFailure();
                    }
                }
            });
        } else {
            view.onSendIgnored();
        }
    }

    /**
     * 送出礼物
     */
    @Override
    public void sendGift(String clientId, String roomId, String gift, String giftImgUrl, final String giftName) {
        // The network check runs before argument validation, so with no network even empty ids end
        // here with code -2. The listener is called without a null check, so setGiftListener must
        // come first.
        if (!NetworkUtils.isNetworkAvailable()) {
            giftListener.onNetworkUnavailable();
            giftListener.onGiftFailure(-2);
            return;
        }

        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(gift)) {
            throw new IllegalArgumentException("params must not be null");
        }

        // With no listener, or while a gift is pending, the call returns without sending or any
        // callback.
        if (giftListener != null && !sendingGift) {
            giftListener.onGiftStart();
            sendingGift = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", clientId);
            params.put("roomId", roomId);
            params.put("type", "gift");
            params.put("content", gift);
            // ct is sent only when an image URL is given.
            if (!TextUtils.isEmpty(giftImgUrl)) {
                params.put("ct", giftImgUrl);
            }

            giftRequest = ApiClient.postParams(ApiUrls.LIVE_MESSAGE, params, new ResponseCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    Logger.info(tag, "送礼response:" + s);
                    // The flag is cleared before parsing, so a parse exception cannot leave
                    // sending blocked.
                    sendingGift = false;
                    try {
                        LiveSendGiftBean giftBean = JsonUtils.fromJson(s, LiveSendGiftBean.class);
                        // Head status 0 means success and the diamond value is read from
                        // body.winfo; any other status is passed on as the failure code. Example:
                        // status 3 gives onGiftFailure(3). Malformed JSON, or a null head, body or
                        // winfo, lands in the catch and gives -1.
                        if (giftBean.getHead().getStatus() == 0) {
                            if (giftListener != null) {
                                String dia = giftBean.getBody().getWinfo().getDiamond();
                                // The success message is the gift content that was sent, not text
                                // from the response.
                                giftListener.onGiftSuccess(gift,giftName, dia);
                            }
                        } else {
                            if (giftListener != null) {
                                giftListener.onGiftFailure(giftBean.getHead().getStatus());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (giftListener != null) {
                            giftListener.onGiftFailure(-1);
                        }
                    }


                }

                @Override
                public void onFailure(int i, Throwable throwable) {
                    // Transport failures also report -1, the same code as a parse error.
                    sendingGift = false;
                    if (giftListener != null) {
                        giftListener.onGiftFailure(-1);
                    }

                }
            });
        }
    }

    @Override
    public void setGiftListener(GiftListener giftListener) {
        // A new listener starts with no gift marked as pending.
        this.sendingGift = false;
        this.giftListener = giftListener;
    }

    //释放当前页面资源
    @Override
    public void release() {
        // Only the comment and gift flags are reset; closing, room-info and login flags keep their
        // values.
        this.sendingGift = false;
        this.commenting = false;
        if (roomInfoRequest != null) {
            roomInfoRequest.cancel();
        }
        if (commentRequest != null) {
            commentRequest.cancel();
        }
        if (giftRequest != null) {
            giftRequest.cancel();
        }
    }

    /**
     * 关闭房间
     */
    @Override
    public void closeRoom(final boolean hotLive, String clientId, String roomId) {

        // A non-hot room requires a roomId. If a non-hot room has no clientId, nothing is sent and
        // onRoomStatusChanged(false) is reported at once, as if the close succeeded. Hot rooms
        // skip both checks and send the ids as given.
        if (!hotLive && TextUtils.isEmpty(roomId)) {
            throw new IllegalArgumentException("roomId must not be null");
        } else if (!hotLive && TextUtils.isEmpty(clientId)) {
            closingRoom = false;
            if (roomStatusListener != null) {
                roomStatusListener.onRoomStatusChanged(false);
            }
        } else {
            // While a close is pending, a repeat call only reports pending again and sends no
            // second request.
            if (closingRoom) {
                if (roomStatusListener != null) {
                    roomStatusListener.onRoomStatusPending(hotLive);
                }
            } else {
                // Example: hotLive true posts to CLOSE_HOT_ROOM, false posts to CLOSE_ROOM.
                String closeUrl = hotLive ? ApiUrls.CLOSE_HOT_ROOM : ApiUrls.CLOSE_ROOM;
                if (roomStatusListener != null) {
                    // Pending is reported before the flag is set and the request is posted.
                    roomStatusListener.onRoomStatusPending(hotLive);
                }
                closingRoom = true;
                HashMap<String, String> params = new HashMap<>();
                params.put("clientId", clientId);
                params.put("roomId", roomId);
                // The handle is discarded, so release does not cancel this request.
                ApiClient.postParams(closeUrl, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(int i, String s) {
                        Logger.info(tag, "closeRoom_response:" + s);
                        closingRoom = false;
                        if (roomStatusListener != null) {
                            // hotLive is passed back so the listener can tell which kind of room
                            // was closed.
                            roomStatusListener.onRoomStatusChanged(hotLive);
                        }
                    }

                    @Override
                    public void onFailure(int i, Throwable throwable) {
                        Logger.error(tag, "closeRoom_response:" + throwable.toString());
                        closingRoom = false;
                        if (roomStatusListener != null) {
                            roomStatusListener.onCloseRoomFailure(hotLive, i);
                        }
                    }
                });
            }
        }


    }

    @Override
    public void setRoomInfoListener(RoomInfoListener roomInfoListener) {
        this.roomInfoListener = roomInfoListener;
        // Clearing the flag lets the new listener load room info immediately.
        loadingRoomInfo = false;

    }

    /**
     * 获取房间信息
     */
    @Override
    public void loadRoomInfo(final boolean hotLive, String clientId, String roomId) {
        // A listener and a roomId are required; clientId may be empty.
        if (roomInfoListener == null || TextUtils.isEmpty(roomId)) {
            throw new IllegalArgumentException("mLoginRoomListener and roomId must not be null");
        }
        // While a load is pending, further calls are dropped without any callback.
        if (!loadingRoomInfo) {
            loadingRoomInfo = true;
            String roomInfoUrl = hotLive ? ApiUrls.HOT_ROOM_INFO : ApiUrls.ROOM_INFO;
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(clientId)) {
            }
            // Only roomId goes into the body; clientId is not sent.
            params.put("roomId", roomId);
            HashMap<String,String> headParams = new HashMap<>();
            // The signature header is the current time in epoch milliseconds as a decimal string,
            // so it is fresh on every request.
            headParams.put("signature",String.valueOf(System.currentTimeMillis()));
            roomInfoRequest = ApiClient.postSigned(roomInfoUrl, headParams,params, new ResponseCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    Logger.info(tag, "roomInfo response:" + s);
                    loadingRoomInfo = false;
                    // The head status is not checked; if fromJson returns null, the listener gets
                    // a null room info rather than an error.
                    LiveRoomInfoBean bean = JsonUtils.fromJson(s, LiveRoomInfoBean.class);
                    LiveRoomInfoBean.LiveRoomInfo roomInfo = bean != null ? bean.getBody() : null;
                    if (roomInfoListener != null) {
                        roomInfoListener.onRoomInfoLoaded(hotLive, roomInfo);
                    }
                }

                @Override
                public void onFailure(int i, Throwable throwable) {
                    loadingRoomInfo = false;
                    if (roomInfoListener != null) {
                        roomInfoListener.onRoomInfoError(hotLive, i);
                    }
                }
            });
        }

    }

    /**
     * 登陆直播间
     */
    @Override
    public void loginRoom(String clientId, String roomId) {
        // loggingIn is shared with loginClient, so while either login is pending, both methods
        // drop calls without a callback.
        if (!loggingIn) {
            loggingIn = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", clientId);
            params.put("roomId", roomId);
            HashMap<String,String> headParams = new HashMap<>();
            headParams.put("signature",String.valueOf(System.currentTimeMillis()));
            ApiClient.postSigned(ApiUrls.LOGIN_ROOM,headParams, params, new ResponseCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    loggingIn = false;
                    Logger.info(tag, "LoginRoomResponse:" + s);
                    try {
                        // The head status is passed with the raw response. If parsing throws, the
                        // error is only logged and the listener hears nothing, though the flag is
                        // already cleared.
                        BaseBean.Head head = HeadParser.parseHead(s);
                        if (loginListener != null) {
                            loginListener.onLoginSuccess(head.getStatus(), s);
                        }
                    } catch (Exception e) {
                        Logger.error(tag, "loginRoom exception");
                    }
                }

                @Override
                public void onFailure(int i, Throwable throwable) {
                    loggingIn = false;
                    if (loginListener != null) {
                        loginListener.onLoginFailure(i);
                    }
                }
            });
        }
    }

    @Override
    public void loginClient(String clientId) {
        if (!loggingIn) {
            loggingIn = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", clientId);
            // Unlike loginRoom, the signature goes in the parameters rather than a header, and the
            // request goes through sendRequest.
            params.put("signature",String.valueOf(System.currentTimeMillis()));
            ApiClient.sendRequest(ApiUrls.LOGIN_CLIENT, params, new ResponseCallback() {
                @Override
                public void onSuccess(int i, String s) {
                    loggingIn = false;
                    Logger.info(tag, "LoginRoomResponse:" + s);
                    try {
                        BaseBean.Head head = HeadParser.parseHead(s);
                        if (loginListener != null) {
                            loginListener.onLoginSuccess(head.getStatus(), s);
                        }
                    } catch (Exception e) {
                        Logger.error(tag, "loginRoom exception");
                    }
                }

                @Override
                public void onFailure(int i, Throwable throwable) {
                    loggingIn = false;
                    if (loginListener != null) {
                        loginListener.onLoginFailure(i);
                    }
                }
            });
        }
    }

    @Override
    public void setLoginRoomListener(LoginRoomListener loginRoomListener) {
        // A new login listener starts with no login marked as pending.
        this.loggingIn = false;
        this.loginListener = loginRoomListener;
    }

    @Override
    public void requestHostInfo(String roomId) {
        // There is no pending guard, so each call sends its own request.
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("signature",String.valueOf(System.currentTimeMillis()));
        ApiClient.sendRequest(ApiUrls.HOST_INFO, params, new ResponseCallback() {
            @Override
            public void onSuccess(int i, String s) {
                // An empty body reports nothing; an unparsable body or missing body object reports
                // error 0, and a transport failure reports error 1.
                if (hostInfoListener != null && !TextUtils.isEmpty(s)) {
                    LiveHostInfoBean bean = JsonUtils.fromJson(s, LiveHostInfoBean.class);
                    if (bean != null && bean.getBody() != null) {
                        hostInfoListener.onHostInfoLoaded(bean.getBody());
                    } else {
                        hostInfoListener.onHostInfoError(0);
                    }
                }
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                closingRoom = false;
                if (hostInfoListener != null) {
                    hostInfoListener.onHostInfoError(1);
                }
            }
        });
    }

    @Override
    public void setHostInfoListener(HostInfoListener infoListener) {
        this.hostInfoListener = infoListener;
    }

    @Override
    public void reportLiveState(final boolean isResume, String roomId, String clientId) {
        // Fire-and-forget: there is no guard and no listener, and the result is only logged; the
        // type value is "resume" or "pause".
        Logger.info("LiveActivity", "liveState  " + isResume);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", isResume ? "resume" : "pause");
        params.put("clientId", clientId);
        params.put("roomId", roomId);
        ApiClient.postParams(ApiUrls.LIVE_MESSAGE, params, new ResponseCallback() {
            @Override
            public void onSuccess(int i, String s) {
                Logger.info("LiveActivity", "liveState  " + isResume + "   " + s);
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                Logger.info("LiveActivity", "onFailure  " + throwable.getLocalizedMessage());
            }
        });
    }
}
