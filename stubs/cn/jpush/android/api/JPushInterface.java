/*
 * Stand-in for JPush (cn.jiguang jpush SDK, not served by any registry as used here). No push
 * server is reached: a message is delivered by deliverMessage (a test playing the server) as
 * JPush's MESSAGE_RECEIVED broadcast, local notifications are posted through Android's
 * NotificationManager, and opening one broadcasts JPush's NOTIFICATION_OPENED intent to this app
 * with JPush's extras.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;

public final class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushStandIn";
    private static final String CHANNEL_ID = "jpush_local";

    private static boolean debugMode;
    private static int latestNotificationNumber = 5;
    /** Ids of the local notifications shown, oldest first. */
    private static final Deque<Integer> shownIds = new ArrayDeque<>();
    /** The last id the service gave a message. */
    private static final AtomicInteger lastMessageId = new AtomicInteger();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** JPush counts sessions here; no statistics are kept by this stand-in. */
    public static void onResume(Context context) {
    }

    /** JPush counts sessions here; no statistics are kept by this stand-in. */
    public static void onPause(Context context) {
    }

    /** At most this many of the latest notifications stay shown; older ones are cancelled. */
    public static void setLatestNotificationNumber(Context context, int maxNum) {
        synchronized (shownIds) {
            latestNotificationNumber = maxNum;
            trim(context);
        }
    }

    /**
     * The push service delivering a custom message of the app's server to this device: broadcast to
     * the app as MESSAGE_RECEIVED with its title, text and extras, under a notification id of its
     * own (the service numbers each message). Only a test's own call, playing the server, sends one.
     */
    public static int deliverMessage(Context context, String title, String alert, String extras) {
        int id = lastMessageId.incrementAndGet();
        context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, id)
                .putExtra(EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(EXTRA_ALERT, alert)
                .putExtra(EXTRA_EXTRA, extras));
        return id;
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        long delay = Math.max(0L, notification.getBroadcastTime() - System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                post(appContext, notification);
            }
        }, delay);
    }

    private static void post(Context context, JPushLocalNotification local) {
        int id = (int) local.getNotificationId();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, id)
                .putExtra(EXTRA_NOTIFICATION_TITLE, local.getTitle())
                .putExtra(EXTRA_ALERT, local.getContent())
                .putExtra(EXTRA_EXTRA, local.getExtras());
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;
        Notification notification = builder.setSmallIcon(icon)
                .setContentTitle(local.getTitle())
                .setContentText(local.getContent())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
        manager.notify(id, notification);
        if (debugMode) {
            Log.d(TAG, "local notification " + id + " shown: " + local.getTitle());
        }
        synchronized (shownIds) {
            shownIds.remove(id);
            shownIds.addLast(id);
            trim(context);
        }
    }

    private static void trim(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        while (shownIds.size() > Math.max(0, latestNotificationNumber)) {
            int oldest = shownIds.removeFirst();
            if (manager != null) {
                manager.cancel(oldest);
            }
        }
    }
}
