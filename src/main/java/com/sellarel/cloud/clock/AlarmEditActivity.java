/*
 * Edits one reminder in three setup steps that must run in order: preLoadData takes the clock and
 * its controller from TemporaryData, creating new ones when either is absent, and turns the
 * repetition into a per-weekday SparseIntArray; initUI builds the time picker, the label field and
 * the weekday list on that array; postInitUI copies the stored time and label into those views.
 * Saving checks the label, then writes the time, repetition, label, the switched-on state and the
 * controller's account id back into the same clock object, hands it to the controller and closes
 * the screen.
 */
package com.sellarel.cloud.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.clock.controller.AlarmErrorCallback;
import com.sellarel.cloud.clock.controller.ClockController;
import com.sellarel.cloud.clock.util.ClockUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.rafy.R;

/**
 * Adds a reminder, or edits the one the list handed over through TemporaryData (with the
 * controller it belongs to): time of day, weekdays, label. Saving switches it on.
 */
public class AlarmEditActivity extends BasePermissionActivity implements View.OnClickListener {

	private ClockController clockManager;
	private Clock clock;
	private SparseIntArray weekStates;
	private RepeatWeekAdapter repeatAdapter;
	private TimePicker timePicker;
	private EditText labelEdit;

	public static void start(Context context) {
		context.startActivity(new Intent(context, AlarmEditActivity.class));
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		clock = (Clock) TemporaryData.get(Clock.class.getName());
		clockManager = (ClockController) TemporaryData.get(ClockController.class.getName());
		// Without a handed-over controller a new one is created, so save always has one to read
		// the account id from.
		if (clockManager == null) {
			clockManager = new ClockController();
		}
		if (clock == null) {
			clock = new Clock();
			clock.setRepetition(127);
		}
		// weekStates is shared with the list adapter and read back in save, so the weekday toggles
		// made on the list are exactly what gets saved.
		weekStates = ClockUtil.repeatToWeekArray(clock.getRepetition());
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.activity_alarm_edit);
		timePicker = (TimePicker) findViewById(R.id.tp_clock_time);
		timePicker.setIs24HourView(true);
		labelEdit = (EditText) findViewById(R.id.et_clock_label);
		ListView repeatList = (ListView) findViewById(R.id.lv_repeat);
		repeatAdapter = new RepeatWeekAdapter(this, weekStates);
		repeatList.setAdapter(repeatAdapter);
		repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tapped weekday between 1 and 0, using the list position directly as
				// the key into weekStates.
				weekStates.put(position, weekStates.get(position) == 1 ? 0 : 1);
				repeatAdapter.setData(weekStates);
			}
		});
		findViewById(R.id.btn_save_clock).setOnClickListener(this);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		// A new clock has no time yet, so the picker keeps its own initial time.
		if (clock.getClockTime() != null) {
			timePicker.setHour(ClockUtil.splitClockTime(clock.getClockTime(), 1));
			timePicker.setMinute(ClockUtil.splitClockTime(clock.getClockTime(), 0));
		}
		labelEdit.setText(clock.getLabel());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save_clock) {
			save();
		}
	}

	private void save() {
		String label = labelEdit.getText().toString().trim();
		// Any non-zero code from checkLabel stops the save before the clock is touched and is
		// shown in the error dialog.
		int code = ClockUtil.checkLabel(label);
		if (code != 0) {
			ErrorDialogManager.showErrorDialog(this, 14, code, true);
			return;
		}
		clock.setClockTime(ClockUtil.formatHourMinute(timePicker.getHour(), timePicker.getMinute()));
		// timemillis is the clock time with its colon removed and parsed as an integer, e.g.
		// "07:05" would give 705; this needs formatHourMinute to produce only digits and colons.
		clock.setTimemillis(Integer.valueOf(clock.getClockTime().replace(":", "")));
		clock.setRepetition(ClockUtil.weekArrayToRepeat(weekStates));
		clock.setLabel(label);
		clock.setSwitchState(true);
		clock.setAccountID(clockManager.getAccount().getId());
		clockManager.addOrUpdateClock(clock, new AlarmErrorCallback() {
			@Override
			public void onError(String message) {
				ToastUtil.show(AlarmEditActivity.this, message);
			}
		});
		// The screen closes right after handing the clock over; the callback's toast uses this
		// activity as its context.
		finish();
	}
}
