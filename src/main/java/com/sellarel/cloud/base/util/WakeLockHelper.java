package com.sellarel.cloud.base.util;

import android.content.Context;
import android.os.PowerManager;

import com.sellarel.CloudApplication;

/**
 * Keeps the screen on while a measuring screen shows: acquired in onStart, released when the view
 * goes. One lock for the process; a second acquire while it is held does nothing.
 */
public class WakeLockHelper {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) CloudApplication.getInstance().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					WakeLockHelper.class.getName());
			wakeLock.setReferenceCounted(false);
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public static synchronized void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
