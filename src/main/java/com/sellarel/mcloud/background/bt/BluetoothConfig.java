package com.sellarel.mcloud.background.bt;

import android.os.Build;

/**
 * How the classic-Bluetooth link connects on this phone: socket kind, the delay before a
 * connect after the last socket closed, and whether to bond first.
 */
public class BluetoothConfig {

	/** Insecure RFCOMM socket to the service record. */
	public static boolean mbUnsafeMode = true;

	/** Fixed RFCOMM channel 6, insecure. */
	public static boolean mbUseFixedUnsecureChannel = false;

	/** Fixed RFCOMM channel 6, secure. */
	public static boolean mbUseFixedSecureChannel = false;

	private static long connectDelay = 0;

	private static boolean autoBind = false;

	private static long lastDisconnectTS = 0;

	/** Picks the connect rules for this phone; rules null keeps the defaults. */
	public static void initRules(String rules) {
		// Phones before 2.3.3 have no insecure RFCOMM socket.
		mbUnsafeMode = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD;
		if (rules != null && rules.contains("bind")) {
			autoBind = true;
		}
	}

	public static long getConnectDelay() {
		return connectDelay;
	}

	public static void setDisconnected() {
		lastDisconnectTS = System.currentTimeMillis();
	}

	public static boolean autoBind() {
		return autoBind;
	}

	public static boolean needRestartBluetooth() {
		return false;
	}

	/** Asks the user to turn Bluetooth on instead of turning it on silently. */
	public static boolean useActivity() {
		return false;
	}
}
