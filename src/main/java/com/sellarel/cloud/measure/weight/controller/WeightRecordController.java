/*
 * Manages the current account's weight records on top of a WeightCache model. It builds the list
 * fragment, packs pending additions and deletions into the sync task, and builds monthly
 * statistics for the list. refreshStatistics clears the model's group and child lists and refills
 * them in step, one MeasureStatistical and one month of records per month from newest to oldest,
 * then calls notifyChanged. deleteRecord marks or removes a record, rebuilds those statistics and
 * fires refresh events.
 */
package com.sellarel.cloud.measure.weight.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.weight.WeightListFragment;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 体重控制器
 */
public class WeightRecordController extends CacheController<WeightEntity, RangeValue, WeightCache> {

	protected WeightCache newWeightCache() {
		return new WeightCache();
	}

	/**
	 * The account is fixed at construction, and deleteRecord attaches it to the record it removes.
	 */
	public WeightRecordController() {
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected Fragment createFragment(int fragmentType) {

		// 4097: 列表页
		if (fragmentType == 4097) {
			// Fragment type 4097 gets a list fragment wired back to this controller; every other
			// type falls through to the superclass.
			WeightListFragment fragtment = new WeightListFragment();
			fragtment.setController(this);
			return fragtment;
		} else {
			return super.createFragment(fragmentType);
		}

	}

	protected RangeValue createTimeItem(WeightEntity t) {
		// Paging items are keyed by the record's measure time; createPagingItem relies on this
		// method.
		return new RangeValue(t.getMeasureTime().longValue());
	}

	@Override
	protected ListRequestTask<WeightEntity> createRequestTask(Object... params) {
		// params needs at least two entries, and params[1] must be an Integer or null. params[0]
		// is not read here.
		Integer gegua_drug = params[1] != null ? ((Integer) params[1]) : null;

		Account account = AccountProxy.getInstance().getCurrentAccount();
		// With no current account, a null token goes into the task.
		String accessToken = account != null ? account.getAccessToken() : null;

		// 1001: 新增的数据，1201: 删除的数据
		String add_json = getModel().getSourcePacked(1001);
		String delete_json = getModel().getSourcePacked(1201);

		FrameworkLog.logDebug("WeightModule", "add json:" + add_json + ",delete json:" + delete_json);

		// The task is built for the "weight" data type and carries the packed additions and
		// deletions from the model.
		return new SynchronizationCacheTask<WeightEntity>(null, accessToken, this, "weight", add_json, delete_json, null, null, gegua_drug);
	}

	@Override
	protected PagingItem createPagingItem(BasePagingContent t) {
		return createTimeItem((WeightEntity) t);
	}

	@Override
	protected WeightCache createModel() {
		return newWeightCache();
	}

	/**
	 * 按月统计的分组数据
	 * 
	 * @return
	 */
	public List<MeasureStatistical> getGroupData() {
		return getModel().getGroupData();
	}

	/**
	 * 按月分组的测量记录
	 * 
	 * @return
	 */
	public List<List<WeightEntity>> getChildData() {
		return getModel().getChildData();
	}

	/**
	 * 根据uid查找条目
	 * 
	 * @param measureUid
	 * @return
	 */
	public WeightEntity readEntity(String measureUid) {
		return getModel().read(measureUid);
	}

	/**
	 * 刷新统计数据。
	 * 
	 */
	public void refreshStatistics(long curMeasureTimeInMiles) {
		// Both lists are cleared first, so the early returns below leave them empty and still
		// notify listeners.
		getModel().clearChildData();
		getModel().clearGroupData();

		Calendar nowCal = Calendar.getInstance();
		Calendar measureCal = Calendar.getInstance();

		measureCal.setTimeInMillis(curMeasureTimeInMiles);
		int measureYear = measureCal.get(Calendar.YEAR);
		int measureMonth = measureCal.get(Calendar.MONTH) + 1;

		// This is null only when no first measure time is stored.
		Integer beginMonth = getStartMonth(curMeasureTimeInMiles);
		if (beginMonth == null) {
			notifyChanged();
			return;
		}

		List<HashMap<String, String>> list = loadStatByYear(measureYear);

		if (list == null || list.size() <= 0) {
			notifyChanged();
			return;
		}

		// For example, with the first record in March 2023, a measure time in August 2023 and the
		// clock in 2024, endMonth is 12 and the loop covers months 12 down to 3. In 2023 it would
		// cover 8 down to 3.
		int endMonth = nowCal.get(Calendar.YEAR) > measureYear ? 12 : measureMonth;

		// The loop counts down, so the newest month comes first. Group entry n and child entry n
		// always refer to the same month.
		for (int curMonth = endMonth; curMonth >= beginMonth; curMonth--) {
			addMonthStatistic(list, measureYear, curMonth);
			addMonthlyChildData(curMonth, measureYear);
		}

		notifyChanged();
	}

	public List<HashMap<String, String>> loadStatByYear(Integer year) {
		return getModel().readStatListByYear(year);
	}

	private Integer getStartMonth(long curMeasureTimeInMiles) {
		Calendar measureCal = Calendar.getInstance();
		measureCal.setTimeInMillis(curMeasureTimeInMiles);
		Calendar calendar = Calendar.getInstance();

		if (getFirstMeasureTime() == null)
			return null;

		// 首次测量时间以秒为单位
		calendar.setTimeInMillis(getFirstMeasureTime() * 1000L);

		// In the first record's year the list starts at that record's month; for any other year it
		// starts at January.
		if (calendar.get(Calendar.YEAR) == measureCal.get(Calendar.YEAR)) {
			return calendar.get(Calendar.MONTH) + 1;
		}

		return 1;
	}

	public Long getFirstMeasureTime() {
		return getModel().readFirstMeasureTime();
	}

	/**
	 * 按条件添加一项统计数据。
	 * 
	 * @param list
	 * @param curYear
	 * @param curMonth
	 */
	private void addMonthStatistic(List<HashMap<String, String>> list, int curYear, int curMonth) {

		MeasureStatistical measureStatistical = new MeasureStatistical();
		measureStatistical.setMeasureMonth(DateUtils.toMonthString(curMonth));
		// The month key has no padding, for example "2023-3".
		measureStatistical.setMeasureMonthStart(DateUtils.getMonthStart(curYear + "-" + curMonth));
		measureStatistical.setMeasureMonthEnd(DateUtils.getMonthEnd(curYear + "-" + curMonth));

		// i counts down, but get(size-1-i) reads the rows from first to last, so the last row
		// matching the month wins. If no row matches, the counts stay unset.
		for (int i = list.size() - 1; i >= 0; i--) {
			HashMap<String, String> map = list.get(list.size() - 1 - i);
			// Integer.valueOf accepts keys such as "03" as 3, and throws on non-numeric text.
			int month = Integer.valueOf(map.get("month"));
			if (month != curMonth) {
				continue;
			}
			measureStatistical.setMeasureSumTimes(list.get(list.size() - 1 - i).get("all_count"));
			measureStatistical.setMeasureExceptionTimes(list.get(list.size() - 1 - i).get("exception_count"));
		}

		getModel().addGroupDataItem(measureStatistical);
	}

	private void addMonthlyChildData(int month, int year) {
		List<WeightEntity> monthlyChildData = new ArrayList<WeightEntity>();
		monthlyChildData = getMonthlyData(year, month);
		// A list is added even for a month with no records, which keeps the child list aligned
		// with the group list.
		getModel().addChildDataItem(monthlyChildData);
	}

	public List<WeightEntity> getMonthlyData(Integer year, Integer month) {
		return getModel().readMonthlyAllData(year, month);
	}

	/**
	 * 删除体重计实例
	 * 
	 * @param currentWeightEntity
	 */
	public void deleteRecord(WeightEntity currentWeightEntity, long curMeasureTimeInMiles, OnCompleteListener task) {
		// A null record returns without calling task.
		if (currentWeightEntity == null)
			return;

		// 进行删除操作，
		// 已同步的数据标记为删除，未同步的数据直接删除

		currentWeightEntity.setBelongAccount(getAccount());
		// A record with a server record ID is marked 1201 and flushed so the next
		// createRequestTask packs it as a deletion. A record without one is deleted locally.
		if (currentWeightEntity.getRecordID() != null) {
			currentWeightEntity.setStateFlag(1);
			currentWeightEntity.setActionFlag(1201);
			currentWeightEntity.invalidate();
			getModel().flush(currentWeightEntity);
		} else {
			getModel().delete(currentWeightEntity);
		}

		// 从本地缓存中移除数据，重新生成缓存，fire cache status refresh and notify
		// data change

		getModel().remove(currentWeightEntity);
		// The statistics are rebuilt for the given month after the cache has dropped the record.
		refreshStatistics(curMeasureTimeInMiles);

		// These events fire only after the model and statistics are updated.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", currentWeightEntity.getMeasureTime(), currentWeightEntity);
		// 从日志中抹除
		PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", currentWeightEntity.getId().intValue(), 9);

		if (task != null) {
			// The listener gets 11403 only once every step above has finished.
			task.onComplete(11403, null);
		}
	}
}
