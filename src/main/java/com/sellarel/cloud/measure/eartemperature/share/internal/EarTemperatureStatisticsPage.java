/*
 * Statistics version of the report share page. The title is stat_et, the summary fills
 * stat_describe with all-time and monthly counts, and the link comes from the statistics share
 * task, which takes no record id.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.rafy.R;

/** Share page of the temperature statistics (all time and this month). */
public class EarTemperatureStatisticsPage extends EarTemperatureReportPage {

	public EarTemperatureStatisticsPage(Context context) {
		super(context);
	}

	@Override
	protected String getTitle() {
		return context.getString(R.string.stat_et);
	}

	@Override
	protected String getDescription() {
		// The format string depends on this argument order: name, total, abnormal, month total,
		// month abnormal.
		return context.getString(R.string.stat_describe, context.getString(R.string.stat_et), report.totalCounts,
				report.abnormalCounts, report.monthTotalCounts, report.monthAbnormalCounts);
	}

	@Override
	public void onTaskResult(TaskListener result) {
		GroupHelper.doStatShareUrlRecordTask(mContext, getAccessToken(), DeviceType2.ET.getKey(), null, result);
	}
}
