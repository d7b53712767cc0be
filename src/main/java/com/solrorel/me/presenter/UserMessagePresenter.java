/*
 * Sends two independent GET requests through ApiClient, one for the unread counts and one for a
 * user's profile, and routes each parsed reply to its own listener. Each request keeps its handle
 * and its listener in fields so that cancel can reach both. The callbacks read the listener field
 * when the reply arrives, so a reply whose listener is unset or cleared is dropped.
 */
package com.solrorel.me.presenter;

import com.solrorel.me.bean.UnReadMessageBean;
import com.solrorel.me.bean.UserProfileBean;
import com.solrorel.me.callback.UnReadMsgCallback;
import com.solrorel.me.callback.UserProfileCallback;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the signed-in user's unread message counts and a user's profile for the screens that
 * show them.
 */
public class UserMessagePresenter {

    private UnReadMsgCallback unReadListener;
    private UserProfileCallback userInfoListener;
    /**
     * Only the latest handle of each kind is kept. If loadUnReadMessages is called twice, the
     * first handle is overwritten and cancel stops only the second request.
     */
    private RequestHandle unReadRequest;
    private RequestHandle userInfoRequest;

    public void setUnReadListener(UnReadMsgCallback listener) {
        unReadListener = listener;
    }

    public void setUserInfoListener(UserProfileCallback listener) {
        userInfoListener = listener;
    }

    public void loadUnReadMessages() {
        unReadRequest = ApiClient.get(ApiUrls.baseUrl + "/message/unread", new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Parsing happens before the listener check, so a reply is parsed even when nobody
                // is listening.
                UnReadMessageBean bean = JsonUtils.fromJson(response, UnReadMessageBean.class);
                if (unReadListener == null) {
                    return;
                }
                // A reply counts as success only when it parses, its head reports success and it
                // has a body. An answer that arrives but whose head reports failure goes to
                // onUnReadMsgFailure.
                if (bean != null && bean.getHead() != null && bean.getHead().isSuccess() && bean.getBody() != null) {
                    unReadListener.onUnReadMsgSuccess(bean.getBody());
                } else {
                    unReadListener.onUnReadMsgFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                if (unReadListener != null) {
                    unReadListener.onUnReadMsgFailure();
                }
            }
        });
    }

    public void loadUserInfo(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        // The id is sent under the key u_id.
        params.put("u_id", userId);
        userInfoRequest = ApiClient.get(ApiUrls.baseUrl + "/user/info", params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                UserProfileBean bean = JsonUtils.fromJson(response, UserProfileBean.class);
                if (userInfoListener == null) {
                    return;
                }
                // Uses the same success test as the unread request: the reply parsed, its head
                // reports success and its body is present.
                if (bean != null && bean.getHead() != null && bean.getHead().isSuccess() && bean.getBody() != null) {
                    userInfoListener.onUserInfoSuccess(bean.getBody());
                } else {
                    userInfoListener.onUserInfoFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                if (userInfoListener != null) {
                    userInfoListener.onUserInfoFailure();
                }
            }
        });
    }

    /** Cancels the requests and forgets the listeners, so nothing reaches a closed screen. */
    public void cancel() {
        // The handles are null until the first load of each kind, hence the checks.
        if (unReadRequest != null) {
            unReadRequest.cancel();
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        // A cancelled request still reaches its callback's onFailure. With the listeners cleared,
        // that failure finds null and is not reported.
        unReadListener = null;
        userInfoListener = null;
    }
}
