package com.sellarel.mcloud.background.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device time stamps count seconds since 2000-01-01 00:00 (local time); "gap" is milliseconds
 * since the epoch.
 */
public class MyTimeStamp {

	private static final long BASE = new java.util.GregorianCalendar(2000, 0, 1).getTimeInMillis();

	public static long getGapByTimeStamp(int timeStamp) {
		return BASE + (timeStamp & 0xffffffffL) * 1000L;
	}

	public static int getTimeStampByGap(long gap) {
		return (int) ((gap - BASE) / 1000L);
	}

	public static String getTimeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	public static String getTimeString2(long millis) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
	}

	public static String getTimeStringShort(long millis) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
