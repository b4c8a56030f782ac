/*
 * Measure proxy for fetal movement counting. The measure screen and the default screen are both a
 * new FetalMovementMeasureFragment carrying the caller's bundle as its arguments. createFragment
 * defers to the base class's getFragment. The name, description and tip keys return a fixed title
 * and the paths of the fm help page and video page.
 */
package com.sellarel.cloud.measure.fetalmovement.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementMeasureFragment;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;

/**
 * 胎动计数界面工厂: no device to connect, so counting starts at once; the result screen comes from
 * FetalMovementResultController when the count ends.
 */
public class FetalMovementMeasureProxy extends MeasureProxy<FetalMovement> {

	public FetalMovementMeasureProxy(DeviceType2 device) {
		super(device);
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle extra) {
		MeasureBaseFragment fragment = new FetalMovementMeasureFragment();
		// The bundle is passed on unchanged, so whatever the caller put in it reaches the
		// fragment.
		fragment.setArguments(extra);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle extra) {
		// The default screen is the measuring screen itself.
		return createMeasureFragment(extra);
	}

	@Override
	public Fragment createFragment(Bundle bundle) {
		return getFragment(bundle);
	}

	@Override
	protected String getNameKey() {
		return "胎动计数使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		return "/knowledge/help/fm/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/fm/video.html";
	}
}
