/*
 * Shares the current month's blood-pressure list. performAction counts the account's records from
 * the first second of this month up to now, and counts the abnormal ones among them, into a
 * ReportEntity. It stores that entity, the BP type key and the share type in TemporaryData, then
 * runs BloodPressureListShare.
 */
package com.sellarel.cloud.measure.bloodpressure;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressureListShare;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The list tab of the blood pressure data center; its action shares this month's list.
 */
public class BloodPressureListTabFragment extends BloodPressureHistoryFragment {

	public void performAction() {
		Calendar month = Calendar.getInstance();
		ReportEntity entity = new ReportEntity();
		// yyyyMM, adding 1 to Calendar's zero-based month so that month index 0 prints as 01.
		entity.curYearMonth = String.format(Locale.US, "%04d%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
		// Moves to day 1 at 00:00:00 of the same month; the leftover milliseconds vanish in the
		// division by 1000 below.
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		BloodPressureCache cache = new BloodPressureCache();
		cache.setAccountAttached(account);
		List<BloodPressure> records = cache.retrieveData(month.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000);
		if (records != null) {
			for (BloodPressure record : records) {
				// Every returned record counts; one whose isHealthState is false also counts as
				// abnormal.
				entity.totalCounts++;
				if (!record.isHealthState()) {
					entity.abnormalCounts++;
				}
			}
		}
		// MeasureReportPage reads the entity back under this class-name key.
		TemporaryData.save(ReportEntity.class.getName(), entity);
		TemporaryData.save("measure_type", DeviceType2.BP.getKey());
		TemporaryData.save("share_type", 5);
		new BloodPressureListShare(getActivity()).execute();
	}
}
