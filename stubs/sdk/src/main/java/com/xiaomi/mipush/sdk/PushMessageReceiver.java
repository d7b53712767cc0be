package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi push's PushMessageReceiver. Push is a service that is not rebuilt: a test
 * delivers what it hands the receiver, an intent with one of Xiaomi push's actions below and the
 * MiPushMessage or MiPushCommandMessage in the extra "message". RECEIVE_MESSAGE carries a command
 * result, a tapped notification (a message that was notified) or a pass-through message;
 * MESSAGE_ARRIVED a shown notification; ERROR a failed command. While push is paused, messages
 * are dropped; command results always arrive, and a successful "register" sets the registration id.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("message");
        if (message instanceof MiPushCommandMessage) {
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
            MiPushMessage pushMessage = (MiPushMessage) message;
            if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
                onNotificationMessageArrived(context, pushMessage);
            } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
                if (pushMessage.isNotified()) {
                    onNotificationMessageClicked(context, pushMessage);
                } else {
                    onReceivePassThroughMessage(context, pushMessage);
                }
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
