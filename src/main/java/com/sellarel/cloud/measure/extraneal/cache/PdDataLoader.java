/*
 * Combines the current account's per-day dialysis summaries, weight records and urine records into
 * PdBean rows keyed by measure time. readTimeline pages backwards through history using three
 * cursors in milliseconds, one per data kind. Each call moves each cursor to the measure time of
 * the last record that data kind returned. queryByTime saves the cursors, pages through
 * readTimeline until it passes the wanted range, then restores them. readMonth builds one row per
 * calendar day directly from the caches and does not touch the cursors.
 */
package com.sellarel.cloud.measure.extraneal.cache;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.cloud.measure.extraneal.bean.PdBean;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * 腹透数据提供
 */
public class PdDataLoader {

	// 上次读取数据的时间戳
	private long lastExtranealTime = Long.MAX_VALUE;

	/**
	 * Long.MAX_VALUE means no page has been read yet, so the next read starts from the newest
	 * data.
	 */
	private long lastWeightTime = Long.MAX_VALUE;

	private long lastUrinaryTime = Long.MAX_VALUE;

	// 各种检测Manager
	private ExtranealCache extranealCache;
	private WeightCache weightCache;
	private UrinaryProductionCache urinaryProductionCache;
	private BloodPressureCache bloodPressureCache;

	/**
	 * Gives year, month and day as digits with no separators. For example, month 3 and day 9 give
	 * the year followed by 0309, which matches the yyyyMMdd day keys the caches expect.
	 */
	private String datePattern = "%d%02d%02d";

	public PdDataLoader() {
		// All four caches are attached to the account that is current at construction time.
		Account account = AccountProxy.getInstance().getCurrentAccount();
		extranealCache = new ExtranealCache();
		weightCache = new WeightCache();
		urinaryProductionCache = new UrinaryProductionCache();
		bloodPressureCache = new BloodPressureCache();

		extranealCache.setAccountAttached(account);
		weightCache.setAccountAttached(account);
		urinaryProductionCache.setAccountAttached(account);
		bloodPressureCache.setAccountAttached(account);
	}

	/**
	 * 读取时间轴数据
	 * 
	 * @param orignalTime
	 * @param beforeTime
	 * @return
	 */
	public List<PdBean> readTimeline(long orignalTime, long beforeTime) {
		// Long.MAX_VALUE restarts paging from the newest data. Any other value continues from the
		// cursors left by the previous call.
		if (beforeTime == Long.MAX_VALUE) {
			lastExtranealTime = Long.MAX_VALUE;
			lastWeightTime = Long.MAX_VALUE;
			lastUrinaryTime = Long.MAX_VALUE;
		}
		// 初始化结果
		List<PdBean> result = new ArrayList<PdBean>();

		// 提取腹透数据
		List<Extraneal> extranealList = extranealCache.read(0, lastExtranealTime);

		// 提取体重数据
		List<WeightEntity> weightList = weightCache.read(0, lastWeightTime);

		// 提取尿量数据
		List<UrinaryProduction> urinaryProductionList = urinaryProductionCache.read(0, lastUrinaryTime);

		// 按测量时间合并所有的时间轴数据
		TreeMap<Long, PdBean> map = new TreeMap<Long, PdBean>();

		// A null list from a cache counts as zero records here.
		int count = extranealList == null ? 0 : extranealList.size();
		/**
		 * 处理腹透数据
		 */
		Extraneal extraneal = null;
		PdBean pdBean = null;
		for (int i = 0; i < count; i++) {
			pdBean = new PdBean();
			extraneal = extranealList.get(i);
			pdBean.setMeasureUID(extraneal.getMeasureUID());
			pdBean.setUfv(extraneal.getUfv());
			// The TreeMap key is the bean's measure time. A weight or urine record with exactly
			// that key is merged into this bean below instead of getting its own row.
			map.put(pdBean.getMeasureTime(), pdBean);

			// 记录最后一个数据的时间
			if (i == count - 1) {
				// The cursor is stored in milliseconds because read divides its end bound by 1000.
				lastExtranealTime = extraneal.getMeasureTime() * 1000;
			}
		}

		/**
		 * 处理体重数据
		 */
		WeightEntity weightEntity = null;
		count = weightList == null ? 0 : weightList.size();
		for (int i = 0; i < count; i++) {
			weightEntity = weightList.get(i);
			// A weight record whose time matches an existing bean is added to that bean; otherwise
			// it starts a new row.
			pdBean = map.get(weightEntity.getMeasureTime());
			if (pdBean != null) {
				pdBean.setWeight(weightEntity.getWeight());
			} else {
				pdBean = new PdBean();
				pdBean.setMeasureUID(weightEntity.getMeasureUID());
				pdBean.setWeight(weightEntity.getWeight());
				map.put(pdBean.getMeasureTime(), pdBean);
			}
			// 记录最后一个数据的时间
			if (i == count - 1) {
				lastWeightTime = weightEntity.getMeasureTime() * 1000;
			}
		}

		/**
		 * 处理尿量数据
		 */
		UrinaryProduction urinary = null;
		count = urinaryProductionList == null ? 0 : urinaryProductionList.size();
		for (int i = 0; i < count; i++) {
			urinary = urinaryProductionList.get(i);
			pdBean = map.get(urinary.getMeasureTime());

			if (pdBean != null) {
				pdBean.setUrinaryProduction(urinary.getUrinaryProduction());
			} else {
				pdBean = new PdBean();
				pdBean.setMeasureUID(urinary.getMeasureUID());
				pdBean.setUrinaryProduction(urinary.getUrinaryProduction());
				map.put(pdBean.getMeasureTime(), pdBean);
			}

			// 记录最后一个数据的时间
			if (i == count - 1) {
				lastUrinaryTime = urinary.getMeasureTime() * 1000;
			}
		}

		/**
		 * 按时间升序输出合并后的数据
		 */
		Iterator<Long> timeIterator = map.keySet().iterator();
		// TreeMap keys iterate in ascending order, so the merged rows come out oldest first.
		while (timeIterator.hasNext()) {
			long time = timeIterator.next();
			result.add(map.get(time));
		}

		return result;
	}

