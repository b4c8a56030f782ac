/*
 * Lets the user type a body or ear temperature by hand, pick when it was taken and which body site
 * it came from, then either hand it to the hosting MeasureActivity as a provisional result or save
 * it as a record. onCreateView binds the views and fills the date and time arrays with the current
 * time. onActivityCreated wires the clicks, restores the typed text and sets which measure-entry
 * buttons show, driven by boolean extras read from the activity's measure proxy. The save button
 * routes to submitTemporaryResult or submitMeasureResult. Both check the value with
 * isTemperatureInvalid and build the timestamp from selectedDate and selectedTime, which the
 * picker dialogs keep current.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureRecorder;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.widget.numberpicker.NumberPickerDialog;

import java.util.Calendar;

/**
 * 耳温手动输入
 * 
 */
public class EarTemperatureInputFragment extends MeasureBaseFragment implements
		OnClickListener {
	private EditText temperatureInput;
	private TextView measureHint;
	private TextView inputHint;
	private TextView commonMeasureHint;
	private TextView commonStartMeasure;
	private TextView showDate;
	private TextView showTime;
	private TextView temperatureSave;
	private CardView startMeasureCard;
	private CardView startMeasureTemperatureCard;
	private CardView commonStartMeasureCard;
	private RadioGroup typeGroup;
	private LinearLayout typeHintLayout;
	private LinearLayout temperatureDeviceLayout;
	private String temperatureText;
	private EarTemperatureRecorder recordService;
	/**
	 * Date and time chosen by the user, filled with the current date, hour and minute in
	 * onCreateView and updated in place by the DateTimePickers dialogs; both submit paths read
	 * them by index straight into Calendar.set.
	 */
	private int selectedDate[] = new int[3];
	private int selectedTime[] = new int[3];
	private MeasureActivity measureActivity;
	private EarTemperature earTemperature;
	private ContactPerson contactPerson;
	/**
	 * Prefix for validation toasts and the input hint; set to the body-temperature or
	 * ear-temperature label in onActivityCreated, depending on supplement mode.
	 */
	private String measureTypeName = "";
	/**
	 * Source id handed to createRecord; no code in this class assigns it, so it stays null.
	 */
	private String sourceId = null;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// The cast means this fragment can only be hosted by a MeasureActivity; every later step
		// calls through this reference.
		measureActivity = (MeasureActivity) context;
	}

	private void showDateTimePicker() {
		DateTimePickers.pickDateTime(getActivity(), showDate, showTime, selectedDate,
				selectedTime);
	}

	private void showTimePicker() {
		DateTimePickers.pickTime(getActivity(), showTime, null, selectedDate,
				selectedTime);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_temperature_input,
				container, false);
		temperatureInput = (EditText) view
				.findViewById(R.id.temperature_input_etTV);
		measureHint = (TextView) view.findViewById(R.id.tv_measure_hint);
		commonMeasureHint = (TextView) view
				.findViewById(R.id.tv_common_measure_hint);
		commonStartMeasure = (TextView) view
				.findViewById(R.id.tv_common_start_measure);
		inputHint = (TextView) view.findViewById(R.id.tv_input_hint);
		showDate = (TextView) view.findViewById(R.id.tv_show_date);
		showTime = (TextView) view.findViewById(R.id.tv_show_time);
		temperatureSave = (TextView) view
				.findViewById(R.id.tv_temperature_save);
		startMeasureCard = (CardView) view.findViewById(R.id.ll_start_measure);
		startMeasureTemperatureCard = (CardView) view
				.findViewById(R.id.ll_start_measure_temperature);
		commonStartMeasureCard = (CardView) view
				.findViewById(R.id.cv_common_start_measure);
		typeGroup = (RadioGroup) view.findViewById(R.id.rg_type);
		typeHintLayout = (LinearLayout) view.findViewById(R.id.ll_type_hint);
		temperatureDeviceLayout = (LinearLayout) view
				.findViewById(R.id.ll_temperature_device);
		// Seeds both the labels and the backing arrays with the current time, so saving without
		// opening a picker stamps the value with the moment the view was built.
		DateTimePickers.fillCurrentDateHourMinute(showDate, showTime, selectedDate, selectedTime);
		contactPerson = measureActivity.getContactPerson();
		// Created only once, so the same recorder is reused when the view is rebuilt for this
		// fragment instance.
		if (recordService == null)
			recordService = new EarTemperatureRecorder();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startMeasureCard.setOnClickListener(this);
		startMeasureTemperatureCard.setOnClickListener(this);
		showDate.setOnClickListener(this);
		showTime.setOnClickListener(this);
		temperatureSave.setOnClickListener(this);
		commonStartMeasure.setOnClickListener(this);
		onVisible();

		// Restores text saved under et_value by onSaveInstanceState after the fragment is
		// recreated.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("et_value")) {
			temperatureInput.setText(savedInstanceState.getString("et_value"));
		}

		// Supplement mode shows the body-site selector and the device entry cards. Otherwise the
		// label is ear temperature and rb_ear is checked while the group is hidden, so
		// getValueType returns 0 in that mode.
		if (measureActivity.getMeasureProxy().getExtra(
				"key_current_supplement", false)) {
			measureTypeName = getResources().getString(
					R.string.body_temperature);
			temperatureInput.setHint(measureTypeName);
			startMeasureCard.setVisibility(View.VISIBLE);
			startMeasureTemperatureCard.setVisibility(View.VISIBLE);
			measureHint.setVisibility(View.VISIBLE);
			typeGroup.setVisibility(View.VISIBLE);
			typeHintLayout.setVisibility(View.VISIBLE);
			measureHint.setText(getString(R.string.add_record_measure_hint,
					getString(R.string.et_device)));
			inputHint.setText(getString(R.string.add_record_input_hint,
					getString(R.string.et_device)));
		} else {
			measureTypeName = getResources().getString(R.string.ear_temperature);
			temperatureInput.setHint(measureTypeName);
			startMeasureCard.setVisibility(View.GONE);
			startMeasureTemperatureCard.setVisibility(View.GONE);
			measureHint.setVisibility(View.GONE);
			typeGroup.setVisibility(View.GONE);
			typeGroup.check(R.id.rb_ear);
			typeHintLayout.setVisibility(View.GONE);
			inputHint.setText(R.string.add_record_measure_time_hint);
		}
		// The three extras below are applied in order, and each later block overrides visibility
		// set earlier. Self-entry chooses between one common start button and the two device
		// cards; the neither-entry flag then hides every entry point, whatever was set before.
		if (measureActivity.getMeasureProxy().getExtra(
				"key_is_self_enter", true)) {
			if (measureActivity.getMeasureProxy().getExtra(
					"key_display_single_temperature_start_button",
					false)) {
				temperatureDeviceLayout.setVisibility(View.GONE);
				startMeasureCard.setVisibility(View.GONE);
				startMeasureTemperatureCard.setVisibility(View.GONE);
				commonStartMeasureCard.setVisibility(View.VISIBLE);
				commonMeasureHint.setText(getString(
						R.string.add_record_measure_hint,
						getString(R.string.et_device)));
			} else {
				temperatureDeviceLayout.setVisibility(View.VISIBLE);
				startMeasureCard.setVisibility(View.VISIBLE);
				startMeasureTemperatureCard.setVisibility(View.VISIBLE);
				commonStartMeasureCard.setVisibility(View.GONE);
			}
		} else {
			commonStartMeasureCard.setVisibility(View.GONE);
			temperatureDeviceLayout.setVisibility(View.GONE);
		}
		if (measureActivity.getMeasureProxy().getExtra("key_neither_two_entry_nor_single_entry", false)){
			temperatureDeviceLayout.setVisibility(View.GONE);
			startMeasureCard.setVisibility(View.GONE);
			startMeasureTemperatureCard.setVisibility(View.GONE);
			commonStartMeasureCard.setVisibility(View.GONE);
		}
		// Caps the typed value at two decimals by rewriting the text.
		temperatureInput.addTextChangedListener(new TextWatcher() {
			boolean updating = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText below fires afterTextChanged again; this flag makes the nested call
				// return at once so the rewrite does not recurse.
				if (updating) {
					return;
				}
				boolean match = false;
				String temp = s.toString();
				updating = true;

				// Scans from the end for a dot with exactly three characters after it. Example:
				// typing 37.456 gives length 6, the dot at index 2 equals 6 - 4, so the text is
				// cut to substring(0, 5) = 37.45. The endsWith check trims a trailing dot left by
				// the cut, as 1.2.5 becomes 1.
				for (int i = temp.length() - 1; i >= 0; i--) {
					char c = temp.charAt(i);
					if ('.' == c) {
						if (i == temp.length() - 4) {
							match = true;
							temp = temp.substring(0, i + 3);
							if (temp.endsWith(".")) {
								temp = temp.substring(0, i + 1);
							}
							break;
						}
					}
				}
				if (match) {
					temperatureInput.setText(temp);
				}
				updating = false;
			}
		});
	}

	/**
	 * Returns true when the field is empty, when the value is outside 32.00 to 43.99 inclusive, or
	 * when it cannot be parsed as a float. The empty case shows no toast because both callers
	 * toast it first. An out-of-range value shows a toast and clears the field, so 44.0 empties
	 * it. An unparseable value shows ille_input and keeps the text.
	 */
	private boolean isTemperatureInvalid() {
		if (TextUtils.isEmpty(temperatureInput.getText().toString())) {
			return true;
		}

		try {
			Float temDegree = Float.parseFloat(temperatureInput.getText()
					.toString());
			if (temDegree < 32.00f || temDegree > 43.99f) {
				ToastUtil.show(getActivity(),
						measureTypeName
								+ getResources().getString(
										R.string.eart_not_pass_max_value),
						Toast.LENGTH_SHORT);
				temperatureInput.setText("");
				return true;
			}
		} catch (Exception e) {
			ToastUtil.show(getActivity(), R.string.ille_input,
					Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Paired with the et_value restore in onActivityCreated.
		outState.putString("et_value", temperatureInput.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onVisible() {

		// The title depends on mode: a fixed measurement title in supplement mode, otherwise the
		// measured account's nickname, or empty when there is no account. The right button is
		// hidden.
		ActionBar mActionBar = measureActivity.getSupportActionBar();

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
		if (measureActivity.getMeasureProxy().getExtra("key_current_supplement", false)){
			title.setText(measureActivity.getResources().getString(R.string.measure_surface_actionbar_title));
		}else{
			title.setText(measureActivity.getMeasureAccount() == null ? "" : measureActivity
					.getMeasureAccount().getNickname());
		}
		// 设置左上角图标
		ImageButton leftBtn = (ImageButton) v
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftBtn.setImageResource(R.drawable.personalinformationview_ic_cancel);
		leftBtn.setOnClickListener(this);

		ImageButton rightBtn = (ImageButton) v
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		rightBtn.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		rightBtn.setVisibility(View.GONE);

		mActionBar.setCustomView(v, lp);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);

		// Zeroing the parent Toolbar's content insets lets the custom view span the full bar
		// width; the cast assumes the action bar is backed by a Toolbar.
		if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
			((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	/**
	 * Provisional path: after validation it passes the trimmed text, the chosen time and the site
	 * code to measureActivity.showResult without saving anything here.
	 */
	private void submitTemporaryResult() {

		temperatureText = temperatureInput.getText().toString().trim();
		if (TextUtils.isEmpty(temperatureText)) {

			ToastUtil.show(
					getActivity(),
					measureTypeName
							+ getResources().getString(
									R.string.temperature_empty),
					Toast.LENGTH_SHORT);
			return;
		}
		if (isTemperatureInvalid()) {
			// 温度不合法时返回
			return;
		}

		Bundle data = new Bundle();
		// All six fields are set, so the seconds come from selectedTime while the milliseconds
		// stay those of the current instant.
		Calendar now = Calendar.getInstance();
		now.set(selectedDate[0], selectedDate[1], selectedDate[2],
				selectedTime[0], selectedTime[1], selectedTime[2]);
		data.putLong("measureTime", now.getTimeInMillis());
		data.putInt("value_type", getValueType());
		data.putString("temperatue", temperatureText);
		measureActivity.showResult(data);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch because the save case uses it to pick a path.
		boolean isFromResultDetial = measureActivity.getMeasureProxy()
				.getExtra("key_measure_entry_to_result_detail", false);
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case R.id.tv_show_date:
			showDateTimePicker();
			break;
		case R.id.tv_show_time:
			showTimePicker();
			break;

		case com.sellarel.mchat.R.id.actionbar_right:
		case R.id.tv_temperature_save:
			measureActivity.keyBoardCancel();
			boolean need_to_record = measureActivity.getMeasureProxy().getExtra(
					"need_to_record", true);
			// When recording is wanted and the screen was not opened from a result detail, the
			// value goes to the provisional result screen. Otherwise saving is routed through
			// ActionDispatcher under rightButton, whose callback runs submitMeasureResult.
			if (need_to_record && !isFromResultDetial) {
				submitTemporaryResult();
			} else {
				ActionDispatcher.dispatch("rightButton",
						new ActionDispatcher.ActionCallback() {
							@Override
							public void onAction() {
								submitMeasureResult();
							}
						});
			}
			break;
		case R.id.ll_start_measure:
		case R.id.tv_common_start_measure:
			measureActivity.showMeasureFragment((Bundle) null);
			break;
		case R.id.ll_start_measure_temperature:
			// Switches to the BBT module's measure flow. Its proxy is told not to use supplement
			// mode, this activity finishes, and a new MeasureActivity starts with no transition
			// animation. Inside this case the name measureActivity is the local Intent, not the
			// field.
			MeasureProxy proxy = MeasureFactory.getModuleByType(DeviceType2.BBT)
					.getMeasureFragmentProxy();
			proxy.putExtra("key_current_supplement", false);
			Intent measureActivity = new Intent(getActivity(),
					MeasureActivity.class);
			measureActivity.putExtra(
					MeasureProxy.class.getCanonicalName(), proxy);
			getActivity().overridePendingTransition(0, 0);
			measureActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			getActivity().finish();
			getActivity().overridePendingTransition(0, 0);
			startActivity(measureActivity);
			break;
		case R.id.temperature_input_etTV:
			showNumberPicker();
			break;
		}
	}

	/**
	 * Saving path. It validates the text and builds a record through recordService with the chosen
	 * time and site code. It marks the record abnormal from the rule item that the rule cache
	 * matches, then saves it for contactPerson.
	 */
	private void submitMeasureResult() {
		String temperatureInputTxt = temperatureInput.getText().toString()
				.trim();
		if (TextUtils.isEmpty(temperatureInputTxt)) {
			ToastUtil.show(
					getActivity(),
					measureTypeName
							+ getResources().getString(
									R.string.temperature_empty),
					Toast.LENGTH_SHORT);
			return;
		}
		if (isTemperatureInvalid()) {
			return;
		}
		float defaultTemperature = Float.valueOf(temperatureInputTxt);
		int valueType = getValueType();

		// Only five fields are set here, so the seconds and milliseconds keep the values of the
		// current instant rather than selectedTime[2].
		Calendar now = Calendar.getInstance();
		now.set(selectedDate[0], selectedDate[1], selectedDate[2],
				selectedTime[0], selectedTime[1]);

		earTemperature = recordService.createRecord(sourceId, ""
				+ defaultTemperature, now.getTimeInMillis(), valueType);

		NewRuleCache model = (NewRuleCache) RuleDataController.getInstance().getModel();

		RuleItem item = model.matchRuleItem(earTemperature, null, null);
		earTemperature.setAbnormal(item.getState());

		recordService.saveRecord(contactPerson, earTemperature,
				new OnCompleteListener() {
					@Override
					public void onComplete(int resultCode, Object data) {
						// The listener may fire after the user has left; in that case nothing is
						// done, so a finished activity is never touched.
						if (EarTemperatureInputFragment.this.getActivity() == null
								|| EarTemperatureInputFragment.this
										.getActivity().isFinishing()) {
							return;
						}

						boolean isFromResultDetial = measureActivity.getMeasureProxy().getExtra(
								"key_measure_entry_to_result_detail", false);
						// 11615 opens the new record's detail when the screen was entered from a
						// result detail, and otherwise finishes. 11616 and 11612 finish and show
						// error toast 11450. 11613 and 11614 show 11451 and keep the screen open.
						// Any other code is ignored.
						switch (resultCode) {
						case 11615:
							if (isFromResultDetial) {
								openSingleDetail(earTemperature.getMeasureUID());
							} else {
								measureActivity.finish();
							}
							break;
						case 11616:
							measureActivity.finish();
							ErrorDialogManager.showErrorToast(measureActivity,
									13, 11450);
							break;
						case 11613:
							ErrorDialogManager
									.showErrorToast(
											measureActivity,
											13, 11451);
							break;
						case 11614:
							ErrorDialogManager
									.showErrorToast(
											measureActivity,
											13, 11451);
							break;
						case 11612:
							ErrorDialogManager
									.showErrorToast(
											measureActivity,
											13, 11450);
							measureActivity.finish();
							break;
						}
					}
				});
		// Runs as soon as saveRecord returns, not from the listener, so it does not depend on the
		// reported result code.
		onMeasureStop();
		measureActivity.afterRecordSubmit();
	}

	/**
	 * Stores the contact under key_cp in TemporaryData before opening the detail through the
	 * ear-temperature module, then finishes this activity.
	 */
	private void openSingleDetail(String measureUID) {
		TemporaryData.save("key_cp", contactPerson);
		((EarTemperatureModule) DefaultModuleManager.getInstance()
				.getModuleByType(DeviceType2.ET)).toSingleDetail(getActivity(),
				measureUID, false);
		getActivity().finish();
	}

	/**
	 * Opens a decimal picker that starts from the typed value, or from 37.0 when the field is
	 * empty. The start value is scaled by the step of 10 into an integer, so 37.5 becomes 375. The
	 * range passed is 32 to 42.2, and the confirmed value replaces the field text.
	 */
	private void showNumberPicker() {
		String tempStr = temperatureInput.getText().toString();
		float temp = 37.0f;
		if (!tempStr.isEmpty()) {
			temp = Float.valueOf(temperatureInput.getText().toString());
		}
		float step = 10.0f;
		int now = (int) (temp * step);
		String title = getString(R.string.ear_temperature);
		String unit = getString(R.string.ear_temperature_unit);
		NumberPickerDialog.showDecimalPicker(getActivity(), now, 32f, 42.2f,
				title, unit, step, new NumberPickerDialog.PickerCallback() {
					@Override
					public void onConfirm(Object obj) {
						temperatureInput.setText(String.valueOf(obj));
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public void handleBack() {
		// In non-supplement mode, back returns to the measure fragment in the same activity; in
		// supplement mode it closes the activity.
		if (Boolean.FALSE.equals(measureActivity.getMeasureProxy().getExtra(
				"key_current_supplement", false))) {
			measureActivity.showMeasureFragment((Bundle) null);
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
	}

	/**
	 * Maps the checked radio button to the site code stored with the value: ear 0, mouth 1, oxter
	 * 2, anus 3. It also returns 0 when nothing is checked or the group is null.
	 */
	private int getValueType() {
		int valueType = 0;
		if (typeGroup != null) {
			switch (typeGroup.getCheckedRadioButtonId()) {
			case R.id.rb_ear:
				valueType = 0;
				break;
			case R.id.rb_mouth:
				valueType = 1;
				break;
			case R.id.rb_oxter:
				valueType = 2;
				break;
			case R.id.rb_anus:
				valueType = 3;
				break;
			}
		}
		return valueType;
	}
}
