/*
 * Recent-results share page for blood sugar: MeasureReportPage does all the work, given the BS
 * device key, the blood-sugar name and the RECENT kind.
 */
package com.sellarel.cloud.measure.bloodsugar.share.internal;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.bloodpressure.share.internal.MeasureReportPage;
import com.sellarel.mcloud.rafy.R;

/** Share-dialog page of the recent blood sugar results. */
public class BloodSugarRecentlyPage extends MeasureReportPage {

	public BloodSugarRecentlyPage(Context context) {
		super(context, DeviceType2.BS.getKey(), R.string.blood_sugar, RECENT);
	}
}
