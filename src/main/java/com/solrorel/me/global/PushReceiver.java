/*
 * Handles the click on a notification the app posted itself. The broadcast Intent carries a
 * notification id to cancel, a "flag" for the analytics label, and the activity Intents to open,
 * wrapped as parcelable extras. onReceive cancels the notification, records the click, and reports
 * device details to the push startup endpoint. Then, unless ImageDownloader reports it is running,
 * it starts the wrapped activity or pair of activities. isOwnActivity gates every start, so only
 * Intents that resolve to an activity in this package are launched.
 */
package com.solrorel.me.global;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solrorel.me.download.ImageDownloader;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // A deleteCode of -1 means there is no notification to cancel, so the default
                // leaves the shade untouched.
                int flag = intent.getIntExtra("flag", 0);
                int deleteCode = intent.getIntExtra("deleteCode", -1);
                if (deleteCode != -1) {
                    manager.cancel(deleteCode);
                }
                // Uses the same flag numbering as PushCancelReceiver. A missing flag is recorded
                // under the unknown label, and values above 9 record nothing.
                switch (flag) {
                    case 0:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-unknown-click", "push详情");
                        break;
                    case 1:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-home-click", "push详情");
                        break;
                    case 2:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-hot-click", "push详情");
                        break;
                    case 3:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-follow-click", "push详情");
                        break;
                    case 4:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-followers-click", "push详情");
                        break;
                    case 5:
                        String videoId = intent.getStringExtra("v_id");
                        if (videoId != null) {
                            CommonTools.trackEventWithLabel("push打开", "message-push-7-" + videoId + "-click", "push详情");
                        }
                        break;
                    case 6:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-message-click", "push详情");
                        break;
                    case 7:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-tagid-click", "push详情");
                        break;
                    case 8:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-uid-click", "push详情");
                        break;
                    case 9:
                        CommonTools.trackEventWithLabel("push打开", "message-push-7-live-click", "push详情");

                }
                // The puts run in order inside one try. If a getter throws, that key and every
                // later one are left out, and the report is still sent with the partial map.
                Map<String, String> map = new HashMap<String, String>();
                try {
                    map.put("version_name", CommonTools.getOsVersion());
                    map.put("device_name", CommonTools.getBrand() + CommonTools.getModel());
                    map.put("network", NetworkUtils.getNetworkTypeName());
                    map.put("operator_name", CommonTools.getNetworkOperatorName());
                } catch (Exception e) {
                }
                // The report goes out on every click, whether or not an activity is started
                // afterwards. Both callbacks only log.
                ApiClient.reportPushClick(ApiUrls.baseUrl + ApiUrls.pushStartupPath, map, new ResponseCallback() {

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        Logger.log(TAG, "点击push startup failure");

                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Logger.logInfo(TAG, "点击push startup success");
                    }
                });
                if (!ImageDownloader.getInstance().getRunning()) {
                    try {
                        // Multi mode expects "mainIntent" and "realIntent" and starts them
                        // together, so the first sits beneath the second in the back stack. A null
                        // extra fails isOwnActivity, and then neither is started.
                        boolean multi = intent.getBooleanExtra("multi", false);
                        if (multi) {
                            Intent[] intents = new Intent[]{intent.getParcelableExtra("mainIntent"), intent.getParcelableExtra("realIntent")};
                            if (intents != null && context != null
                                    && isOwnActivity(context, intents[0]) && isOwnActivity(context, intents[1])) {
                                context.startActivities(intents);
                            }
                        } else {
                            // Single mode starts only realIntent, and only if it resolves to one
                            // of this package's activities.
                            Intent realIntent = intent.getParcelableExtra("realIntent");
                            if (realIntent != null && isOwnActivity(context, realIntent)) {
                                context.startActivity(realIntent);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

            }

        }

    }

    /**
     * Clears the four URI permission grant flags on the target itself, which changes the caller's
     * Intent, then resolves it through PackageManager. Returns true only when the Intent resolves
     * and the resolved activity's package equals this app's. A null or unresolvable target gives
     * false.
     */
    private static boolean isOwnActivity(Context context, Intent target) {
        if (target == null) {
            return false;
        }
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ComponentName component = target.resolveActivity(context.getPackageManager());
        return component != null && context.getPackageName().equals(component.getPackageName());
    }
}
