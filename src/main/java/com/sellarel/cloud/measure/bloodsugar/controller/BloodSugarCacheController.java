package com.sellarel.cloud.measure.bloodsugar.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The blood-glucose records of the account: the sync as "bs", the month groups of the history
 * page (statistics and records of each month of a year), the pages of the trend, and deleting.
 */
public class BloodSugarCacheController extends CacheController<BloodSugar, RangeValue, BloodSugarCache> {

	protected BloodSugarCache newBloodSugarCache() {
		return new BloodSugarCache();
	}

	@Override
	protected BloodSugarCache createModel() {
		return newBloodSugarCache();
	}

	/**
	 * params holds at least two entries; params[1], if not null, is the Integer sync kind.
	 */
	@Override
	protected ListRequestTask<BloodSugar> createRequestTask(Object... params) {
		Integer kind = params[1] != null ? (Integer) params[1] : null;
		Account account = AccountProxy.getInstance().getCurrentAccount();
		String accessToken = account != null ? account.getAccessToken() : null;
		// 1001: new records, 1201: deleted ones
		String added = getModel().getSourcePacked(1001);
		String deleted = getModel().getSourcePacked(1201);
		return new SynchronizationCacheTask<BloodSugar>(null, accessToken, this, "bs", added, deleted, null, null, kind);
	}

	@Override
	protected PagingItem createPagingItem(BasePagingContent content) {
		return new RangeValue(((BloodSugar) content).getMeasureTime());
	}

	/** Syncs with the server. */
	public void requestServerData(Object first, Object second, TaskListener listener) {
		synchronize(first, second, listener);
	}

	/** Syncs the records just saved or deleted. */
	public void load(Object first, Object second, TaskListener listener) {
		synchronize(first, second, listener);
	}

	/** The month statistics of the history, newest month first. */
	public List<MeasureStatistical> getStatisticsList() {
		return getModel().getGroupData();
	}

	/** The records of each month of getStatisticsList, in the same order. */
	public List<List<BloodSugar>> getGroupedSugarList() {
		return getModel().getChildData();
	}

	/** The time (seconds) of the first record, or null without records. */
	public Long getMinMeasureTime() {
		return getModel().readFirstMeasureTime();
	}

	/**
	 * Fills the month groups of the year of the time (milliseconds): from its month (or December
	 * of a past year) down to the month of the first record (or January), then tells the observers.
	 */
	public void loadByTime(long timeInMillis) {
		BloodSugarCache cache = getModel();
		cache.clearChildData();
		cache.clearGroupData();

		Calendar measureCal = Calendar.getInstance();
		measureCal.setTimeInMillis(timeInMillis);
		int year = measureCal.get(Calendar.YEAR);
		Long first = getMinMeasureTime();
		if (first == null) {
			notifyChanged();
			return;
		}
		Calendar firstCal = Calendar.getInstance();
		firstCal.setTimeInMillis(first * 1000L);
		int beginMonth = firstCal.get(Calendar.YEAR) == year ? firstCal.get(Calendar.MONTH) + 1 : 1;
		int endMonth = Calendar.getInstance().get(Calendar.YEAR) > year ? 12 : measureCal.get(Calendar.MONTH) + 1;

		List<HashMap<String, String>> stats = cache.readStatListByYear(year);
		if (stats == null || stats.isEmpty()) {
			notifyChanged();
			return;
		}
		for (int month = endMonth; month >= beginMonth; month--) {
			MeasureStatistical statistical = new MeasureStatistical();
			statistical.setMeasureMonth(DateUtils.toMonthString(month));
			statistical.setMeasureMonthStart(DateUtils.getMonthStart(year + "-" + month));
			statistical.setMeasureMonthEnd(DateUtils.getMonthEnd(year + "-" + month));
			for (HashMap<String, String> row : stats) {
				if (Integer.valueOf(row.get("month")) == month) {
					statistical.setMeasureSumTimes(row.get("all_count"));
					statistical.setMeasureExceptionTimes(row.get("exception_count"));
				}
			}
			cache.addGroupDataItem(statistical);
			List<BloodSugar> records = cache.readMonthlyAllData(year, month);
			cache.addChildDataItem(records == null ? new ArrayList<BloodSugar>() : records);
		}
		notifyChanged();
	}

	/**
	 * Deletes a record: one on the server is marked deleted (1201) for the next sync, one never
	 * uploaded is removed; then the month groups of the time shown are rebuilt and the listener
	 * hears 11403.
	 */
	public void deleteMeasure(BloodSugar sugar, long timeInMillis, OnCompleteListener listener) {
		if (sugar == null) {
			return;
		}
		BloodSugarCache cache = getModel();
		sugar.setBelongAccount(getAccount());
		if (sugar.getRecordID() != null) {
			sugar.setStateFlag(1);
			sugar.setActionFlag(1201);
			cache.flush(sugar);
		} else {
			cache.delete(sugar);
		}
		cache.remove(sugar);
		loadByTime(timeInMillis);
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", sugar.getMeasureTime(), sugar);
		synchronize(null, null, null);
		if (listener != null) {
			listener.onComplete(11403, null);
		}
	}
}
