/*
 * Holds the last link's target and its connect timestamps in static fields that other code sets.
 * save writes them all on one info log line.
 */
package com.sellarel.mcloud.background.test;

import android.util.Log;

/**
 * Connection timings of the last classic-Bluetooth link, logged on failure.
 */
public class Performance {

	public static String to;

	public static long tsConnectStart;

	public static long tsConnectSucceed;

	public static long tsConnectedFailed;

	public static long tsQueryFailed;

	public static void save() {
		Log.i("Performance", "to=" + to + " start=" + tsConnectStart + " ok=" + tsConnectSucceed
				+ " failed=" + tsConnectedFailed + " queryFailed=" + tsQueryFailed);
	}
}
