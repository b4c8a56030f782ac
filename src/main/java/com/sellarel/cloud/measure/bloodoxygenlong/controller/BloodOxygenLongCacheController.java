package com.sellarel.cloud.measure.bloodoxygenlong.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The long blood-oxygen monitorings of the account: the sync as "oxyl", the month groups of the
 * history (statistics and records of each month of a year) and deleting.
 */
public class BloodOxygenLongCacheController extends CacheController<BloodOxygenLong, RangeValue, BloodOxygenLongCache> {

	/** Binds the controller to its module. */
	public void attachModule(ModuleController<?> module) {
		setModule(module);
	}

	@Override
	protected BloodOxygenLongCache createModel() {
		return new BloodOxygenLongCache();
	}

	/** params holds at least two entries; params[1], if not null, is the Integer sync kind. */
	@Override
	protected ListRequestTask<BloodOxygenLong> createRequestTask(Object... params) {
		Integer kind = params[1] != null ? (Integer) params[1] : null;
		Account account = AccountProxy.getInstance().getCurrentAccount();
		String accessToken = account != null ? account.getAccessToken() : null;
		// 1001: new records, 1201: deleted ones
		String added = getModel().getSourcePacked(1001);
		String deleted = getModel().getSourcePacked(1201);
		return new SynchronizationCacheTask<BloodOxygenLong>(null, accessToken, this, "oxyl", added, deleted, null, null, kind);
	}

	@Override
	protected PagingItem createPagingItem(BasePagingContent content) {
		return new RangeValue(((BloodOxygenLong) content).getMeasureTime());
	}

	/** The time (seconds) of the first record, or null without records. */
	public Long getEarliestMeasureTime() {
		return getModel().readFirstMeasureTime();
	}

	/** The month statistics of the history, newest month first. */
	public List<MeasureStatistical> getStatisticalList() {
		return getModel().getGroupData();
	}

	/** The records of each month of getStatisticalList, in the same order. */
	public List<List<BloodOxygenLong>> getRecordGroups() {
		return getModel().getChildData();
	}

	/**
	 * Fills the month groups of the year of the time (milliseconds): from its month (or December
	 * of a past year) down to the month of the first record (or January), then tells the observers.
	 */
	public void loadData(long timeInMillis) {
		BloodOxygenLongCache cache = getModel();
		cache.clearChildData();
		cache.clearGroupData();
		Calendar measureCal = Calendar.getInstance();
		measureCal.setTimeInMillis(timeInMillis);
		int year = measureCal.get(Calendar.YEAR);
		Long first = getEarliestMeasureTime();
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
			List<BloodOxygenLong> records = cache.readMonthlyAllData(year, month);
			cache.addChildDataItem(records == null ? new ArrayList<BloodOxygenLong>() : records);
		}
		notifyChanged();
	}

	/**
	 * Deletes a record: one on the server is marked deleted (1201) for the next sync, one never
	 * uploaded is removed; then the month groups of the time shown are rebuilt and the listener
	 * hears 11403.
	 */
	public void deleteRecord(BloodOxygenLong record, long timeInMillis, OnCompleteListener listener) {
		if (record == null) {
			return;
		}
		BloodOxygenLongCache cache = getModel();
		record.setBelongAccount(getAccount());
		if (record.getRecordID() != null) {
			record.setStateFlag(1);
			record.setActionFlag(1201);
			cache.flush(record);
		} else {
			cache.delete(record);
		}
		cache.remove(record);
		loadData(timeInMillis);
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", record.getMeasureTime(), record);
		synchronize(null, null, null);
		if (listener != null) {
			listener.onComplete(11403, null);
		}
	}
}
