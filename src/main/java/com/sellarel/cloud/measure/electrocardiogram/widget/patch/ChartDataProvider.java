package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

/**
 * Feeds a SingleChannelChart: the values of a range of minutes or seconds, and hears which
 * entry sits under the chart's center line.
 */
public interface ChartDataProvider {

	enum ChartDataType {
		TYPE_MINUTE, TYPE_SECOND
	}

	/** The values of entries start..end of the type; null when there is none (yet). */
	float[] getChartData(int start, int end, ChartDataType type);

	/** The entry under the center line changed: its time in seconds and its value. */
	void onSelectionChanged(int position, float value);
}
