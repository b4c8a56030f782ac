package com.sellarel.cloud.base.util;

import android.content.pm.PackageManager;

import com.sellarel.CloudApplication;

/**
 * What the phone offers the measuring devices: whether it has Bluetooth Low Energy. Without it,
 * the BLE meters are opened as their classic-Bluetooth models (MeasureServiceManager,
 * DeviceWrapper).
 */
public class PermissionHelper {

	public static boolean isBluetoothLeSupported() {
		return CloudApplication.getInstance().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
}
