/*
 * Callback pair that reports whether an unread-message request failed or returned its data.
 */
package com.solrorel.me.callback;

import com.solrorel.me.bean.UnReadMessageBean;

/**
 * 未读消息回调
 *
 */
public interface UnReadMsgCallback {

    void onUnReadMsgFailure();

    void onUnReadMsgSuccess(UnReadMessageBean.UnReadMessage unReadMessage);

}
