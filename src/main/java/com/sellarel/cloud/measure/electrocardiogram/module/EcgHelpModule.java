/*
 * Connects the ECG device type to the measuring flow by creating its connect, measure and result
 * fragments and naming the help pages. It picks between the connect and measure fragments through
 * the controller's state code. The generic fragment, detail fragment and name key come back null.
 */
package com.sellarel.cloud.measure.electrocardiogram.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.electrocardiogram.ElectroCardioGramConnectFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgMeasureFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgResultDetectFragment;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.mcloud.data.bean.dbtable.ElectroCardioGram;

public class EcgHelpModule extends MeasureProxy<ElectroCardioGram> {

	public EcgHelpModule(DeviceType2 deviceType) {
		super(deviceType);
	}

	@Override
	public Fragment createFragment(Bundle bundle) {
		return null;
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle bundle) {
		// The connect slot hands out the connect fragment, with the bundle set unchanged as its
		// arguments.
		MeasureBaseFragment fragment = new ElectroCardioGramConnectFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle bundle) {
		// As with the connect fragment, the bundle becomes the fragment's arguments unchanged.
		MeasureBaseFragment measureFragment = new EcgMeasureFragment();
		measureFragment.setArguments(bundle);
		return measureFragment;
	}

	@Override
	public MeasureBaseFragment createResultFragment(Bundle bundle) {
		MeasureBaseFragment resultFragment = new EcgResultDetectFragment();
		resultFragment.setArguments(bundle);
		return resultFragment;
	}

	public MeasureBaseFragment createDetailFragment(Bundle bundle) {
		return null;
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle bundle) {
		// Only state code 3 opens the measure fragment. Every other state falls back to
		// the connect fragment. The same bundle is passed through in both cases.
		if (EcgMeasureController.getInstance().getStateCode() == 3)
			return createMeasureFragment(bundle);
		else
			return createConnectFragment(bundle);
	}

	@Override
	protected String getNameKey() {
		return null;
	}

	@Override
	protected String getDescriptionKey() {
		// The description and tip keys are paths to the ECG help index page and video page.
		return "/knowledge/help/ecg/index.html";
	}

	@Override
	protected String getTipKey() {
		return "/knowledge/help/ecg/video.html";
	}

}
