/*
 * Supplies the fragment for each step of the weight-scale measurement flow through the
 * MeasureProxy overrides. The connect and input steps first call isProfileIncomplete. If athlete
 * type, gender, height or birthday is missing or invalid, they open WeightInfoFragment instead.
 * The measure and result steps are created directly from the given arguments.
 */
package com.sellarel.cloud.measure.weight.flow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.weight.WeightConnectFragment;
import com.sellarel.cloud.measure.weight.WeightInfoFragment;
import com.sellarel.cloud.measure.weight.WeightInputFragment;
import com.sellarel.cloud.measure.weight.WeightMeasureFragment;
import com.sellarel.cloud.measure.weight.WeightResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

public class WeightFlowModule extends MeasureProxy<WeightEntity> {

	public WeightFlowModule(DeviceType2 type) {
		super(type);

	}

	@Override
	protected String getNameKey() {

		return "体脂秤使用流程";
	}

	@Override
	public MeasureBaseFragment createDefaultFragment(Bundle data) {
		return createConnectFragment(data);
	}

	@Override
	public MeasureBaseFragment createConnectFragment(Bundle data) {

		// Ensures the fragment always receives a Bundle even when the caller passes null.
		if (data == null) {
			data = new Bundle();
		}
		MeasureBaseFragment fragment;
		if (isProfileIncomplete()) {
			fragment = new WeightInfoFragment();
			fragment.setArguments(data);
		} else {
			fragment = new WeightConnectFragment();
			fragment.setArguments(data);

		}
		return fragment;
	}

	/**
	 * 验证用户信息是否完整
	 * 
	 * @return true 为不完整， false 为完整
	 */
	private boolean isProfileIncomplete() {
		ContactPerson person = getContact();
		// A missing contact counts as complete, so the flow goes straight to connecting.
		if (person == null)
			return false;

		try {
			if (person.getAthleteType() == null
					|| person.getAthleteType() <= 0) {
				return true;
			}
			if (person.getGender() == null) {
				return true;
			}
			// A non-numeric height such as "abc" makes Float.valueOf throw NumberFormatException,
			// which the catch below turns into an incomplete profile.
			if (TextUtils.isEmpty(person.getHeight())
					|| Float.valueOf(person.getHeight()) <= 0) {
				return true;
			}
			if (TextUtils.isEmpty(person.getBirthday())) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}

		return false;
	}

	@Override
	public MeasureBaseFragment createInputFragment(Bundle data) {
		if (data == null) {
			data = new Bundle();
		}

		MeasureBaseFragment fragment;
		if (isProfileIncomplete()) {
			fragment = new WeightInfoFragment();
			// The "toinput" flag set to true is the only difference from the arguments the connect
			// path gives the info fragment.
			data.putBoolean("toinput", true);
			fragment.setArguments(data);
		} else {
			fragment = new WeightInputFragment();
			fragment.setArguments(data);
		}

		return fragment;
	}

	/**
	 * 返回测量主界面
	 */
	@Override
	public MeasureBaseFragment createMeasureFragment(Bundle data) {
		// Unlike the connect and input steps, data is passed through as given, possibly null.
		WeightMeasureFragment fragment = new WeightMeasureFragment();
		fragment.setArguments(data);

		return fragment;

	}

	/**
	 * 返回测量结果
	 */
	@Override
	public Fragment createResultFragment(Bundle data) {
		WeightResultFragment fragment = new WeightResultFragment();
		fragment.setArguments(data);

		return fragment;
	}

	@Override
	protected String getTipKey() {

		// Relative path of the weight help video page.
		return "/knowledge/help/weight/video.html";
	}

	@Override
	protected String getDescriptionKey() {

		return "/knowledge/help/weight/index.html";
	}

	public Fragment createFragment(Bundle mBundle) {
		return null;
	}

}
