/*
 * Supplies the screens of the urine volume flow to the MeasureProxy base. The input fragment
 * serves as the input, measure and default step, and the result fragment shows the outcome. Each
 * created fragment gets the caller's Bundle as its arguments. createFragment returns null, so this
 * proxy offers no fragment of that kind.
 */
package com.sellarel.cloud.measure.urinaproduction.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionInputFragment;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;

/**
 * Urine volume is entered by hand: the input step (also the first one), then the result.
 */
public class UrinaryProductionMeasureProxy extends MeasureProxy<UrinaryProduction> {

	public UrinaryProductionMeasureProxy(DeviceType2 device) {
		super(device);
	}

	@Override
	public Fragment createFragment(Bundle args) {
		return null;
	}

	@Override
	public MeasureBaseFragment createInputFragment(Bundle args) {
		UrinaryProductionInputFragment fragment = new UrinaryProductionInputFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/** Entered by hand: measuring again (the result's reset) is entering again. */
	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle args) {
		return createInputFragment(args);
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle args) {
		return createInputFragment(args);
	}

	@Override
	public MeasureBaseFragment createResultFragment(Bundle args) {
		UrinaryProductionResultFragment fragment = new UrinaryProductionResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getNameKey() {
		// The name, description and tip keys are fixed strings; the last two are paths ending in
		// index.html and video.html under the same help folder.
		return "尿量记录使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		return "/knowledge/help/up/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/up/video.html";
	}
}
