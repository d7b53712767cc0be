/*
 * Turns incoming GCM messages into system notifications. onMessageReceived takes the "message"
 * string from the bundle and passes it to handlePushMessage. That method parses it as JSON, picks
 * a target screen from its "flag" value, builds the Intent for that screen with a request code,
 * and calls sendPush or sendPushNoFallback. Both of those go through loadImageAndNotify, which
 * fetches the optional "imageurl" picture before showNotification builds and posts the
 * notification. Tapping or dismissing the notification sends a broadcast to PushReceiver or
 * PushCancelReceiver, which carries the target Intent (on tap), the request code and any video id
 * as extras.
 */
package com.solrorel.me.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.gcm.GcmListenerService;
import com.solrorel.me.R;
import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.global.PushCancelReceiver;
import com.solrorel.me.global.PushReceiver;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.ForegroundChecker;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.ui.activity.ActivitiesActivity;
import com.solrorel.me.ui.activity.FollowersAndFansActivity;
import com.solrorel.me.ui.activity.LiveActivity;
import com.solrorel.me.ui.activity.MainActivity;
import com.solrorel.me.ui.activity.MessageNotifyActivity;
import com.solrorel.me.ui.activity.UserCenterActivity;
import com.solrorel.me.ui.activity.VideoDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GCMPushReceiverService extends GcmListenerService {

    private static final String TAG = GCMPushReceiverService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // While ImageDownloader reports running, the message is dropped outright; nothing stores
        // it for later.
        if (ImageDownloader.getInstance().getRunning()) {
            return;
        }
        String message = bundle.getString("message");
        Logger.d("GCM", "From:  " + from);
        Logger.d("GCM", "Message: " + message);
        handlePushMessage(getApplicationContext(), message);
    }

    /**
     * Each known flag maps to one screen and one request code: home 1, hot 2, follow 3, followers
     * 4, identifier= 5, message 6, tagid= 7, uid= 8, live= 9. An unknown non-empty flag posts
     * nothing. Any exception, including a JSONException from a missing key, is logged by the outer
     * catch and the push is dropped.
     */
    public void handlePushMessage(final Context context,
                                  String content) {
        final boolean isOpenDetail = true;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(content);
            Logger.d("GCM", jsonObj.toString());
            String flag = "";
            // Key presence is tested by searching the raw JSON text, so getString runs whenever
            // the word appears anywhere in it; a value left as "" means the word was not found.
            if (content.contains("flag")) {
                flag = jsonObj.getString("flag");
            }
            String message = "";
            if (content.contains("message")) {
                message = jsonObj.getString("message");
            }
            String imageurl = "";
            if (content.contains("imageurl")) {
                imageurl = jsonObj.getString("imageurl");
            }
            // With no flag but a message, the push still opens the main screen like "home" does;
            // with a flag but no message, nothing is shown.
            if ("".equals(flag) || "".equals(message)) {
                if ("".equals(flag)) {
                    CommonTools.trackEventWithLabel("push到达",
                            "push-display-home", "push详情");
                    // If the "message" key is absent, this throws and the outer catch drops the
                    // push.
                    message = jsonObj.getString("message");
                    Intent realIntent;
                    realIntent = new Intent(context, MainActivity.class);
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    realIntent.putExtra("position", -1);
                    sendPushNoFallback(context, imageurl, message, 1, realIntent);
                }
                return;
            }
            Intent realIntent;
            if (flag.equals("home")) {//首页直播
                CommonTools.trackEventWithLabel("push到达",
                        "push-display-home", "push详情");
                realIntent = new Intent(context, MainActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                realIntent.putExtra("position", -1);
                sendPush(context, imageurl, message, 1, realIntent);
            } else if (flag.equals("hot")) {//热门
                CommonTools.trackEventWithLabel("push到达",
                        "push-display-hot", "push详情");
                realIntent = new Intent(context, MainActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                realIntent.putExtra("position", -1);
                sendPush(context, imageurl, message, 2, realIntent);
            } else if (flag.equals("follow")) {//follows
                CommonTools.trackEventWithLabel("push到达",
                        "push-display-follow", "push详情");
                realIntent = new Intent(context, MainActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                realIntent.putExtra("position", 1);
                sendPush(context, imageurl, message, 3, realIntent);
            } else if (flag.equals("followers")) {//followers
                CommonTools.trackEventWithLabel("push到达",
                        "push-display-followers", "push详情");
                realIntent = new Intent(context, FollowersAndFansActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The followers screen opens on the signed-in user's fans list; if getUser returns
                // null, the resulting exception is caught and the push is dropped.
                String userId = AppSettings.getInstance().getUser().getUser_id();
                realIntent.putExtra("fftype", "fans");
                realIntent.putExtra("u_id", userId);

                sendPushNoFallback(context, imageurl, message, 4, realIntent);
            } else if (flag.startsWith("identifier")) {//v_id
                String v_id = "";
                realIntent = new Intent(context, VideoDetailActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    // Takes everything after the first "=", so "identifier=123" gives "123".
                    // Without an "=", indexOf returns -1 and the whole flag is kept, so v_id is
                    // empty only when the flag ends in "=".
                    v_id = flag.substring(flag.indexOf("=") + 1);
                } catch (Exception e) {
                }
                // An empty id falls back to the main screen at position 3, tracked and coded like
                // the "hot" push.
                if (TextUtils.isEmpty(v_id)) {
                    CommonTools.trackEventWithLabel("push到达",
                            "push-display-hot", "push详情");
                    realIntent = new Intent(context, MainActivity.class);
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    realIntent.putExtra("position", 3);
                    sendPush(context, imageurl, message, 2, realIntent);
                    return;
                }
                String gift = "";
                if (content.contains("gift")) {
                    gift = jsonObj.getString("gift");
                }
                CommonTools.trackEventWithLabel("push到达", "push-display-" + v_id, "push详情");

                realIntent.putExtra("v_id", v_id);
                realIntent.putExtra("from_page", "push");
                // Auto-play is on unless the push carries gift "1". Gift "1" gives false; any
                // other or missing gift gives isOpenDetail, which is always true.
                realIntent.putExtra("is_auto_play", "1".equals(gift) ? false : isOpenDetail);
                // Only this video path passes a v_id down, which later adds the play icon and the
                // v_id extras; it uses the no-home-broadcast mode.
                loadImageAndNotify(context, imageurl, message, 5, realIntent, false, v_id);
            } else if (flag.startsWith("uid")) {
                CommonTools.trackEventWithLabel("push到达",
                        "push-display-uid", "push详情");
                realIntent = new Intent(context, UserCenterActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // For "uid=42" the profile opens with u_id "42"; the tagid and live branches slice
                // their flags after "=" the same way.
                realIntent.putExtra("u_id", flag.substring(flag.indexOf("=") + 1));
                sendPushNoFallback(context, imageurl, message, 8, realIntent);
            } else if (flag.startsWith("tagid")) {//使用tagid接口
                CommonTools.trackEventWithLabel("push到达",
                        "push-display-tagid", "push详情");
                realIntent = new Intent(context, ActivitiesActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                realIntent.putExtra("tag_id",
                        flag.substring(flag.indexOf("=") + 1));
                sendPushNoFallback(context, imageurl, message, 7,
                        realIntent);
            } else if (flag.equals("message")) {//私信
                CommonTools.trackEventWithLabel("push到达",
                        "push-display-message", "push详情");
                realIntent = new Intent(context, MessageNotifyActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                realIntent.putExtra("isPrivateChat", true);
                realIntent.putExtra("position", 1);
                sendPushNoFallback(context, imageurl, message, 6, realIntent);
            } else if (flag.startsWith("live")) {
                CommonTools.trackEventWithLabel("push到达", "push-display-live", "push详情");
                realIntent = new Intent(context, LiveActivity.class);
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                realIntent.putExtra("isHost", false);
                realIntent.putExtra("roomId", flag.substring(flag.indexOf("=") + 1));
                sendPushNoFallback(context, imageurl, message, 9, realIntent);
            }
        } catch (Exception e) {
            Logger.e("GCM","catch---"+e.toString());
        }

    }

    /**
     * Builds the dismiss action: a broadcast to PushCancelReceiver carrying the request code as
     * "flag" and, for video pushes, the v_id. The caller's requestCode keeps this PendingIntent
     * apart from those of other notifications, since differing extras alone do not make two
     * PendingIntents distinct.
     */
    public PendingIntent createCancelIntent(Context context, int requestCode, int flag, String v_id) {
        Intent cancelIntent = new Intent(context, PushCancelReceiver.class);
        cancelIntent.putExtra("flag", flag);
        if (v_id != null) {
            cancelIntent.putExtra("v_id", v_id);
        }
        return PendingIntent.getBroadcast(context, requestCode, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 发送消息
     */
    private void sendPush(Context context, String imageurl, String message, int requestCode, Intent realIntent) {

        // Passes true, so showNotification never adds the "multi" and mainIntent extras for these
        // pushes.
        loadImageAndNotify(context, imageurl, message, requestCode, realIntent, true, null);

    }

    private void sendPushNoFallback(Context context, String imageurl, String message, int requestCode, Intent realIntent) {

        // Passes false, so when the app is in the background the click broadcast also carries a
        // MainActivity Intent under "mainIntent".
        loadImageAndNotify(context, imageurl, message, requestCode, realIntent, false, null);
    }

    public void loadImageAndNotify(final Context context, String imageurl, final String message,
                                   final int requestCode, final Intent realIntent, final boolean isSendHomeBroadcast
            , final String v_id) {

        // No image URL means a text-only notification is posted at once.
        if (CommonTools.isNullOrEmpty(imageurl)) {
            showNotification(context, null, message, requestCode, realIntent, isSendHomeBroadcast, v_id);
        } else {
            ImageSize imageSize;
            // Requests a 64dp-square bitmap, converted to pixels for this screen's density.
            imageSize = new ImageSize(DensityUtils.dp2px(context, 64), DensityUtils.dp2px(context, 64));
            ImageLoader.getInstance().loadImage(imageurl, imageSize, new ImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed download still notifies, using the text-only layout.
                    showNotification(context, null, message, requestCode, realIntent, isSendHomeBroadcast, v_id);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    showNotification(context, loadedImage, message, requestCode, realIntent, isSendHomeBroadcast, v_id);
                }

                // Start and cancel callbacks do nothing, so a cancelled load posts no notification
                // at all.
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    private void showNotification(Context context, Bitmap image, String message, int requestCode, Intent realIntent, boolean isSendHomeBroadcast, String v_id) {

        Notification notification = null;

        // Both ids come from the clock truncated to int. id is the request code for both
        // PendingIntents, so each notification keeps its own. deleteId is the notification id and
        // is also sent as "deleteCode", so the click broadcast carries the id the notification was
        // posted under.
        int id = (int) System.currentTimeMillis();

        int deleteId = (int) System.currentTimeMillis();

        Intent broadCastIntent = new Intent(context, PushReceiver.class);
        // Only when the app is not in the foreground and the caller chose the no-home-broadcast
        // mode does the click broadcast get the "multi" flag and a MainActivity Intent alongside
        // realIntent.
        if (!ForegroundChecker.isForeground(context) && !isSendHomeBroadcast) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            broadCastIntent.putExtra("multi", true);
            broadCastIntent.putExtra("mainIntent", mainIntent);

        }

        if (v_id != null) {
            broadCastIntent.putExtra("v_id", v_id);
        }
        // The target screen Intent is never started here; it rides inside the broadcast to
        // PushReceiver, together with the request code as "flag".
        broadCastIntent.putExtra("realIntent", realIntent);
        broadCastIntent.putExtra("flag", requestCode);
        broadCastIntent.putExtra("deleteCode", deleteId);

        PendingIntent deleteIntent = createCancelIntent(context, id, requestCode, v_id);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id,
                broadCastIntent, PendingIntent.FLAG_IMMUTABLE);

        String appName = context.getString(R.string.app_name);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long when = System.currentTimeMillis();

        // A loaded picture selects the custom notification_layout with the image, app name,
        // message and a formatted time. Without one, the standard layout with the launcher icon
        // and expandable big text is used.
        if (image != null) {

            RemoteViews contentView = null;

            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
            contentView.setImageViewBitmap(R.id.image, image);
            contentView.setTextViewText(R.id.title, appName);
            contentView.setTextViewText(R.id.text, message);

            // The play overlay appears only for video pushes, the only ones that pass a v_id.
            if (v_id != null) {
                contentView.setImageViewResource(R.id.iv_play_btn, R.drawable.notification_play_icon);
            }

            // Formats the post time as two-digit year, month and day, then hours and minutes in
            // 24-hour form.
            SimpleDateFormat formatter = new SimpleDateFormat("yy/MM/dd  HH:mm");
            String dateString = formatter.format(new Date(when));

            contentView.setTextViewText(R.id.time, dateString);

            notification = new NotificationCompat.Builder(
                    context)
                    .setContent(contentView)
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setAutoCancel(false).setSound(alarmSound).setDefaults(Notification.DEFAULT_VIBRATE)
                    .setContentIntent(contentIntent).setDeleteIntent(deleteIntent).build();

        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(bitmap)
                    .setContentTitle(appName)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_small_icon, 100)
                    .setShowWhen(true)
                    .setAutoCancel(false)
                    .setSound(alarmSound)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent);
            // BigTextStyle lets a long message expand instead of being cut to one line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            notification = bigTextStyle.bigText(message).build();
        }

        // The "receivemsg" setting in the "configure" preferences defaults to true. When it is
        // false, the notification is built but not posted, and a receive-closed event is tracked
        // instead.
        if (getPrefBoolean(context, "configure", "receivemsg", true) && notification != null) {
            try {

                NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    // Exceptions from posting are swallowed, so a push can vanish without a log
                    // line.
                    mNotificationManager.notify(deleteId, notification);
                }
            } catch (Exception e) {

            }

        } else {
            CommonTools.trackEventWithLabel("push到达",
                "push-receive-colse", "push详情");
        }

    }

    /**
     * Reads one boolean from a private SharedPreferences file, returning def when the key is
     * unset.
     */
    protected boolean getPrefBoolean(Context context, String prefsName, String key,
                                     boolean def) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }

}
