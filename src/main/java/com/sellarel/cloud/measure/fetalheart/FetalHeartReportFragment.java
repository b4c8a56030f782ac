/*
 * Shows a finished fetal heart recording, passed in as a FetalHeart argument, and lets the user
 * save it or measure again. The host must be a MeasureActivity, cast in onAttach, because saving
 * needs its contact person and both buttons end or restart the measurement through it. Saving goes
 * through FetalHeartRetestController and, on one specific result code, opens the record's detail
 * screen.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartRetestController;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementModule;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

/**
 * 胎心测量结果: the recording just made (average, lowest and highest rate, duration), saved for
 * the person measured or measured again.
 */
public class FetalHeartReportFragment extends MeasureBaseFragment implements View.OnClickListener {

	private MeasureActivity measureActivity;
	private FetalHeart fetalHeart;
	private FetalHeartRetestController controller;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a MeasureActivity fails here with a ClassCastException.
		measureActivity = (MeasureActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_fhr_report, container, false);
		// This argument is required: it is read by its class name and used below without a null
		// check.
		fetalHeart = (FetalHeart) getArguments().getSerializable(FetalHeart.class.getName());
		controller = new FetalHeartRetestController();

		((TextView) rootView.findViewById(R.id.tv_fhr_avg_heart_rate)).setText(fetalHeart.getAvgFetalDisplay(getActivity()));
		((TextView) rootView.findViewById(R.id.tv_fhr_heart_rate)).setText(getString(R.string.value_section,
				rateText(fetalHeart.getRateMin()), rateText(fetalHeart.getRateMax())));
		((TextView) rootView.findViewById(R.id.tv_fhr_time)).setText(
				FetalMovementModule.getDisplayTextFromSecond(fetalHeart.getMeasureDuration()));
		rootView.findViewById(R.id.measure_bottom_completeLL).setOnClickListener(this);
		rootView.findViewById(R.id.measure_bottom_againLL).setOnClickListener(this);
		return rootView;
	}

	/**
	 * A missing rate is displayed as 0; for example, a null minimum with a maximum of 140 shows
	 * the range from 0 to 140.
	 */
	private String rateText(Integer rate) {
		return fetalHeart.getValueDislay(getActivity(), rate == null ? 0 : rate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.measure_bottom_completeLL) {
			save();
		} else if (id == R.id.measure_bottom_againLL) {
			// 重测：原先的记录标记为删除
			controller.retest(fetalHeart);
			measureActivity.restartMeasure(null);
		}
	}

	private void save() {
		final ContactPerson person = measureActivity.getContactPerson();
		controller.saveForPerson(person, fetalHeart, new OnCompleteListener() {
			@Override
			public void onComplete(int code, Object result) {
				// The detail opens only for result code 11611, and only while the activity still
				// exists and is not finishing.
				if (code == 11611 && getActivity() != null && !getActivity().isFinishing()) {
					// The person is stored in TemporaryData before the detail screen is opened.
					TemporaryData.save("key_cp", person);
					DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FH)
							.toSingleDetail(getActivity(), fetalHeart.getMeasureUID(), false);
				}
			}
		});
		// finishMeasure runs right after the save starts, without waiting for onComplete.
		measureActivity.finishMeasure();
	}

	@Override
	public void handleBack() {
		// 返回：记录已在本地，下次同步时上传
		getActivity().finish();
	}

	@Override
	public void handleDeviceMessage(Message msg) {
	}
}
