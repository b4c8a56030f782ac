/*
 * Runs the connect step of a blood-pressure measurement inside MeasureActivity. When the activity
 * is created, it skips straight to the measure step if the activity's bluetoothState is 2;
 * otherwise it starts a connection. Device messages with what 512 drive it: 1012 moves on to
 * measuring, while 1006, 1008, 1013 and 1014 show a failure text and the retry link. Retry
 * connects again, the input link opens manual entry, and back ends the measurement.
 */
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
import com.sellarel.mcloud.rafy.R;

/**
 * The connect step of a blood-pressure measurement: opens the meter ("mCloud-PALL") and goes on to
 * the measure step once it is connected; a meter not found or lost can be searched again, and
 * the values can be typed in instead.
 */
public class BloodPressureConnectFragment extends MeasureBaseFragment implements View.OnClickListener {

	private MeasureActivity measureActivity;

	private TextView stateText;

	private TextView retryText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes this fragment usable only inside MeasureActivity, since any other host
		// throws ClassCastException.
		measureActivity = (MeasureActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bp_connect, container, false);
		stateText = (TextView) rootView.findViewById(R.id.measurea_bp_connect_state);
		retryText = (TextView) rootView.findViewById(R.id.measurea_bp_connect_retry);
		retryText.setOnClickListener(this);
		rootView.findViewById(R.id.measurea_bp_connect_input).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// measureActivity is set in onAttach, which runs before this, so it is safe to read here.
		if (measureActivity.bluetoothState == 2) {
			measureActivity.showMeasureFragment(getArguments());
		} else {
			connect();
		}
	}

	private void connect() {
		stateText.setText(R.string.measurea_bp_connecting);
		// Retry stays hidden while connecting and reappears only on one of the failure codes.
		retryText.setVisibility(View.GONE);
		measureActivity.connectDevice();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.measurea_bp_connect_retry) {
			connect();
		} else if (id == R.id.measurea_bp_connect_input) {
			// Manual input opens with no arguments, unlike the measure step, which gets this
			// fragment's arguments.
			measureActivity.showInputFragment((Bundle) null);
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		// Any other message kind is ignored.
		if (msg.what != 512) {
			return;
		}
		switch (msg.arg1) {
			case 1012:
				measureActivity.showMeasureFragment(getArguments());
				break;
			case 1006:
			case 1008:
			case 1013:
			case 1014:
				// 1008 gets the not-supported text, and the other three get the not-found text.
				stateText.setText(msg.arg1 == 1008 ? R.string.measurea_bp_not_supported : R.string.measurea_bp_not_found);
				retryText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/** Back: leaves the measurement. */
	@Override
	public void handleBack() {
		measureActivity.finishMeasure();
	}
}
