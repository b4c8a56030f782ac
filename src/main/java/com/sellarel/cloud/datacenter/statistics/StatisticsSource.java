package com.sellarel.cloud.datacenter.statistics;

/**
 * A record cache that can name its latest value, for the data centre's entry list.
 */
public interface StatisticsSource {

	/** The latest record's value as shown in the entry, or null without records. */
	String nearVal();
}
