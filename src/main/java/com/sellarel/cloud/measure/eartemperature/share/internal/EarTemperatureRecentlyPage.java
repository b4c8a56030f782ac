/*
 * Recent-results version of the report share page: a fixed title, a summary built from the
 * report's totals, and a share link requested for the report's measureUID.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.framework.task.TaskListener;

/** Share page of the latest temperature records, up to the report's measurement. */
public class EarTemperatureRecentlyPage extends EarTemperatureReportPage {

	public EarTemperatureRecentlyPage(Context context) {
		super(context);
	}

	@Override
	protected String getTitle() {
		return "体温近况";
	}

	@Override
	protected String getDescription() {
		// This reads report, so prepareData must have found a ReportEntity; getView calls this
		// only when it did.
		return "近" + report.totalCounts + "次检测结果中，体温异常情况出现" + report.abnormalCounts + "次";
	}

	@Override
	public void onTaskResult(TaskListener result) {
		GroupHelper.doShareUrlRecordTask(mContext, getAccessToken(), DeviceType2.ET.getKey(), null,
				report.measureUID, null, result);
	}
}
