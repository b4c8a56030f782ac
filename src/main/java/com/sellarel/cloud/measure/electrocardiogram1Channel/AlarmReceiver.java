/*
 * Each broadcast can re-arm a repeating 30-second wakeup alarm and reconnect the saved ECG device.
 * When the ECG monitor has no device address, the receiver opens the address stored in the
 * "ecg_device" preferences, launches the single-lead measure screen and re-arms the alarm. The
 * alarm's intent names only this receiver class and carries no action, so each firing runs
 * onReceive again with a null action. Only the reopen branch re-arms on those firings, which makes
 * this a periodic reconnect check while no device is open.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Static so the latest PendingIntent outlives the receiver instance, because Android creates a
	 * new receiver object for each broadcast.
	 */
	static PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e("ReopenReceiver", "AlarmReceiver come on..."+action);
		// Alarm firings arrive without an action, so only broadcasts that carry an action re-arm
		// the alarm here.
		if (action != null) {
			registerAlarm(context);
		}
		// A null address means no device is open; any non-null address skips reopening entirely.
		if ( null == EcgMonitor.getInstance().getDeviceAddr() ) {
			if (openSavedDevice(context)) {
				MeasureActivity.start(
						context,
						MeasureFactory.getModuleByType(
								DeviceType2.DCG1).getMeasureFragmentProxy());
				registerAlarm(context);
			}
		}
	}

	private boolean openSavedDevice(Context context) {
		SharedPreferences sharedPreferences = context
				.getApplicationContext().getSharedPreferences("ecg_device",
						Activity.MODE_PRIVATE);
		String addr = sharedPreferences.getString("devAddr", ":");
		Log.e("ReopenReceiver", "AlarmReceiver opendevice ..."+addr);
		// The default ":" is one character long, so a missing key fails here the same way as any
		// stored value under five characters.
		if (addr.length() < 5)
			return false;
		EcgMonitor em = EcgMonitor.getInstance();
		em.openDevice(addr, context);
		em.setWaveDisabled(true);
		EcgMonitor.setMonitoring(true);
		return true;
	}

	private void registerAlarm(Context context) {
		Log.e("ReopenReceiver", "AlarmReceiver registered + ..." );
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 0, the same component intent and FLAG_UPDATE_CURRENT yield one shared
		// PendingIntent, so the cancel below replaces the alarm instead of stacking a second one.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first firing is 30000 ms (30 s) from now, and the same 30000 ms is used as the
		// repeat interval.
		long now = System.currentTimeMillis() + 30000;
		alarmMgr.cancel(alarmIntent);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, now, 30000, alarmIntent);

		Log.e("ReopenReceiver", "AlarmReceiver registered - ..." );
	}

}
