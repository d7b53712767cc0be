/*
 * Sends paged GET requests to the user-videos endpoint, one kind for each type string (upload,
 * like or challenge), and routes each reply to the callback method for that kind. The activity
 * field works as a live flag: release nulls it and cancels the stored handles, and every callback
 * returns early once it is null. One handle slot is kept per kind.
 */
package com.solrorel.me.presenter;

import android.app.Activity;

import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.callback.UserVideosCallback;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.RequestHandle;
import com.solrorel.me.network.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the pages of a user's own, liked and challenge videos (20 a page) for the profile screens.
 * The parsed reply goes to the callback as it is, null when it does not parse.
 */
public class UserVideosPresenter {

    private static final int PAGE_SIZE = 20;
    private static final int SELF = 0;
    private static final int LIKE = 1;
    private static final int CHALLENGE = 2;

    private Activity activity;
    private final String userId;
    private final boolean isSelf;
    /**
     * Indexed by SELF, LIKE and CHALLENGE, so those constants must stay 0 to 2. A new load of a
     * kind replaces that kind's slot, so release cancels only the latest request of each kind.
     */
    private final RequestHandle[] requests = new RequestHandle[3];

    public UserVideosPresenter(Activity activity, String userId, boolean isSelf) {
        this.activity = activity;
        this.userId = userId;
        this.isSelf = isSelf;
    }

    public void loadSelfVideos(UserVideosCallback callback, int page) {
        load(SELF, "upload", callback, page);
    }

    public void loadLikeVideos(UserVideosCallback callback, int page) {
        load(LIKE, "like", callback, page);
    }

    public void loadChallengeVideos(UserVideosCallback callback, int page) {
        load(CHALLENGE, "challenge", callback, page);
    }

    private void load(final int kind, String type, final UserVideosCallback callback, final int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("type", type);
        // isSelf is sent as "1" or "0". pn is the page exactly as given and rn is PAGE_SIZE, so
        // page 2 sends pn=2 and rn=20.
        params.put("is_self", isSelf ? "1" : "0");
        params.put("pn", String.valueOf(page));
        params.put("rn", String.valueOf(PAGE_SIZE));
        requests[kind] = ApiClient.get(ApiUrls.baseUrl + ApiUrls.userVideos, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Checked before parsing, so nothing is parsed or delivered after release.
                if (activity == null) {
                    return;
                }
                UserSelfVideosBean bean = JsonUtils.fromJson(response, UserSelfVideosBean.class);
                // Any kind other than SELF or LIKE falls through to the challenge branch.
                if (kind == SELF) {
                    callback.onSelfVideoSuccess(bean, page);
                } else if (kind == LIKE) {
                    callback.onLikeVideoSuccess(bean, page);
                } else {
                    callback.onChallengeVideoSuccess(bean, page);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                if (activity != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /** Cancels the running requests; no callback follows. */
    public void release() {
        // Cleared before cancelling, so the onFailure calls that the cancels trigger already see
        // null and stay silent.
        activity = null;
        for (RequestHandle request : requests) {
            if (request != null) {
                request.cancel();
            }
        }
    }
}
