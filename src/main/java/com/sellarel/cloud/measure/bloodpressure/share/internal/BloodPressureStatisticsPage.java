/*
 * Sets up the inherited report page for blood pressure by passing the blood-pressure device key,
 * its name string and the STAT kind.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;

import com.sellarel.mcloud.rafy.R;

/** Share-dialog page of the blood pressure statistics. */
public class BloodPressureStatisticsPage extends MeasureReportPage {

	public BloodPressureStatisticsPage(Context context) {
		super(context, DeviceType2.BP.getKey(), R.string.blood_pressure, STAT);
	}
}
