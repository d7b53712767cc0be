/*
 * Receives callbacks from the push SDK. A clicked notification's "page" extra picks an activity to
 * open, and arrivals and clicks are recorded as analytics events. A successful register command
 * uploads the registration id. Click handling builds one target Intent per page value and passes
 * it through the buildNotification overloads to showDefaultNotification, which decides whether
 * MainActivity is started beneath it. Every handler swallows its exceptions, so a malformed
 * message does nothing beyond its log line.
 */
package com.solrorel.me.global;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.tools.ForegroundChecker;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DeviceUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.FollowersAndFansActivity;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.MessageNotifyActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MIUIReceiver extends PushMessageReceiver {

    private static final String TAG = "MIUIReceiver";
    /**
     * Holds the registration id from the last successful register command. The upload runnable
     * reads this field when it runs on the main thread, not when it was posted.
     */
    public String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.log(TAG, "穿透消息：   " + message.toString());
    }

    /**
     * Opens the screen named by the "page" extra, unless ImageDownloader reports it is running;
     * then the click is only logged. A missing page throws a NullPointerException that the outer
     * catch swallows, so nothing opens. Exact values (home, hot, follow, followers, message) are
     * matched with equals. The others are prefixes whose argument is the text after the first '='.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.log(TAG, "通知点击： " + message.toString());
        try {
            if (!ImageDownloader.getInstance().getRunning()) {
                Logger.log(TAG, "" + message.getExtra().get("page"));
                String page = message.getExtra().get("page");

                if (page.equals("home")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-home-click", "push详情");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The three MainActivity pages differ only in the "position" extra: home
                    // passes -1, hot 3 and follow 1.
                    intent.putExtra("position", -1);
                    buildMainNotification(context, intent);
                } else if (page.equals("hot")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-hot-click", "push详情");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("position", 3);
                    buildMainNotification(context, intent);
                } else if (page.equals("follow")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-follow-click", "push详情");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("position", 1);
                    buildMainNotification(context, intent);
                } else if (page.equals("followers")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-followers-click", "push详情");
                    Intent intent = new Intent(context, FollowersAndFansActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Shows the signed-in user's fans list. If getUser() returns null,
                    // getUser_id() throws and the outer catch drops the click.
                    String user_id = AppSettings.getInstance().getUser()
                            .getUser_id();
                    intent.putExtra("fftype", "fans");
                    intent.putExtra("u_id", user_id);
                    buildNotification(context, intent);
                } else if (page.startsWith("identifier")) {
                    String videoId = "";
                    try {
                        // Takes everything after the first '=': "identifier=42" gives "42" and
                        // "identifier=" gives "". With no '=' indexOf is -1, so the whole page
                        // string is kept.
                        videoId = page.substring(page.indexOf("=") + 1);
                    } catch (Exception e) {
                    }
                    // An empty id falls back to the hot tab, with the same position and label as
                    // the "hot" page.
                    if (TextUtils.isEmpty(videoId)) {
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-hot-click", "push详情");
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("position", 3);
                        buildMainNotification(context, intent);
                    } else {
                        String isExpGiftDetail = "";
                        try {
                            message.getExtra().get("gift");
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("v_id", videoId);
                        intent.putExtra("from_page", "push");
                        // Auto-play is turned off only when isExpGiftDetail equals "1".
                        intent.putExtra("is_auto_play", !("1".equals(isExpGiftDetail)));
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-" + videoId + "-click", "push详情");
                        buildNotification(context, intent);
                    }
                } else if (page.startsWith("uid")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-uid-click", "push详情");
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Uses the same after-'=' extraction, so "uid=7" passes u_id "7".
                    intent.putExtra("u_id", page.substring(page.indexOf("=") + 1));
                    buildNotification(context, intent);
                } else if (page.startsWith("tagid")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-tagid-click", "push详情");
                    Intent intent = new Intent(context, ActivitiesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tag_id", page.substring(page.indexOf("=") + 1));
                    buildNotification(context, intent);
                } else if (page.equals("message")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-message-click", "push详情");
                    Intent intent = new Intent(context, MessageNotifyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isPrivateChat", true);
                    intent.putExtra("position", 1);
                    buildNotification(context, intent);
                } else if (page.startsWith("live")) {
                    CommonTools.trackEventWithLabel("push打开", "message-push-7-tagid-click", "push详情");
                    Intent intent = new Intent(context, LiveActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isHost", false);
                    // The room id is the text after '=' in a "live..." page, and the room is
                    // opened with isHost false.
                    intent.putExtra("roomId", page.substring(page.indexOf("=") + 1));
                    buildNotification(context, intent);
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Records one arrival event for each recognised page. Identifier pages put the video id in the
     * label, e.g. "identifier=42" gives "push-display-42". Pages that match no branch, including
     * live pages, record nothing, and a missing extra is swallowed.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.log(TAG, "通知到达： " + message.toString());
        try {
            String page = message.getExtra().get("page");
            if (page.equals("home")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-home", "push详情");
            } else if (page.equals("hot")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-hot", "push详情");
            } else if (page.equals("follow")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-follow", "push详情");
            } else if (page.equals("followers")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-followers", "push详情");
            } else if (page.startsWith("identifier")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-" + page.substring(page.indexOf("=") + 1), "push详情");
            } else if (page.startsWith("uid")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-uid", "push详情");
            } else if (page.startsWith("tagid")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-tagid", "push详情");
            } else if (page.equals("message")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-message", "push详情");
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // Lets the SDK base class handle the message first, then logs it.
        super.onReceiveMessage(context, message);
        Logger.log(TAG, "onReceiveMessage：  " + message.toString());

    }

    /**
     * Acts only on the register command. Result code 0 stores the first argument as mRegId and, if
     * that is non-empty, posts its upload to the main thread; any other code only logs. cmdArg1 is
     * null when the argument list is null or empty.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandResult) {
        Logger.log(TAG, "onCommandResult： " + commandResult.toString());
        try {
            String command = commandResult.getCommand();
            List<String> arguments = commandResult.getCommandArguments();
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                    .get(0) : null);
            if ("register".equals(command)) {
                if (commandResult.getResultCode() == 0) {
                    mRegId = cmdArg1;
                    Logger.log("TAG", "注册成功：  " + mRegId);
                    if (!CommonTools.isNullOrEmpty(mRegId)) {
                        // The upload runs through MainThreadUtil.post, not on the thread that
                        // delivered this callback.
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                DeviceUtils.uploadRegistrationId(mRegId);
                                Logger.log(TAG, "第一次提交服务器.........");
                            }
                        });
                    }
                } else {
                    Logger.log(TAG, "注册失败：  " + mRegId);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandResult) {
        Logger.log("TAG", "onReceiveRegisterResult： " + commandResult.toString());
    }

    /**
     * Used for MainActivity targets. Passing toMain true keeps a second MainActivity from being
     * stacked under the target when the app is in the background.
     */
    private void buildMainNotification(Context context, Intent intent) {
        buildNotification(context, intent, true);
    }

    private void buildNotification(Context context, Intent intent) {
        buildNotification(context, intent, false);
    }

    /**
     * Both overloads end here; toMain is the only thing that differs between them.
     */
    private void buildNotification(Context context, Intent intent, boolean toMain) {
        showDefaultNotification(context, intent, toMain);
    }

    /**
     * Starts the target Intent. In the foreground, or when toMain is true, this is a single
     * startActivity. isForeground is queried twice: once for the log line and once for the
     * decision.
     */
    private void showDefaultNotification(Context context, Intent intent, boolean toMain) {
        try {

            Logger.log(TAG, "是否前台：" + ForegroundChecker.isForeground(context));
            // In the background, put MainActivity beneath the target so back navigation stays in the app
            if (!ForegroundChecker.isForeground(context) && !toMain) {
                Logger.log(TAG, "后台跳转");
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivities(new Intent[]{mainIntent, intent});
            } else {
                Logger.log(TAG, "前台跳转");
                context.startActivity(intent);
            }
            // After the start, adds a "push-receive-colse" event when the user's receive-message
            // setting is off. An exception thrown while starting skips this event, because
            // everything shares one catch.
            if (!AppSettings.getInstance().isReceiveMsg()) {
                CommonTools.trackEventWithLabel("push到达", "push-receive-colse", "push详情");
            }

        } catch (Exception e) {

        }
    }


}
