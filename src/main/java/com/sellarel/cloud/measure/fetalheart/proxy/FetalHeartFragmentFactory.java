/*
 * Maps each measurement step for the fetal-heart device to its fragment: connect, measure and
 * report screens, plus guide and assignment screens. Each fragment is created new and receives the
 * caller's Bundle as its arguments. The default and guide steps both open the connect fragment,
 * and createFragment delegates to the inherited getFragment. The name, description and tip keys
 * return a title string and two help page paths.
 */
package com.sellarel.cloud.measure.fetalheart.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.FetalHeartAssignmentFragment;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.fetalheart.FetalHeartConnectFragment;
import com.sellarel.cloud.measure.fetalheart.FetalHeartMeasureFragment;
import com.sellarel.cloud.measure.fetalheart.FetalHeartReportFragment;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;

/**
 * 胎心仪相关Fragment创建工厂
 * 
 */
public class FetalHeartFragmentFactory extends MeasureProxy<FetalHeart> {

	
	public FetalHeartFragmentFactory(DeviceType2 devtype) {
		super(devtype);
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle extra) {
		MeasureBaseFragment fragment = new FetalHeartConnectFragment();
		// The bundle is attached as given, so a null extra leaves the fragment with no arguments.
		fragment.setArguments(extra);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle extra) {
		MeasureBaseFragment fragment = new FetalHeartMeasureFragment();
		fragment.setArguments(extra);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createResultFragment(Bundle extra) {
		MeasureBaseFragment fragment = new FetalHeartReportFragment();
		fragment.setArguments(extra);
		return fragment;
	}

	public MeasureBaseFragment getGuideFragment(Bundle extra) {
		// The guide step shows the same connect fragment as createConnectFragment.
		MeasureBaseFragment fragment = new FetalHeartConnectFragment();
		fragment.setArguments(extra);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle extra) {
		// Reuses the connect step, so default and connect entries share the same arguments.
		return createConnectFragment(extra);
	}

	@Override
	protected String getNameKey() {
		return "胎心仪使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		// Relative path to the help index page; the tip key points at the video page beside it.
		return "/knowledge/help/fh/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/fh/video.html";
	}

	@Override
	public Fragment createFragment(Bundle bundle) {
		return getFragment(bundle);
	}

	public Fragment getAssignmentFragment(Bundle extra) {
		// Not an override; callers reach the assignment screen through this factory type directly.
		FetalHeartAssignmentFragment fragment = new FetalHeartAssignmentFragment();
		fragment.setArguments(extra);
		return fragment;
	}

}
