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
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * 体温计界面工厂
 */
public class BodyTemperatureProxy extends MeasureProxy<BloodOxygen> {

	public BodyTemperatureProxy(DeviceType2 device) {
		super(device);
	}
	
	/**
	 * Always returns null, so a caller asking this proxy for a generic fragment gets none.
	 */
	@Override
	public Fragment createFragment(Bundle args) {
		return null;
	}

	/**
	 * The history slot is filled by the connect fragment, and createDefaultFragment reuses this
	 * method.
	 */
	@Override
	public MeasureBaseFragment createHistoryFragment(Bundle args) {
		BaseBodyTemperatureConnectFragment baseBodyTemperatureConnectFragment=new BaseBodyTemperatureConnectFragment();
		baseBodyTemperatureConnectFragment.setArguments(args);
		return baseBodyTemperatureConnectFragment;
	}

	/**
	 * Slot names and fragment classes differ here: curve gives the measure fragment, stat gives
	 * the result fragment, and list gives the input fragment.
	 */
	@Override
	public MeasureBaseFragment createCurveFragment(Bundle args) {
		BbtMeasureFragment inputBloodOxygenFragment=new BbtMeasureFragment();
		inputBloodOxygenFragment.setArguments(args);
		return inputBloodOxygenFragment;
	}

	@Override
	public MeasureBaseFragment createStatFragment(Bundle args) {
		BodyTemperatureResultFragment bloodOxygenStatFragment=new BodyTemperatureResultFragment();
		bloodOxygenStatFragment.setArguments(args);
		return bloodOxygenStatFragment;
	}

	@Override
	public MeasureBaseFragment createListFragment(Bundle args) {
		BaseBodyTemperatureInputFragment bloodOxygenListFragment= new BaseBodyTemperatureInputFragment();
		bloodOxygenListFragment.setArguments(args);
		return bloodOxygenListFragment;
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle args) {
		return this.createHistoryFragment(args);
	}

	@Override
	protected String getNameKey() {
		return "体温计使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		// Relative paths, returned unchanged for the base class to use.
		return "/wx-page/help/bbt/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/bbt/video.html";
	}
}
