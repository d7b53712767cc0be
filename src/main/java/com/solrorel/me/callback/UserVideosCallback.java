/*
 * Callback for paged video lists, with one success method per list kind that gets the result and
 * its page number, and one failure method shared by all three.
 */
package com.solrorel.me.callback;

import com.solrorel.me.bean.UserSelfVideosBean;

public interface UserVideosCallback {
    void onSelfVideoSuccess(UserSelfVideosBean result, int currPage);

    void onLikeVideoSuccess(UserSelfVideosBean result, int currPage);

    void onChallengeVideoSuccess(UserSelfVideosBean result, int currPage);

    void onFailure();
}
