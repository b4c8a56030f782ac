package com.sellarel.cloud.measure.bloodsugar.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * What the blood-glucose table, monthly trend and curve read from the current account's records:
 * the first record's time, one month's readings by meal period, and the counts of a month.
 */
public class BloodSugarModel extends BaseCacheController<BloodSugar, BloodSugarCache> {

	public BloodSugarModel() {
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected BloodSugarCache createModel() {
		return new BloodSugarCache();
	}

	/** The time (seconds) of the first record, or null without records. */
	public Long getFirstMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	/** Where the table starts: the time (seconds) of the first record, or null. */
	public Long getStartTime() {
		return getFirstMeasureTime();
	}

	/** The readings of each day of the month of the time (milliseconds), by meal period. */
	public List<Map<String, String>> getMonthData(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		return getCache().readMonthDataForEachState(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/** The readings of one meal period in a month (1-12). */
	public List<BloodSugar> queryByPeriod(Integer year, Integer month, Integer period) {
		return getCache().readMonthlyLimitData(year, month, period);
	}

	/** How many readings of a meal period the month (1-12) has. */
	public int getStateCount(int year, int month, int state) {
		return getCache().readMonthMeasureStateCounts(year, month, state);
	}

	/** How many readings the month (1-12) has. */
	public int getMonthCount(int year, int month) {
		return getCache().readMonthMeasureCounts(year, month);
	}
}
