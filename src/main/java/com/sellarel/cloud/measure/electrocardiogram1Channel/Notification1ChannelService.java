/*
 * Keeps the app in the foreground with an ongoing "心电监测中" notification while the service is
 * started; tapping it opens SplashScreenActivity. Every onStartCommand rebuilds and reposts the
 * notification under id 18, and onDestroy cancels that same id. Binding is not supported.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.mchat.R;

public class Notification1ChannelService extends Service
{

    /**
     * Assigned only in startForegroundNotification, so cancelNotification depends on
     * onStartCommand having run at least once before onDestroy.
     */
    private NotificationManager notificationManager;
    private Intent notificationIntent;

    @TargetApi (11)
    private void startForegroundNotification ()
    {
        notificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
        notificationIntent = new Intent (Intent.ACTION_MAIN);
        notificationIntent.setClass (this, SplashScreenActivity.class);
        notificationIntent.setAction (Intent.ACTION_MAIN);
        // The launcher action and category with NEW_TASK make a tap behave like opening the app
        // from the home screen. NEW_TASK is required when an activity is started from a
        // non-activity context.
        notificationIntent.addCategory (Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code, so
        // each start gets a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity (this, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder (this);
        builder.setSmallIcon (R.drawable.ic_launcher).setContentTitle ("单导心电").setContentText ("心电监测中")
                .setWhen (System.currentTimeMillis ()).setContentIntent (pendingIntent).setAutoCancel (true)
                .setOngoing (true);
        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            notification = builder.getNotification ();
        }
        else
        {// API 16(4.1)及以上才有这个方法
            notification = builder.build ();
        }
        notification.number = 1;// 消息的数目
        // Id 18 must match the id cancelled in cancelNotification.
        startForeground (18, notification);
    }

    private void cancelNotification ()
    {
        notificationManager.cancel (18);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        startForegroundNotification ();
        return super.onStartCommand (intent, flags, startId);
    }

    @Override
    public void onDestroy ()
    {
        cancelNotification ();
        super.onDestroy ();
    }

    @Override
    public IBinder onBind (Intent intent)
    {
        // Calling bindService on this service throws, so it can only be used through startService.
        throw new UnsupportedOperationException ("Not yet implemented");
    }

}
