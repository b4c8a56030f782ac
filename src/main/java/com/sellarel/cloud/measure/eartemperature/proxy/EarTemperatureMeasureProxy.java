/*
 * Gives MeasureProxy the fragments for each ear-temperature step and the keys of its help pages.
 * Each factory sets the caller's Bundle as the fragment's arguments, while createFragment returns
 * null. The help keys are a literal name and two paths under /knowledge/help/et/, one for the
 * description and one for the tip video.
 */
package com.sellarel.cloud.measure.eartemperature.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureConnectFragment;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureInputFragment;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureMeasureFragment;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

/**
 * The ear thermometer's steps: wait for the headset plug, measure, or enter by hand; then the
 * result.
 */
public class EarTemperatureMeasureProxy extends MeasureProxy<EarTemperature> {

	public EarTemperatureMeasureProxy(DeviceType2 device) {
		super(device);
	}

	@Override
	public Fragment createFragment(Bundle args) {
		// Returns null; this proxy provides its screens only through the step factories below.
		return null;
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle args) {
		// Connect step: the page shown while waiting for the thermometer plug.
		return withArgs(new EarTemperatureConnectFragment(), args);
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle args) {
		return withArgs(new EarTemperatureMeasureFragment(), args);
	}

	@Override
	public MeasureBaseFragment createInputFragment(Bundle args) {
		// Input step: typing a reading by hand instead of measuring.
		return withArgs(new EarTemperatureInputFragment(), args);
	}

	/** The result page also reads the temperature aloud (a media player fragment). */
	@Override
	public Fragment createResultFragment(Bundle args) {
		EarTemperatureResultFragment fragment = new EarTemperatureResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Shared by the three steps that return MeasureBaseFragment; the result page sets its
	 * arguments inline instead.
	 */
	private static MeasureBaseFragment withArgs(MeasureBaseFragment fragment, Bundle args) {
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getNameKey() {
		// The name key is a literal text, not a string resource id.
		return "耳温计使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		return "/knowledge/help/et/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/et/video.html";
	}
}
