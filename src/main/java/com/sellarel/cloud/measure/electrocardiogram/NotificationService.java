/*
 * Keeps the process in the foreground while ECG monitoring runs. Each onStartCommand posts an
 * ongoing notification with id 1 through startForeground. onDestroy removes it. Tapping the
 * notification launches SplashScreenActivity. Binding throws, so the service can only be started
 * and stopped.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.mchat.R;

public class NotificationService extends Service {

	private NotificationManager notificationManager;
	private Intent intent;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showForegroundNotification() {

		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// The intent carries the launcher's action, category and NEW_TASK flag, so a tap opens the
		// app the same way the home screen does.
		intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, SplashScreenActivity.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 before creating
		// this one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification;

		final Notification.Builder builder = new Notification.Builder(this);

		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("心电").setContentText("心电监测中")
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setAutoCancel(true)
				.setOngoing(true);

		// Notification.Builder.build() exists only from API 16; older devices fall back to
		// getNotification().
		if (Build.VERSION.SDK_INT < 16) {
			notification = builder.getNotification();
		} else {
			notification = builder.build();
		}

		notification.number = 1;

		// Id 1 must match the id passed to cancel in hideForegroundNotification.
		startForeground(1, notification);
	}

	private void hideForegroundNotification() {
		stopForeground(true);
		// notificationManager is assigned only in showForegroundNotification, so this needs
		// onStartCommand to have run at least once.
		notificationManager.cancel(1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showForegroundNotification();
		// For current targets, Service's default return is START_STICKY, so the system may
		// recreate the service after killing it and call onStartCommand again with a null intent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		hideForegroundNotification();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
