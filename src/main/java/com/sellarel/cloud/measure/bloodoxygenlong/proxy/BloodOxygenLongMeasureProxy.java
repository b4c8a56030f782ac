/*
 * Supplies the fragments of a long blood-oxygen monitoring to MeasureProxy. The default step is
 * the connect fragment and the measure step is the monitoring fragment, and each gets the
 * arguments it was passed. createFragment offers no further step. The three key methods return a
 * flow name and two help page paths.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongConnectFragment;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongMeasureFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;

/**
 * The steps of a long blood-oxygen monitoring: connect the oximeter, then monitor; the
 * monitoring saves its record as it goes and ends on the record's detail.
 */
public class BloodOxygenLongMeasureProxy extends MeasureProxy<BloodOxygenLong> {

	public BloodOxygenLongMeasureProxy(DeviceType2 deviceType2) {
		super(deviceType2);
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle args) {
		BloodOxygenLongConnectFragment fragment = new BloodOxygenLongConnectFragment();
		// The arguments are handed on as given, so the connect step sees the same ones the proxy
		// received.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle args) {
		BloodOxygenLongMeasureFragment fragment = new BloodOxygenLongMeasureFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle args) {
		// A monitoring always starts at connecting.
		return createConnectFragment(args);
	}

	/** No step besides those above. */
	@Override
	public Fragment createFragment(Bundle bundle) {
		return null;
	}

	@Override
	protected String getNameKey() {
		return "血氧长期监测使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		// The description and the tip are paths of the help pages, not full links.
		return "/knowledge/help/oxy/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/oxy/video.html";
	}
}
