/*
 * Share-dialog page for the blood-pressure curve: MeasureReportPage fixed to the BP type key, the
 * blood pressure name and the CURVE kind.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;

import com.sellarel.mcloud.rafy.R;

/** Share-dialog page of the blood pressure curve. */
public class BloodPressueCurvePage extends MeasureReportPage {

	public BloodPressueCurvePage(Context context) {
		super(context, DeviceType2.BP.getKey(), R.string.blood_pressure, CURVE);
	}
}
