/*
 * Callback that reports a profile request's result, either the user's detail record or a failure.
 */
package com.solrorel.me.callback;

import com.solrorel.me.bean.UserProfileBean;

public interface UserProfileCallback {
    void onUserInfoSuccess( UserProfileBean.UserDetail userDetail);
    void onUserInfoFailure();
}
