package com.sellarel.mcloud.background.util;

import android.util.Log;

/**
 * Trace log of the single-lead ECG records.
 */
public class LogFile {

	private static final String TAG = "LogFile";

	public static void write(String line) {
		Log.i(TAG, MyTimeStamp.getTimeString(System.currentTimeMillis()) + " " + line);
	}

	public static void writeLog(String line) {
		write(line);
	}
}
