/*
 * Monthly report share page for temperature, with a literal title and a description built from the
 * month text and the report's counts.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.framework.task.TaskListener;

/** Share page of a month's temperature report. */
public class EarTemperatureMonthlyPage extends EarTemperatureReportPage {

	public EarTemperatureMonthlyPage(Context context) {
		super(context);
	}

	@Override
	protected String getTitle() {
		return "体温月报";
	}

	@Override
	protected String getDescription() {
		// For example, 12 readings with 2 abnormal give the month text followed by
		// 共检测体温12次,其中异常2次.
		return getMonthText() + "共检测体温" + report.totalCounts + "次,其中异常" + report.abnormalCounts + "次";
	}

	@Override
	public void onTaskResult(TaskListener result) {
		// Makes the same request as the list page; only the title and the description differ.
		GroupHelper.doShareUrlRecordTask(mContext, getAccessToken(), DeviceType2.ET.getKey(), null, null,
				report.curYearMonth, result);
	}
}