	/**
	 * The merged records (as readTimeline gives them, oldest first) measured between start and end
	 * (milliseconds, both included).
	 */
	public List<PdBean> queryByTime(long start, long end) {
		List<PdBean> result = new ArrayList<PdBean>();
		// The cursors are saved and reset so that this search starts from the newest data. The
		// finally block below puts them back, so readTimeline paging picks up where it was.
		long savedExtranealTime = lastExtranealTime;
		long savedWeightTime = lastWeightTime;
		long savedUrinaryTime = lastUrinaryTime;
		lastExtranealTime = Long.MAX_VALUE;
		lastWeightTime = Long.MAX_VALUE;
		lastUrinaryTime = Long.MAX_VALUE;
		try {
			while (true) {
				long extranealBefore = lastExtranealTime;
				long weightBefore = lastWeightTime;
				long urinaryBefore = lastUrinaryTime;
				// beforeTime 0 is not Long.MAX_VALUE, so each call continues from the cursors the
				// previous page left.
				List<PdBean> page = readTimeline(end, 0);
				// A page that moves no cursor repeats the last one (the reads include their bound).
				if (page.isEmpty() || (lastExtranealTime == extranealBefore && lastWeightTime == weightBefore
						&& lastUrinaryTime == urinaryBefore)) {
					break;
				}
				List<PdBean> matched = new ArrayList<PdBean>();
				for (PdBean bean : page) {
					// getMeasureTime is in seconds; multiplying by 1000L compares it with the
					// millisecond bounds.
					long time = bean.getMeasureTime() * 1000L;
					if (time >= start && time <= end) {
						matched.add(bean);
					}
				}
				// Each later page is older, so it goes in front to keep the oldest first.
				result.addAll(0, matched);
				// Once every cursor is older than start, later pages can only be older still, so
				// none of their rows could match.
				if (lastExtranealTime < start && lastWeightTime < start && lastUrinaryTime < start) {
					break;
				}
			}
		} finally {
			lastExtranealTime = savedExtranealTime;
			lastWeightTime = savedWeightTime;
			lastUrinaryTime = savedUrinaryTime;
		}
		return result;
	}

	/**
	 * 读取月统计数据
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public List<PdBean> readMonth(int year, int month) {
		List<PdBean> result = new ArrayList<PdBean>();

		// 每个月的天数
		int maxDay = DateUtils.getDaysOfMonth(year, month);
		PdBean pdBean = null;
		for (int i = 1; i <= maxDay; i++) {
			pdBean = new PdBean();
			String measureDay = String.format(datePattern, year, month, i);
			// 读取体重
			WeightEntity weightEntity = weightCache.readOneDayFirst(measureDay);
			// 读取血压
			BloodPressure bloodPressure = bloodPressureCache.readOneDayFirst(measureDay);
			// 读取尿量
			int urinaryProduction = urinaryProductionCache.readOneDayUp(measureDay);
			// 读取腹透数据
			List<Extraneal> extraneals = extranealCache.readOneDayDataNew(measureDay);
			// 计算超滤量
			int ufv = extranealCache.getUfv(extraneals);

			// The row id is the day at midnight, the same form read gives its summaries.
			pdBean.setMeasureUID(measureDay + "000000");

			/**
			 * 设置体重
			 */
			if (weightEntity != null) {
				pdBean.setWeight(weightEntity.getWeight());
			}

			/**
			 * 设置尿量
			 */
			pdBean.setUrinaryProduction(urinaryProduction);
			/**
			 * 设置超滤量
			 */
			pdBean.setUfv(ufv);
			/**
			 * 设置血压
			 */
			if (bloodPressure != null) {
				pdBean.setHigh(bloodPressure.getHigh());
				pdBean.setLow(bloodPressure.getLow());
			}

			pdBean.setExtranealList(extraneals);

			result.add(pdBean);
		}

		return result;
	}

}
