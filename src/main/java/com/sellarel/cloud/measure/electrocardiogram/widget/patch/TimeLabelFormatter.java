package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import java.util.Locale;

/** Axis labels for a time offset: hours and minutes, e.g. 4320 s gives "1:12". */
public class TimeLabelFormatter {

	public static String format(int seconds) {
		return String.format(Locale.US, "%d:%02d", seconds / 3600, seconds / 60 % 60);
	}
}
