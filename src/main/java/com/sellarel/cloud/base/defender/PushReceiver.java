package com.sellarel.cloud.base.defender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * The receiver that the push service hands its intents to: a message that arrives goes to
 * {@link PushNotifier#onMessageReceived}, a notification the user opens to
 * {@link PushNotifier#onNotificationOpened}.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            PushNotifier.onMessageReceived(context, intent.getExtras());
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            PushNotifier.onNotificationOpened(context, intent.getExtras());
        }
    }
}
