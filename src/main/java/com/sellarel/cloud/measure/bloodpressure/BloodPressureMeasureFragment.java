package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureServiceManager;
import com.sellarel.mcloud.rafy.R;

/**
 * The measure step of a blood-pressure measurement: starts the meter, shows the cuff pressure
 * while it rises and falls (reply 4), and hands the result "systolic;diastolic;pulse" (reply 2,
 * status 0; without values it answers the start) with the meter's id (reply 1) to the result
 * step; a meter error (status 1-3) is shown with its text and the measurement can start again.
 */
public class BloodPressureMeasureFragment extends MeasureBaseFragment implements View.OnClickListener {

	private MeasureActivity measureActivity;

	private TextView pressureText;

	private TextView stateText;

	private TextView restartText;

	private String deviceId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = (MeasureActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bp_measure, container, false);
		pressureText = (TextView) rootView.findViewById(R.id.measurea_bp_measure_pressure);
		stateText = (TextView) rootView.findViewById(R.id.measurea_bp_measure_state);
		restartText = (TextView) rootView.findViewById(R.id.measurea_bp_measure_restart);
		restartText.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		start();
	}

	private void start() {
		pressureText.setText("0");
		stateText.setText(R.string.measurea_bp_measuring);
		restartText.setVisibility(View.GONE);
		// the meter's id (its worker's command 1), then the start of the measurement (command 2)
		measureActivity.startMeasure();
		MeasureServiceManager.getInstance().sendMessage(measureActivity.getDevice(), 2, 2, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.measurea_bp_measure_restart) {
			start();
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		if (msg.what == 512) {
			if (msg.arg1 == 1014) {
				measureActivity.startConnect(getArguments());
			}
			return;
		}
		if (msg.what != 514 || msg.obj == null) {
			return;
		}
		String detail = String.valueOf(msg.obj);
		switch (msg.arg1) {
			case 1:
				deviceId = detail;
				break;
			case 4:
				pressureText.setText(detail);
				break;
			case 2:
				String[] values = detail.split(";");
				if (msg.arg2 == 0 && values.length < 3) {
					return; // the meter took the start command
				}
				if (msg.arg2 != 0 || values.length < 3) {
					stateText.setText(detail);
					restartText.setVisibility(View.VISIBLE);
					return;
				}
				Bundle result = new Bundle();
				result.putString("high", values[0]);
				result.putString("low", values[1]);
				result.putString("rate", values[2]);
				result.putString("device_id", deviceId);
				measureActivity.showResult(result);
				break;
			default:
				break;
		}
	}

	/** Back: stops the meter (its worker's command 3) and leaves the measurement. */
	@Override
	public void handleBack() {
		MeasureServiceManager.getInstance().sendMessage(measureActivity.getDevice(), 2, 3, null);
		measureActivity.finish();
	}
}
