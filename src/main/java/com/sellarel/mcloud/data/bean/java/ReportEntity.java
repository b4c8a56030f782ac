package com.sellarel.mcloud.data.bean.java;

import java.io.Serializable;

/**
 * What a share page of a history, trend or statistics view describes: the record shared
 * (measureUID), the month shown (yyyyMM), the window (recentDay days back from shareDate, in
 * seconds, starting on startShareYYYYMMDD), the statistics period (1 week, 2 month), and the
 * counts of records and abnormal ones in the window and in the month.
 */
public class ReportEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String measureUID;

	public String curYearMonth;

	public int recentDay;

	public long shareDate;

	public String startShareYYYYMMDD;

	public int period;

	public int totalCounts;

	public int abnormalCounts;

	public int monthTotalCounts;

	public int monthAbnormalCounts;

	/** The item (e.g. a urine test's PRO) or level that a trend or statistics share is about. */
	public String activityValue;
}
