/*
 * Curve share page for temperature. The title comes from curve_et, and the description fills
 * trend_hint with the report's recent days, the body-temperature name, the total and the abnormal
 * counts. onTaskResult asks the server for the curve share record of the ET device, given the
 * recent days, the report's measure UID and its start day.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.rafy.R;

/** Share page of the temperature trend curve of the report's last days. */
public class EarTemperatureCurvePage extends EarTemperatureReportPage {

	public EarTemperatureCurvePage(Context context) {
		super(context);
	}

	@Override
	protected String getTitle() {
		return context.getString(R.string.curve_et);
	}

	@Override
	protected String getDescription() {
		return context.getString(R.string.trend_hint, report.recentDay, context.getString(R.string.body_temperature),
				report.totalCounts, report.abnormalCounts);
	}

	@Override
	public void onTaskResult(TaskListener result) {
		// The report must already be set by the base class, because all three of its fields are
		// read here.
		GroupHelper.doCurveShareUrlRecordTask(mContext, getAccessToken(), DeviceType2.ET.getKey(), report.recentDay,
				report.measureUID, report.startShareYYYYMMDD, null, result);
	}
}
