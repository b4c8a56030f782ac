/*
 * Holds a millisecond value and renders it as text through TimeUtil.formatDuration.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;

public class EcgTimeLabel {

	private long timeMillis;

	EcgTimeLabel(long time) {
		timeMillis = time;
	}

	public String toTimeString() {
		return TimeUtil.formatDuration(timeMillis);
	}
}
