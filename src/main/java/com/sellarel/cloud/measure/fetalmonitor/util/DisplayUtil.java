/*
 * Converts density-independent pixels to device pixels using the application's display density,
 * rounded to the nearest pixel.
 */
package com.sellarel.cloud.measure.fetalmonitor.util;

import android.content.Context;

import com.sellarel.CloudApplication;

public class DisplayUtil {

	/**
	 * This is read once at class load, so CloudApplication.getInstance() must already be set when
	 * DisplayUtil is first used.
	 */
	private static Context appContext = CloudApplication.getInstance();

	public static int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds the value: 3 dp at density 1.5 is 4.5 + 0.5, which
		// gives 5 px.
		return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
	}
	
}
