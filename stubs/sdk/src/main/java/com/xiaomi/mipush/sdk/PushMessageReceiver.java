package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi push's PushMessageReceiver. Push is a service that is not rebuilt: a test
 * delivers what it hands the receiver, an intent with one of the actions below and the
 * MiPushMessage or MiPushCommandMessage in the extra "message". While push is paused, messages
 * are dropped; command results always arrive, and a successful "register" sets the registration id.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_PASS_THROUGH = "com.xiaomi.mipush.PASS_THROUGH";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.xiaomi.mipush.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.xiaomi.mipush.NOTIFICATION_CLICKED";
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("message");
        if (ACTION_COMMAND_RESULT.equals(intent.getAction())) {
            MiPushCommandMessage result = (MiPushCommandMessage) message;
            if ("register".equals(result.getCommand())) {
                if (result.getResultCode() == 0 && result.getCommandArguments() != null
                        && !result.getCommandArguments().isEmpty()) {
                    MiPushClient.setRegId(result.getCommandArguments().get(0));
                }
                onReceiveRegisterResult(context, result);
            }
            onCommandResult(context, result);
        } else if (!MiPushClient.isPaused()) {
            if (ACTION_PASS_THROUGH.equals(intent.getAction())) {
                onReceivePassThroughMessage(context, (MiPushMessage) message);
            } else if (ACTION_NOTIFICATION_ARRIVED.equals(intent.getAction())) {
                onNotificationMessageArrived(context, (MiPushMessage) message);
            } else if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                onNotificationMessageClicked(context, (MiPushMessage) message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
