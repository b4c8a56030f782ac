/*
 * Supplies the fragment for each step of the thermometer measuring flow. The connect, measure,
 * input and result fragments are each created fresh, with the caller's Bundle as their arguments.
 * The default step is the connect fragment, while the generic createFragment returns null. The
 * three key getters return a fixed name string and two relative page paths.
 */
package com.sellarel.cloud.measure.basebodytemperature.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.basebodytemperature.BaseBodyTemperatureConnectFragment;
import com.sellarel.cloud.measure.basebodytemperature.BaseBodyTemperatureInputFragment;
import com.sellarel.cloud.measure.basebodytemperature.BbtMeasureFragment;
import com.sellarel.cloud.measure.basebodytemperature.BodyTemperatureResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

/**
 * 体温计界面工厂
 */
public class BodyTemperatureProxy extends MeasureProxy<EarTemperature> {

	public BodyTemperatureProxy(DeviceType2 device) {
		super(device);
	}
	
	@Override
	public Fragment createFragment(Bundle args) {
		// Returns null, so a fragment for this device has to come from one of the step-specific
		// methods.
		return null;
	}

	/**
	 * The connect step; createDefaultFragment reuses this method.
	 */
	@Override
	public MeasureBaseFragment createConnectFragment(Bundle args) {
		BaseBodyTemperatureConnectFragment baseBodyTemperatureConnectFragment=new BaseBodyTemperatureConnectFragment();
		baseBodyTemperatureConnectFragment.setArguments(args);
		return baseBodyTemperatureConnectFragment;
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle args) {
		// Whatever the local variable's name says, the fragment built here is a
		// BbtMeasureFragment.
		BbtMeasureFragment inputBloodOxygenFragment=new BbtMeasureFragment();
		inputBloodOxygenFragment.setArguments(args);
		return inputBloodOxygenFragment;
	}

	@Override
	public MeasureBaseFragment createResultFragment(Bundle args) {
		BodyTemperatureResultFragment bloodOxygenStatFragment=new BodyTemperatureResultFragment();
		bloodOxygenStatFragment.setArguments(args);
		return bloodOxygenStatFragment;
	}

	@Override
	public MeasureBaseFragment createInputFragment(Bundle args) {
		BaseBodyTemperatureInputFragment bloodOxygenListFragment= new BaseBodyTemperatureInputFragment();
		bloodOxygenListFragment.setArguments(args);
		return bloodOxygenListFragment;
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle args) {
		return this.createConnectFragment(args);
	}

	@Override
	protected String getNameKey() {
		// Unlike the other two keys, this one is a literal display string rather than a path.
		return "体温计使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		return "/wx-page/help/bbt/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/bbt/video.html";
	}
}
