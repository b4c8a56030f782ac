/*
 * Reconnects the saved ECG device whenever this receiver gets any broadcast, if the monitor
 * currently has no address. It then starts the single-lead measure screen with that address.
 * Entry, exit, success and rejection are written to LogFile so the reconnect path can be traced.
 * Unlike AlarmReceiver, it also pushes the saved devId into the monitor and schedules no alarm.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;
import com.sellarel.mcloud.background.util.LogFile;

public class BTReceiver extends  BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ReopenReceiver", "BTReceiver come on..." );
		LogFile.write("EVENT: BTReceiver INTENT +");
		if ( null == EcgMonitor.getInstance().getDeviceAddr() ) {
			if (openSavedDevice(context)) {
				MeasureActivity.start(
						context,
						MeasureFactory.getModuleByType(
								DeviceType2.DCG1).getMeasureFragmentProxy(),
						deviceAddress);
			}
		}
		LogFile.write("EVENT: BTReceiver INTENT -");
	}
	
	/**
	 * Set only by a successful openSavedDevice and read straight after it in onReceive; it stays
	 * null until the first successful reopen.
	 */
	private String deviceAddress;
	private boolean openSavedDevice(Context context) {
		SharedPreferences sharedPreferences = context
				.getApplicationContext().getSharedPreferences("ecg_device",
						Activity.MODE_PRIVATE);
		// The default "XX" is two characters, so a missing address fails the length check below. A
		// missing devId falls back to "000002".
		String addr = sharedPreferences.getString("devAddr", "XX");
		String devId = sharedPreferences.getString("devId", "000002");
		Log.e("ReopenReceiver", "AlarmReceiver opendevice ..."+addr);
		LogFile.write("EVENT: BTReceiver opendevice ..., addr = "+addr);
		// Any address under five characters is rejected before the monitor is touched, and the
		// rejection is logged.
		if (addr.length() < 5){
			LogFile.write("ERROR: BTReceiver opendevice ..., addr too short, is invalid");
			return false;
		}
		deviceAddress = addr;
		EcgMonitor em = EcgMonitor.getInstance();
		em.openDevice(addr, context);
		// setDeviceAddress is given the stored devId, not the Bluetooth address that was passed to
		// openDevice.
		em.setDeviceAddress(devId);
		em.setWaveDisabled(true);
		EcgMonitor.setMonitoring(true);
		LogFile.write("EVENT: BTReceiver opendevice ... OK");
		return true;
	}	
	
}
