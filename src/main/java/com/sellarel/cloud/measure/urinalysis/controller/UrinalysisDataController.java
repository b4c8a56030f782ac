/*
 * Syncs urinalysis records between the local cache and the server and prepares month-grouped
 * history data for display. The sync task gets its create and delete URL formats from the cache
 * under keys 1001 and 1201, the same action flags set when records are created or deleted. For
 * each server response, markUploaded copies the server record ID onto the local record with the
 * same measure UID and sets state 2, action 1000. refreshStatistics rebuilds two parallel lists,
 * one of monthly totals and one of that month's records, from the chosen month back to the first
 * measured month. deleteMeasure then rebuilds them after a removal.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.urinalysis.UrinalysisHistoryFragment;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rule.RuleManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class UrinalysisDataController extends CacheController<Urinalysis, RangeValue, UrinalysisCache> {

	@Override
	protected UrinalysisCache createModel() {
		return newUrinalysisCache();
	}

	protected UrinalysisCache newUrinalysisCache() {
		return new UrinalysisCache();
	}

	@Override
	protected Fragment createFragment(int typeId) {
		super.createFragment(typeId);
		switch (typeId) {
		// Type 4097 returns the history fragment bound to this controller. Any other type falls
		// back to the base fragment.
		case 4097:
			UrinalysisHistoryFragment historyFragment = new UrinalysisHistoryFragment();
			historyFragment.setController(this);
			return historyFragment;
		default:
			return super.createFragment(typeId);
		}
	}

	@Override
	protected PagingItem createPagingItem(BasePagingContent object) {
		Urinalysis f = (Urinalysis) object;
		return createRangeValue(f);
	}

	/**
	 * Paging ranges are keyed by the record's measure time.
	 */
	protected RangeValue createRangeValue(Urinalysis f) {
		return new RangeValue(f.getMeasureTime());
	}

	@Override
	protected Urinalysis mergeWithExisting(Urinalysis object) {
		Urinalysis f = object;
		return markUploaded(f);
	}

	@Override
	protected ListRequestTask<Urinalysis> createRequestTask(Object... params) {
		// params must hold at least two elements, and params[1] must be an Integer or null. Null
		// means no begin value is sent.
		Integer begin = (params[1] != null) ? (Integer) params[1] : null;
		Account account = AccountProxy.getInstance().getCurrentAccount();
		String accessToken = account != null ? account.getAccessToken() : null;

		String createMeasureDataURLFormat = getModel().getSourcePacked(1001);
		String deleteMeasureDateURLFormat = getModel().getSourcePacked(1201);
		return new SynchronizationCacheTask<>(null, accessToken, this, "ua",
				createMeasureDataURLFormat, deleteMeasureDateURLFormat, null, 0, begin);
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		// The whole cache is cleared on an account switch, so records of the previous account are
		// not shown.
		clearCache();
	}

	/**************************************************** 页面渲染数据提供 *****************************************************/

	/**
	 * 获取月数据的月度统计列表
	 * 
	 */
	public List<MeasureStatistical> getGroupData() {
		return getModel().getGroupData();
	}

	/**
	 * 获取月数据的分页数据集合
	 * 
	 */
	public List<List<Urinalysis>> getChildData() {
		return getModel().getChildData();
	}

	/*
	 * 刷新月统计数据
	 */
	public void refreshStatistics(long time) {
		// Group and child lists are cleared together and filled in the same loop, so entry i of
		// the group list describes the records at entry i of the child list.
		getModel().clearChildData();
		getModel().clearGroupData();
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		Integer startmonth = findStartMonth(time);
		if (startmonth != null) {
			List<HashMap<String, String>> statMap = getStatListByYear(year);
			// add月统计和月数据
			if (statMap != null && statMap.size() > 0) {
				// For a past year the months start at December, otherwise at the month of time.
				// Example: time in March of a past year, first measurement in May of that year:
				// months 12 down to 5 are added. In the current year with time in March, only 3
				// down to 1 are added, or nothing if the first measurement came later.
				if (now.get(Calendar.YEAR) > year) {
					month = 12;
				}
				while (month >= startmonth) {
					addMonthlyStatistic(statMap, year, month);
					loadMonthData(month, year);
					month--;
				}
			}
		}
		notifyChanged();
	}

	/**
	 * The first measure time is in seconds, hence the multiply by 1000. If it falls in the same
	 * year as time, its month is returned, otherwise 1. Null means no records, and
	 * refreshStatistics then leaves both lists empty but still notifies.
	 */
	private Integer findStartMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Calendar c = Calendar.getInstance();
		if (getFirstMeasureTime() == null)
			return null;
		c.setTimeInMillis(getFirstMeasureTime() * 1000L);
		if (c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
			return c.get(Calendar.MONTH) + 1;
		} else {
			return 1;
		}
	}

	/*
	 * 添加月统计
	 */
	private void addMonthlyStatistic(List<HashMap<String, String>> statMap, int year, int month) {
		MeasureStatistical statistical = new MeasureStatistical();
		statistical.setMeasureMonth(DateUtils.formatMonth(month));
		// The month string is built without zero padding, for example "2023-3".
		statistical.setMeasureMonthStart(DateUtils.monthStartOf(year + "-" + month));
		statistical.setMeasureMonthEnd(DateUtils.monthEndOf(year + "-" + month));
		// The index statMap.size() - 1 - i walks the list front to back. If several entries match
		// the month, the last one's counts win. With no match the counts stay unset.
		for (int i = statMap.size() - 1; i >= 0; i--) {
			if (Integer.valueOf(statMap.get(statMap.size() - 1 - i).get("month")) == month) {
				statistical.setMeasureSumTimes(statMap.get(statMap.size() - 1 - i).get("all_count"));
				statistical.setMeasureExceptionTimes(statMap.get(statMap.size() - 1 - i).get("exception_count"));
			}
		}
		getModel().addGroupDataItem(statistical);
	}

	/*
	 * 装载月数据
	 */
	private void loadMonthData(int month, int year) {
		List<Urinalysis> sigleMonthlist = new ArrayList<Urinalysis>();
		sigleMonthlist = getMonthlyData(year, month);
		getModel().addChildDataItem(sigleMonthlist);
	}

	/**
	 * 获取年数据统计
	 */
	public List<HashMap<String, String>> getStatListByYear(Integer year) {
		return getModel().readStatListByYear(year);
	}

	/**
	 * 获取月数据
	 */
	public List<Urinalysis> getMonthlyData(Integer year, Integer month) {
		return getModel().readMonthlyAllData(year, month);
	}

	/**
	 * 获取记录，measureUID
	 */
	public Urinalysis getByMeasureUID(String measureUID) {
		return getModel().queryForMeasureUID(measureUID);
	}

	/**
	 * 获取最早测量数据的时间
	 */
	public Long getFirstMeasureTime() {
		return getModel().readFirstMeasureTime();
	}

	/**
	 * 标记服务器返回的reponse，为可更新序列
	 */
	protected Urinalysis markUploaded(Urinalysis response) {
		// The base merge runs first. The returned object is the local record found by the
		// response's measure UID, not the response itself, so a local record with that UID must
		// already exist. A missing or zero abnormal value is filled from the matching rule's
		// state.
		super.mergeWithExisting(response);
		String measureUID = response.getMeasureUID();
		int recordid = response.getRecordID();
		Urinalysis urinalysis = getModel().queryForMeasureUID(measureUID);
		urinalysis.setRecordID(recordid);
		// 处理异常状态
		Integer abnormal = urinalysis.getAbnormal();
		if (abnormal == null || abnormal == 0) {
			urinalysis.setAbnormal(RuleManager.getInstance().findMatchingRule(urinalysis).getState());
		}
		urinalysis.setStateFlag(2);
		urinalysis.setActionFlag(1000);
		return urinalysis;
	}

	/**
	 * 删除尿检数据
	 */
	public void deleteMeasure(Urinalysis param, long time, OnCompleteListener taskListener) {
		if (param == null)
			return;
		Urinalysis urinalysis = param;
		urinalysis.setBelongAccount(getAccount());
		// 明确标记已经上传记录的删除操作。
		if (urinalysis.getRecordID() != null) {
			urinalysis.setStateFlag(1);
			urinalysis.setActionFlag(1201);
			urinalysis.invalidate();
			// 首先标记为删除，等待同步后再最终删除。
			getModel().flush(urinalysis);
		} else {
			// 直接删除。
			getModel().delete(urinalysis);
		}
		// The record is dropped from the in-memory model on both paths before statistics are
		// rebuilt for the month in time.
		getModel().remove(param);
		refreshStatistics(time);
		// 通知日志页面更新。
		PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", param.getId().intValue(),
				13);
		// 通知首页更新。
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, param);
		if (taskListener != null)
			taskListener.onComplete(11403, null);

	}
}
