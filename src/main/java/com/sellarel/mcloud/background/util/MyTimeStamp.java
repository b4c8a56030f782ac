package com.sellarel.mcloud.background.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A recorder's time code counts from the record's start: 30-second blocks in the high 16 bits,
 * the second within the block in the next byte, 4-ms steps in the low byte; "gap" is milliseconds
 * from the record's start.
 */
public class MyTimeStamp {

	public static long getGapByTimeStamp(int timeStamp) {
		return ((timeStamp >> 16) & 0xFFFF) * 30000L + ((timeStamp >> 8) & 0xFF) * 1000L + (timeStamp & 0xFF) * 4L;
	}

	public static int getTimeStampByGap(long gap) {
		return (int) ((gap / 30000 & 0xFFFF) << 16 | (gap % 30000 / 1000 & 0xFF) << 8 | (gap % 1000 / 4 & 0xFF));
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
