/*
 * Monthly list share page for temperature: the title comes from list_et, and the description is
 * only the month text.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.rafy.R;

/** Share page of a month's list of temperature records. */
public class EarTemperatureListPage extends EarTemperatureReportPage {

	public EarTemperatureListPage(Context context) {
		super(context);
	}

	@Override
	protected String getTitle() {
		return context.getString(R.string.list_et);
	}

	@Override
	protected String getDescription() {
		return getMonthText();
	}

	@Override
	public void onTaskResult(TaskListener result) {
		// Asks for the share record of the ET device for report.curYearMonth, passing null for
		// both middle arguments; the listener gets the result.
		GroupHelper.doShareUrlRecordTask(mContext, getAccessToken(), DeviceType2.ET.getKey(), null, null,
				report.curYearMonth, result);
	}
}
