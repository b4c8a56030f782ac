/*
 * Lets the user type a blood sugar reading by hand, with a date, a time and a meal state, and then
 * either passes it to the result screen or saves it directly. onAttach reads the unit setting, and
 * onCreateView wires the views, fills in the current date, time and meal state, and restores any
 * typed value. The save button picks the path: with the start-measure controls hidden,
 * submitMeasurement hands the value and time to the host activity's result screen, otherwise
 * saveRecord stores it through the controller that onActivityCreated creates. Both paths first run
 * validateInput, which clears values outside the allowed range for the current unit.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.MealTimeHelper;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.profile.R;
import com.sellarel.widget.CustomLinearLayout;
import com.sellarel.widget.numberpicker.NumberPickerDialog;

import java.util.Calendar;

/**
 * Must be attached to a MeasureActivity, because onAttach casts the host to it and most actions
 * call back into it.
 */
public class BloodSugarInputFragment extends MeasureBaseFragment implements
		View.OnClickListener {

	private View rootView;
	private EditText sugarInput; // 血糖值

	private TextView dateText;
	private TextView timeText;
	private TextView eatStateText; // 进食状态
	private TextView measureHintText;
	private TextView inputHintText;
	private TextView startMeasureText;
	private TextView saveText;
	private CustomLinearLayout container;
	private TextView unitText;
	private CardView startMeasureCard;

	/**
	 * Year, month and day, in that order, as passed to Calendar.set; filled in onCreateView and
	 * changed by the date picker.
	 */
	private int[] dateValues = new int[3];
	/**
	 * Hour, minute and second, following dateValues in the Calendar.set call; the time picker
	 * rewrites only the first two.
	 */
	private int[] timeValues = new int[3];

	/**
	 * Meal-state index used with MealTimeHelper; derived from the time of day unless the user
	 * picks one in the meal-state dialog.
	 */
	private int eatState; // 进食状态

	/**
	 * Trimmed text from the last submitMeasurement call, sent to the result screen as a string.
	 */
	private String sugarValue;

	private Dialog eatStateDialog;

	/**
	 * Created in onActivityCreated, so saveRecord relies on that callback having run before any
	 * click.
	 */
	private BloodSugarController recorder;
	private MeasureActivity measureActivity;
	/**
	 * Filled when a saved value is restored, and replaced by saveRecord so the save callback can
	 * read its measure UID.
	 */
	private BloodSugar bloodSugar;
	/**
	 * Overwritten in onAttach; the initial true is never used once the fragment is attached.
	 */
	private boolean mmolUnit = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = (MeasureActivity) activity;
		// Millimoles are chosen only when the setting exists and is true, so a missing setting
		// falls back to the mg unit.
		mmolUnit = MeasureFactory.getSettingValue(SettingItem.BS_UNIT_SWITCH) != null
				&& (Boolean) MeasureFactory.getSettingValue(SettingItem.BS_UNIT_SWITCH);
	}

	@Override
	protected void onVisible() {
		initActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view is looked up here, so the click handlers and validation only work after this
		// method has run.
		rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_bloodsugar_input,
				container, false);
		sugarInput = (EditText) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bloodsugar_input_etTV);
		dateText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_show_date);
		timeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_show_time);
		eatStateText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_eat_state);
		measureHintText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_hint);
		inputHintText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_input_hint);
		startMeasureText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_start_measure);
		this.container = (CustomLinearLayout) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.cll_fbi_container);
        unitText = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_unit);
        saveText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_sugar_save);
        startMeasureCard = (CardView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.cv_start_measure);
		startMeasureText.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		eatStateText.setOnClickListener(this);
        saveText.setOnClickListener(this);

		// Starts with the current date and time; the lines below derive the meal state from that
		// same moment.
		DateTimePickers.fillCurrentDateTime(dateText, timeText, dateValues,
				timeValues);
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, e.g. 07:30 gives 7 * 60 + 30 = 450, which getMealTimeIndex maps
		// to a meal state.
		int s = now.get(Calendar.HOUR_OF_DAY) * 60
				+ now.get(Calendar.MINUTE);
		eatState = MealTimeHelper.getMealTimeIndex(s);
		eatStateText.setText(MealTimeHelper.getMealTimeResId(eatState));

		// Builds the action bar now as well as whenever the base class reports the fragment
		// visible.
		onVisible();

		// Restores only the typed text saved by onSaveInstanceState; the date, time and meal state
		// shown are still the current ones.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("bs_input")) {
				if (bloodSugar == null) {
					bloodSugar = new BloodSugar();
				}
				String temp = savedInstanceState
						.getString("bs_input");
				// An empty saved entry becomes "0" so Float.valueOf has something to parse.
				temp = TextUtils.isEmpty(temp) ? "0" : temp;
				try {
					bloodSugar.setSugar(Float.valueOf(temp));
				} catch (NumberFormatException e) {
					// a partial entry such as "." is no number yet: shown as no value
				}
				// The stored value is shown back in the active unit, and the unit label is set to
				// match.
				if (mmolUnit) {
					sugarInput.setText(bloodSugar.getSugarDisplay());
					unitText.setText(com.sellarel.mcloud.rafy.R.string.bs_unit_mmol);
				} else {
					sugarInput.setText(bloodSugar.getSugerMgDisplay());
					unitText.setText(com.sellarel.mcloud.rafy.R.string.bs_unit_mg);
				}
			}
		}
		// The "key_current_supplement" extra switches the screen between supplement mode
		// (start-measure card shown, save stores directly) and the other mode (card hidden, save
		// goes to the result screen).
		boolean showStartBtn = measureActivity.getMeasureProxy().getExtra("key_current_supplement", false);
		if (showStartBtn) {
			startMeasureText.setVisibility(View.VISIBLE);
			measureHintText.setVisibility(View.VISIBLE);
			startMeasureCard.setVisibility(View.VISIBLE);
			measureHintText
					.setText(getString(com.sellarel.mcloud.rafy.R.string.add_record_measure_hint,
							getString(com.sellarel.mcloud.rafy.R.string.bs_device)));
			inputHintText.setText(getString(com.sellarel.mcloud.rafy.R.string.add_record_input_hint,
					getString(com.sellarel.mcloud.rafy.R.string.bs_device)));
		} else {
			startMeasureText.setVisibility(View.GONE);
			measureHintText.setVisibility(View.GONE);
			startMeasureCard.setVisibility(View.GONE);
			inputHintText.setText(com.sellarel.mcloud.rafy.R.string.add_record_measure_time_hint);
		}
        // Cuts the entry back to one decimal place while the user types, e.g. "5.67" has its point
        // at index 1 = 4 - 3, so it becomes "5.6".
        sugarInput.addTextChangedListener(new TextWatcher() {
            // Set while the watcher rewrites the text, because setText fires afterTextChanged
            // again and would otherwise re-enter.
            boolean formatting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String input = s.toString();
                boolean valid = true;
                formatting = true;
                // keep at most one digit after the decimal point
                for (int i = input.length() - 1; i >= 0; i--) {
                    if ('.' == input.charAt(i) && i == input.length() - 3) {
                        input = input.substring(0, i + 2);
                        if (input.endsWith(".")) {
                            input = input.substring(0, i + 1);
                        }
                        valid = false;
                        break;
                    }
                }
                if (!valid) {
                    sugarInput.setText(input);
                }
                formatting = false;
            }
        });
        // Checks the range as soon as the field loses focus, not only when saving.
        sugarInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInput();
                }
            }
        });
		return rootView;
	}

    /**
     * Returns true when the caller must stop: an empty entry returns true, and an unparseable one
     * shows a toast and also returns true. Both save paths test for empty text before calling it.
     */
    private boolean validateInput() {
        String input = sugarInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            return true;
        }
        try {
            return checkRange();
        } catch (Exception e) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.ille_input, Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Returns true and clears the field when the value is out of range; throws
     * NumberFormatException on text that is not a number, which validateInput catches.
     */
    private boolean checkRange() {
        String input = sugarInput.getText().toString();
        float d = Float.parseFloat(input);
        if (mmolUnit) {
            // The mg bounds below are these mmol bounds times 18: 0.6 * 18 = 10.8 and 33.8 * 18 =
            // 608.4.
            if (d < 0.6f || d > 33.8f) {
                Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.sugar_not_pass_max_value,
                        Toast.LENGTH_SHORT).show();
                sugarInput.setText("");
                return true;
            }
        } else {
            if (d < 10.8f || d > 608.4f) {
                Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.sugar_not_pass_max_value_mg,
                        Toast.LENGTH_SHORT).show();
                sugarInput.setText("");
                return true;
            }
        }
        return false;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saved trimmed under the key that onCreateView reads back.
		outState.putString("bs_input", sugarInput.getText()
				.toString().trim());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Used when the start-measure controls are hidden; nothing is stored here, and the reading
	 * goes to the result screen instead.
	 */
	private void submitMeasurement() {
		sugarValue = sugarInput.getText().toString().trim();
		if (TextUtils.isEmpty(sugarValue)) {
			ErrorDialogManager.showErrorToast(measureActivity, 13, 11418);
			return;
		}
        if (validateInput()) {
            return;
        }
		// The meal state goes through the measure proxy rather than the bundle, so the result
		// screen must read it from there.
		measureActivity.getMeasureProxy().putExtra("measureState", eatState);
		onMeasureStop();
		Bundle params = new Bundle();
		params.putString("blood_sugar", sugarValue);
		Calendar calendar = Calendar.getInstance();
		// Same date and time assembly as saveRecord, giving the measurement time in milliseconds.
		calendar.set(dateValues[0], dateValues[1], dateValues[2],
				timeValues[0], timeValues[1], timeValues[2]);
		params.putLong("measureTime",
				calendar.getTimeInMillis());
		measureActivity.showResult(params);
	}

	/**
	 * 保存记录<br/>
	 */
	private void saveRecord() {
		// Marks a measurement as started before validation, so the early returns below leave it
		// without the matching onMeasureStop.
		onMeasureStart();
		String temp = sugarInput.getText().toString().trim();
		if (TextUtils.isEmpty(temp)) {
			ErrorDialogManager.showErrorToast(measureActivity, 13, 11418);
			return;
		} else {
			if(validateInput()) {
				return;
			}
		}
		if (!TextUtils.isEmpty(temp)) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(dateValues[0], dateValues[1], dateValues[2],
					timeValues[0], timeValues[1], timeValues[2]);
			BloodSugarModule module = (BloodSugarModule) DefaultModuleManager
					.getInstance().getModuleByType(
							AccountProxy.getInstance().getCurrentAccount(),
							DeviceType2.BS);
			// The text is passed unparsed; the controller builds the BloodSugar that the callback
			// later reads for its measure UID.
			bloodSugar = recorder.createMeasurement(null, temp,
					calendar.getTimeInMillis(), true, eatState);
			recorder.saveSugarForPerson(measureActivity.getContactPerson(), bloodSugar, new OnCompleteListener() {
				@Override
				public void onComplete(int retCode, Object result) {
					// The callback can arrive after the screen is gone, so it does nothing once
					// the activity is missing or finishing.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
                    // Decides whether a successful save opens the new record's detail view or just
                    // closes the screen.
                    boolean flag = measureActivity.getMeasureProxy().getExtra("key_measure_entry_to_result_detail", false);
					switch (retCode) {
						// Result codes are handled as they stand: the first shows a message and
						// closes the screen, the next two only show a message and keep the entry
						// for another try, and the last pair counts as success.
						case 11612:
                            ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                            BloodSugarInputFragment.this.measureActivity.finish();
							break;
						case 11613:
							ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
							break;
						case 11614:
							ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
							break;
						case 11615:
						case 11616:
                            if(flag){
                                openSingleDetail(bloodSugar.getMeasureUID());
                            }else {
                                BloodSugarInputFragment.this.measureActivity.finish();
                            }
							break;
						default:
							break;
					}
				}
			});
			// Called right after saveSugarForPerson is started, not from inside the completion
			// callback.
			onMeasureStop();
		} else {
			ErrorDialogManager.showErrorToast(measureActivity, 13, 11418);
		}
	}

	private void openSingleDetail(String measureUid) {
		// Stores the contact person under "key_cp" before the detail screen opens, then closes
		// this activity so going back does not return to the entry form.
		TemporaryData.save("key_cp", measureActivity.getContactPerson());
		DefaultModuleManager.getInstance().getModuleByType(DeviceType2.BS)
				.toSingleDetail(getActivity(), measureUid, false);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
		case com.sellarel.mcloud.rafy.R.id.tv_sugar_save:
            // Hides the keyboard before saving so the typed value is final.
            measureActivity.keyBoardCancel();

            // The start-measure text's visibility stands in for the supplement-mode flag that
            // onCreateView used to set it.
            if (startMeasureText.getVisibility() == View.GONE) {
                submitMeasurement();
            } else {
                saveRecord();
            }
			break;
		case com.sellarel.mcloud.rafy.R.id.bloodsugar_input_etTV:
            showSugarPicker();
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_eat_state: // 选择饮食状态 早中晚餐
			showEatStatePicker();
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_show_date:
			showDatePicker();
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_show_time:
			showTimePicker();
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_start_measure:
			// Switches the host to the device measuring screen with no arguments.
			measureActivity.showMeasureFragment((Bundle) null);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化Actionbar，实例化对象和设置监听器
	 */
	private void initActionBar() {
		android.support.v7.app.ActionBar ab = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams abLayoutParam = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Inflated fresh on each call, so each visibility change installs a new custom view.
		View view = LayoutInflater.from(getActivity())
				.inflate(R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		// Supplement mode shows a fixed title; otherwise the contact's nickname, or an empty title
		// if there is no contact.
		if (measureActivity.getMeasureProxy().getExtra("key_current_supplement",
				false)) {
			title.setText(measureActivity.getResources().getString(
					com.sellarel.mcloud.rafy.R.string.measure_surface_actionbar_title));
		} else {
			title.setText(measureActivity.getContactPerson() == null ? "" : measureActivity.getContactPerson().getNickname());
		}
		ImageButton left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		left.setOnClickListener(this);

		ImageButton right = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		right.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		right.setOnClickListener(this);
		// The right-hand confirm button is hidden, so saving goes through the tv_sugar_save view
		// instead.
		right.setVisibility(View.GONE);

		ab.setCustomView(view, abLayoutParam);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);

		// Clears the Toolbar's default content insets so the custom view spans the full width.
		if (ab.getCustomView() != null) {
			if (ab.getCustomView().getParent() != null) {
				Toolbar v = (Toolbar) ab.getCustomView().getParent();
				v.setContentInsetsAbsolute(0, 0);
			}
		}
	}

	/**
	 * 日期选择器
	 */
	private void showDatePicker() {
		// The date picker can change both the date and time arrays and update both labels.
		DateTimePickers.pickDateTime(getActivity(), dateText, timeText,
				dateValues, timeValues);
	}

	/**
	 * 时间选择器
	 */
	private void showTimePicker() {
		DateTimePickers.showTimePicker(measureActivity, dateValues, timeValues,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						timeValues[0] = hourOfDay;
						timeValues[1] = minute;
						timeText.setText(String.format("", timeValues[0],
								timeValues[1], timeValues[2]));
						// Picking a time recomputes the meal state from it, replacing any state
						// chosen earlier in the meal-state dialog.
						int s = hourOfDay * 60 + minute;
						eatState = MealTimeHelper.getMealTimeIndex(s);
						eatStateText.setText(MealTimeHelper
								.getMealTimeResId(eatState));
					}
				});
	}

	/**
	 * 选择定义饭后，饭前选择
	 */
	private void showEatStatePicker() {

		BloodSugarConfigDialog beforeConfigDialog = new BloodSugarConfigDialog(
				getActivity(), measureActivity.getMeasureProxy());
		beforeConfigDialog
				.setStateListener(new BloodSugarConfigDialog.OnStateSelectedListener() {

					@Override
					public void onStateSelected(int state) {
						eatState = state;
						eatStateText.setText(MealTimeHelper
								.getMealTimeResId(eatState));
					}
				});
		// Shown only when create returns a dialog; the reference is kept in eatStateDialog.
		eatStateDialog = beforeConfigDialog.create();
		if (eatStateDialog != null) {
			eatStateDialog.show();
		}
	}

    private void showSugarPicker() {
        // The picker works in whole units plus one decimal digit; an empty field starts it at 6.0.
        int decimal = 0;
        float sugar;
        if (sugarInput.getText().toString().isEmpty()) {
            sugar = 6.0f;
        } else {
            sugar = Float.valueOf(sugarInput.getText().toString());
            // Takes the first digit after the point, e.g. "7.4" gives integer part 7 and decimal
            // 4.
            decimal = Integer.parseInt(String.valueOf(sugar).split("\\.")[1].substring(0, 1));
        }
        NumberPickerDialog.showTwoPickerWithLimits(getActivity(),
                (int) sugar, 0, 33, decimal, 0, 9, new int[]{}, new int[]{},
                getString(com.sellarel.mcloud.rafy.R.string.blood_sugar),
                getString(com.sellarel.mcloud.rafy.R.string.bs_unit_mmol),
                new NumberPickerDialog.PickerCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(Object confirmedValue) {
                        // Rounds to one decimal place, e.g. 7.45 * 10 = 74.5 rounds to 75, then 75
                        // / 10.0 = 7.5; setting the text also goes through the watcher.
                        sugarInput.setText(Math.round(Double
                                .valueOf(String.valueOf(confirmedValue)) * 10.0)
                                / 10.0 + "");
                    }
                }
        );
    }

	@Override
	public void handleBack() {
		// In supplement mode back closes the activity; otherwise it returns to the measuring
		// screen.
		boolean showStartBtn = measureActivity.getMeasureProxy().getExtra("key_current_supplement", false);
		if (showStartBtn) {
			measureActivity.finish();
		} else {
			measureActivity.showMeasureFragment((Bundle) null);
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here rather than in onCreateView, so it exists only after the activity has
		// finished its own creation.
		recorder = new BloodSugarController();
	}
}
