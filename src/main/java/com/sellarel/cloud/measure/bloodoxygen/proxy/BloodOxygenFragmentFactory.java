/*
 * Supplies the blood-oxygen measuring screens to the MeasureProxy base for one device type. Each
 * create method makes a new fragment of a fixed class and attaches the given bundle as its
 * arguments. The overrides also return fixed keys: a literal text for the name and two relative
 * help-page paths for the description and the tip. The default screen is the connect fragment, and
 * createFragment returns null.
 */
package com.sellarel.cloud.measure.bloodoxygen.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenConnectFragment;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenInputFragment;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenResultFragment;
import com.sellarel.cloud.measure.bloodoxygen.OxygenMeasureFragment;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenHistoryFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

public class BloodOxygenFragmentFactory extends MeasureProxy<BloodOxygen> {

	public BloodOxygenFragmentFactory(DeviceType2 deviceType) {
		super(deviceType);
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle bundle) {
		BloodOxygenConnectFragment mainFragment = new BloodOxygenConnectFragment();
		mainFragment.setArguments(bundle);
		return mainFragment;
	}

	@Override
	public MeasureBaseFragment createInputFragment(Bundle bundle) {
		BloodOxygenInputFragment inputFragment = new BloodOxygenInputFragment();
		inputFragment.setArguments(bundle);
		return inputFragment;
	}

	@Override
	public Fragment createResultFragment(Bundle bundle) {
		BloodOxygenResultFragment resultFragment = new BloodOxygenResultFragment();
		resultFragment.setArguments(bundle);
		return resultFragment;
	}

	public BaseFragment createHistoryFragment(Bundle bundle) {
		BloodOxygenHistoryFragment historyFragment = new BloodOxygenHistoryFragment();
		historyFragment.setArguments(bundle);
		return historyFragment;
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle data) {
		OxygenMeasureFragment measureFragment = new OxygenMeasureFragment();
		measureFragment.setArguments(data);
		return measureFragment;
	}

	@Override
	public Fragment createFragment(Bundle bundle) {
		return null;
	}

	@Override
	protected String getNameKey() {
		// Returns the literal text itself, while the description and tip keys are paths.
		return "血氧仪使用流程";
	}

	@Override
	protected String getDescriptionKey() {
		// This is a relative path, like the tip key below.
		return "/knowledge/help/oxy/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/oxy/video.html";
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle bundle) {
		// The default is the connect fragment, built with the same bundle.
		return createConnectFragment(bundle);
	}

}
