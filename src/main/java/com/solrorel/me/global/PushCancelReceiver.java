/*
 * Records a close event when a push notification is dismissed, choosing the label from the int
 * "flag" extra. The numbering matches PushReceiver: 0 unknown, 1 home, 2 hot, 3 follow, 4
 * followers, 5 video, 6 message, 7 tagid, 8 uid and 9 live.
 */
package com.solrorel.me.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrorel.me.tools.CommonTools;

public class PushCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing flag reads as 0 and is recorded as unknown. Values outside 0 to 9 match no
        // case and record nothing.
        int type = intent.getIntExtra("flag", 0);
        switch (type) {
            case 0:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-unknown", "push详情");
                break;
            case 1:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-home", "push详情");
                break;
            case 2:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-hot", "push详情");
                break;
            case 3:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-follow", "push详情");
                break;
            case 4:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-followers", "push详情");
                break;
            case 5:
                // Video dismissals put the id itself in the label, e.g. v_id "42" gives
                // "push-closedisplay-42". Without v_id nothing is recorded.
                String videoId = intent.getStringExtra("v_id");
                if (videoId != null) {
                    CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-" + videoId, "push详情");
                }
                break;
            case 6:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-message", "push详情");
                break;
            case 7:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-tagid", "push详情");
                break;
            case 8:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-uid", "push详情");
                break;
            case 9:
                CommonTools.trackEventWithLabel("push关闭", "push-closedisplay-live", "push详情");
                break;
        }
    }
}
