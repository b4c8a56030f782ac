/*
 * Fixes MeasureReportPage to the BP type key and the MONTH kind, so the share link is requested
 * for the report's curYearMonth.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;

import com.sellarel.mcloud.rafy.R;

/** Share-dialog page of a month's blood pressure report. */
public class BloodPressureMonthlyPage extends MeasureReportPage {

	public BloodPressureMonthlyPage(Context context) {
		super(context, DeviceType2.BP.getKey(), R.string.blood_pressure, MONTH);
	}
}
