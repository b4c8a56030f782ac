/*
 * Static helpers that report whether the network location provider is on and open the system
 * location settings.
 */
package com.sellarel.cloud.measure.erouter.config;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {

	/**
	 * Returns false for a null context or a missing LocationManager. Only the network provider is
	 * checked, so a GPS-only setting reads as off.
	 */
	public static boolean isLocationEnabled(Context context) {
		if (context != null) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				return locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
		}
		return false;
	}

	public static void openLocationSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
