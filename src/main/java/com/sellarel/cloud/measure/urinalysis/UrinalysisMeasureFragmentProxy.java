/*
 * Supplies the urine analyser's measure flow to MeasureProxy. Each step's factory returns a fresh
 * fragment that carries the caller's Bundle. The three key methods return a fixed name key plus
 * the paths of the help page and the video page.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;

/**
 * The urine analyser's steps: the guide (first), connect, the strip's countdown; the result page
 * is opened by the countdown step itself (UrinalysisCreateController).
 */
public class UrinalysisMeasureFragmentProxy extends MeasureProxy<Urinalysis> {

	public UrinalysisMeasureFragmentProxy(DeviceType2 device) {
		super(device);
	}

	@Override
	public Fragment createFragment(Bundle args) {
		// Returns null. This proxy builds only the guide, connect and countdown step fragments
		// below.
		return null;
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle args) {
		return withArgs(new UrinalysisGuideFragment(), args);
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle args) {
		return withArgs(new UrinalysisConnectFragment(), args);
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle args) {
		return withArgs(new UrinalysisDeviceStartFragment(), args);
	}

	/**
	 * Sets args as given, null included, and returns the same fragment so each factory stays one
	 * line.
	 */
	private static MeasureBaseFragment withArgs(MeasureBaseFragment fragment, Bundle args) {
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getNameKey() {
		return "尿液分析仪使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		return "/knowledge/help/ua/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/ua/video.html";
	}
}
