/*
 * Edits one dialysis exchange passed in the "df" argument and returns it to the calling activity.
 * onCreateView fills the form from the exchange and loads its start time into a Calendar from the
 * first fourteen characters of measureUID. The time picker changes only that Calendar's hour and
 * minute. Confirming writes the time, fluid, inflow and dwell time back into the same object,
 * rebuilds measureUID from the Calendar and finishes with RESULT_OK.
 */
package com.sellarel.cloud.measure.extraneal;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The details of one exchange before it is saved (argument "df"): its time, fluid, inflow and
 * dwell time. Confirming hands the changed exchange back to the input page (result OK, extra
 * "df").
 */
public class ExtranealInputDetailFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * This pattern matches the leading digits of measureUID; for example, a prefix whose
	 * characters 8 to 11 are 0830 shows as 08:30 in timeFormat.
	 */
	private final SimpleDateFormat uidFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

	private Extraneal extraneal;

	/**
	 * Holds the exchange's date and time from loading until confirm. The picker sets only hour and
	 * minute, so the day taken from the old measureUID carries into the new one.
	 */
	private final Calendar calendar = Calendar.getInstance();

	private TextView timeText;
	private Spinner typeSpinner;
	private EditText injectEdit;
	private EditText storeTimeEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_extraneal_input_detail, container, false);
		extraneal = (Extraneal) getArguments().getSerializable("df");
		timeText = (TextView) view.findViewById(R.id.tv_time);
		typeSpinner = (Spinner) view.findViewById(R.id.sp_extraneal_type);
		injectEdit = (EditText) view.findViewById(R.id.et_inject);
		storeTimeEdit = (EditText) view.findViewById(R.id.et_store_time);
		typeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.pd_fluid)));
		try {
			// the measureUID starts with the exchange's yyyyMMddHHmmss
			calendar.setTime(uidFormat.parse(extraneal.getMeasureUID().substring(0, 14)));
		} catch (ParseException e) {
			// If parsing fails, the Calendar keeps the current date and time, and that time is
			// what is shown and saved.
			e.printStackTrace();
		}
		timeText.setText(timeFormat.format(calendar.getTime()));
		// A type of 0 or less leaves the spinner at its first entry, and type n selects position
		// n-1. Confirm writes the position plus 1, so an untouched spinner saves type 1.
		if (extraneal.getExtranealType() > 0) {
			typeSpinner.setSelection(extraneal.getExtranealType() - 1);
		}
		injectEdit.setText(String.valueOf(extraneal.getInject()));
		storeTimeEdit.setText(String.valueOf(extraneal.getStoreTime()));
		timeText.setOnClickListener(this);
		view.findViewById(R.id.btn_confirm).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_time) {
			new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker picker, int hour, int minute) {
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					timeText.setText(timeFormat.format(calendar.getTime()));
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
		} else if (v.getId() == R.id.btn_confirm) {
			// The new measureUID comes from the Calendar, which may have been edited, so picking
			// another time also changes the exchange's measureUID.
			extraneal.setMeasureUID(MeasureUidUtil.createMeasureUID(calendar.getTimeInMillis()));
			extraneal.setInTime(timeFormat.format(calendar.getTime()));
			// fluid ids are 1-based (FluidNames)
			extraneal.setExtranealType(typeSpinner.getSelectedItemPosition() + 1);
			// An empty field keeps the exchange's previous inflow or dwell time instead of
			// clearing it.
			if (!TextUtils.isEmpty(injectEdit.getText())) {
				extraneal.setInject(Integer.parseInt(injectEdit.getText().toString()));
			}
			if (!TextUtils.isEmpty(storeTimeEdit.getText())) {
				extraneal.setStoreTime(Double.parseDouble(storeTimeEdit.getText().toString()));
			}
			Intent data = new Intent();
			data.putExtra("df", extraneal);
			// The result carries the edited object under the same "df" key it arrived with.
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}
}
