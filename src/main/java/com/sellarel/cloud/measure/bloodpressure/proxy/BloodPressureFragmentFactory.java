package com.sellarel.cloud.measure.bloodpressure.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureConnectFragment;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureInputFragment;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureMeasureFragment;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureResultFragment2;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;

/**
 * The steps of a blood-pressure measurement: connect the meter, measure, save the result
 * (BloodPressureResultFragment2); or, when the meter chooser asked for manual entry
 * ("key_measuretype" "input"), type the values in and save them.
 */
public class BloodPressureFragmentFactory extends MeasureProxy<BloodPressure> {

	public BloodPressureFragmentFactory(DeviceType2 deviceType2) {
		super(deviceType2);
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle args) {
		BloodPressureConnectFragment fragment = new BloodPressureConnectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle args) {
		BloodPressureMeasureFragment fragment = new BloodPressureMeasureFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Fragment createResultFragment(Bundle args) {
		BloodPressureResultFragment2 fragment = new BloodPressureResultFragment2();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createInputFragment(Bundle args) {
		BloodPressureInputFragment fragment = new BloodPressureInputFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/** Manual entry when the meter chooser asked for it, else the connect step. */
	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle args) {
		if ("input".equals(getExtra("key_measuretype", "measure"))) {
			return createInputFragment(args);
		}
		return createConnectFragment(args);
	}

	/** No step besides those above. */
	@Override
	public Fragment createFragment(Bundle bundle) {
		return null;
	}

	@Override
	protected String getNameKey() {
		return "血压计使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		return "/knowledge/help/bp/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/bp/video.html";
	}
}
