package com.sellarel.cloud.datacenter.statistics;

import com.sellarel.cloud.base.other.TemporaryData;

/**
 * Notes how many days the statistics being shared cover, next to the other share data in
 * TemporaryData ("share_type", "measure_type").
 */
public class StatisticsRecorder {

	public static void record(int days) {
		TemporaryData.save("statistics_days", days);
	}
}
