package com.sellarel.cloud.datacenter.statistics;

import java.util.HashMap;
import java.util.List;

/**
 * A record cache that sums up a time window (end time and length, in seconds) for the statistics
 * pages: the count of records per abnormal level, and the highest and lowest record.
 */
public interface EntitySource<T> {

	/** Rows of "abnormal" (the level) and "count" (the records at that level). */
	List<HashMap<String, String>> readStatistical(long end, long span, int type);

	T queryMax(long end, long span);

	T queryMin(long end, long span);
}
