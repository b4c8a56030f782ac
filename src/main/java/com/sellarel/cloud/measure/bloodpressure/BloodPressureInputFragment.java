/*
 * Collects a manually typed blood-pressure reading and hands it to the result step. onCreateView
 * binds the three number fields and the date and time texts, then fills date and time with now
 * through DateTimePickers. It passes the two arrays that save later reads as the chosen date and
 * time, and clicks on either text reopen the pickers with the same arrays. Save reads the fields
 * and checks them with BloodPressureModule.numericalValidation; a refused reading shows an error
 * toast, and an accepted one is bundled and passed to MeasureActivity.showResult.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.mcloud.rafy.R;

import java.util.Calendar;

/**
 * Manual entry of a blood-pressure reading: systolic and diastolic pressure (mmHg), pulse and the
 * time taken. Values BloodPressureModule.numericalValidation refuses (an empty field, or a
 * systolic not above the diastolic) are reported with their message; the others go to the
 * result step.
 */
public class BloodPressureInputFragment extends MeasureBaseFragment implements View.OnClickListener {

	/**
	 * Set in onAttach by casting the host, so a host that is not a MeasureActivity fails there
	 * with ClassCastException.
	 */
	private MeasureActivity measureActivity;

	private EditText highInput;

	private EditText lowInput;

	private EditText rateInput;

	private TextView dateText;

	private TextView timeText;

	/**
	 * Read by save as the year, month and day arguments of Calendar.set, whose month counts from
	 * 0.
	 */
	private final int[] dateValues = new int[3];

	/**
	 * Hour of day, minute and second for the same Calendar.set call.
	 */
	private final int[] timeValues = new int[3];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = (MeasureActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bp_input, container, false);
		highInput = (EditText) rootView.findViewById(R.id.measurea_bp_input_high);
		lowInput = (EditText) rootView.findViewById(R.id.measurea_bp_input_low);
		rateInput = (EditText) rootView.findViewById(R.id.measurea_bp_input_rate);
		dateText = (TextView) rootView.findViewById(R.id.measurea_bp_input_date);
		timeText = (TextView) rootView.findViewById(R.id.measurea_bp_input_time);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		rootView.findViewById(R.id.measurea_bp_input_save).setOnClickListener(this);
		DateTimePickers.fillCurrentDateTime(dateText, timeText, dateValues, timeValues);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.measurea_bp_input_date || id == R.id.measurea_bp_input_time) {
			DateTimePickers.pickDateTime(getActivity(), dateText, timeText, dateValues, timeValues);
		} else if (id == R.id.measurea_bp_input_save) {
			save();
		}
	}

	/** An empty field reads as -1, which numericalValidation reports as missing. */
	private static int valueOf(EditText input) {
		String text = input.getText().toString().trim();
		// Text that is not a whole int, such as 12.5, makes Integer.parseInt throw
		// NumberFormatException.
		return TextUtils.isEmpty(text) ? -1 : Integer.parseInt(text);
	}

	private void save() {
		int high = valueOf(highInput);
		int low = valueOf(lowInput);
		int rate = valueOf(rateInput);
		// Any non-zero result stops the save and goes to the error toast, so nothing reaches the
		// result step.
		int result = BloodPressureModule.numericalValidation(high, low, rate);
		if (result != 0) {
			ErrorDialogManager.showErrorToast(measureActivity, 13, result);
			return;
		}
		// getInstance starts at now, and set overwrites year through second but not milliseconds,
		// so measureTime keeps the current millisecond part.
		Calendar calendar = Calendar.getInstance();
		calendar.set(dateValues[0], dateValues[1], dateValues[2], timeValues[0], timeValues[1], timeValues[2]);
		Bundle bundle = new Bundle();
		// Values go as strings under the keys the measure step also uses; a manual reading adds
		// measureTime and carries no device_id.
		bundle.putString("high", String.valueOf(high));
		bundle.putString("low", String.valueOf(low));
		bundle.putString("rate", String.valueOf(rate));
		bundle.putLong("measureTime", calendar.getTimeInMillis());
		measureActivity.showResult(bundle);
	}

	/**
	 * Manual entry has no meter, so device messages are ignored.
	 */
	@Override
	public void handleDeviceMessage(Message msg) {
	}

	/** Back: leaves the measurement. */
	@Override
	public void handleBack() {
		measureActivity.finishMeasure();
	}
}
