package com.sellarel.cloud.base.util;

import android.os.Build;

/** Checks of the Android version the app runs on. */
public class VersionHelper {

	/** API level 11 (Honeycomb) or later. */
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
