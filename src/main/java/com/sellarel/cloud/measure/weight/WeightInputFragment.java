/*
 * Lets the user enter a weight by hand inside a MeasureActivity, with a date and time and, when
 * FrameworkFlags.networkEnabled is set, body-composition fields. The "conn" argument sets the
 * mode: without it the start-measure controls stay visible and saving builds a WeightEntity and
 * stores it through WeightEntityFactory; with it they are hidden and saving passes a Bundle to
 * measureActivity.showResult. Both paths check the weight with isWeightInvalid and build either an
 * eight-field result array or the weight split on ":". dateParts and timeParts are filled when the
 * view is created and by the pickers, and are read when saving.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.controller.WeightEntityFactory;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.profile.R;
import com.sellarel.widget.numberpicker.NumberPickerDialog;

import java.util.Calendar;

public class WeightInputFragment extends MeasureBaseFragment implements
		View.OnClickListener {

	private EditText weightEdit;
	private TextView dateText;
	private TextView timeText, measureHint, inputHint;
	private TextView startMeasureText, saveButton;
	private CardView startMeasureCard;
	private ScrollView scrollView;

	private EditText heightEdit, ageEdit, genderEdit, bmiEdit, fatEdit,
			muscleEdit, waterEdit, visceralFatEdit, boneEdit, bmrEdit;

	private MeasureActivity measureActivity;

	/**
	 * Both save paths pass these to Calendar.set as year, month, day, hour, minute and second in
	 * that order, so the month slot must hold Calendar's zero-based month.
	 */
	private int[] dateParts = new int[3], timeParts = new int[3];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = (MeasureActivity) activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onVisible() {
		// Builds a new custom action bar view each time the fragment becomes visible and replaces
		// whatever view was set before.
		ActionBar ab = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams rl2 = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View mView = inflater.inflate(R.layout.custom_actionbar_with_image,
				null);
		LinearLayout ll_actionbar_title = (LinearLayout) mView
				.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView mTextView = (TextView) mView.findViewById(R.id.actionbar_title);
		mTextView
				.setTextColor(getResources().getColorStateList(com.sellarel.mcloud.rafy.R.color.selector_share_white_font));
		// With "key_current_supplement" set the title is a fixed string; otherwise it is the
		// contact's nickname, or empty when there is no contact.
		if (measureActivity.getMeasureProxy().getExtra(
				"key_current_supplement", false)) {
			mTextView.setText(measureActivity.getResources().getString(
					com.sellarel.mcloud.rafy.R.string.measure_surface_actionbar_title));
			
		} else {
			mTextView
					.setText(measureActivity.getMeasureProxy().getContact() == null ? ""
							: measureActivity.getMeasureProxy().getContact().getNickname());
			
		}

		ImageView iv = (ImageView) mView.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
		// The extra defaults to true, so the title row gets a click listener unless it is set to
		// false; the image stays hidden either way.
		if (measureActivity.getMeasureProxy().getExtra(
				"key_is_self_enter", true)) {
			iv.setImageResource(com.sellarel.mcloud.rafy.R.drawable.guideview_ic_cutoveruser);
			iv.setVisibility(View.GONE);
			ll_actionbar_title.setOnClickListener(this);
		}

		ImageButton leftImageButton = (ImageButton) mView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftImageButton
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		leftImageButton.setOnClickListener(this);

		ImageButton mImageButton = (ImageButton) mView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		mImageButton
				.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		mImageButton.setOnClickListener(this);
		// The confirm button is hidden, so saving goes through tv_weight_save, which onClick
		// handles the same way.
		mImageButton.setVisibility(View.GONE);
		ab.setCustomView(mView, rl2);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);
		// Zeroing the Toolbar's content insets lets the custom view span the full width; the guard
		// skips this while the view has no parent.
		if (ab.getCustomView() != null && ab.getCustomView().getParent() != null) {
			((Toolbar) ab.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_weight_input, container,
				false);

		saveButton = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_weight_save);
		weightEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_weight);
		dateText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_show_date);
		timeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_show_time);

		measureHint = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_hint);
		startMeasureText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_start_measure);
		inputHint = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_input_hint);
		startMeasureCard = (CardView) view.findViewById(com.sellarel.mcloud.rafy.R.id.cv_start_measure);

		// Starts with the current date and time, so saving without opening a picker records the
		// moment the view was created.
		DateTimePickers.fillCurrentDateTime(dateText, timeText, dateParts, timeParts);

		Bundle mArg = getArguments();

		scrollView = (ScrollView) view.findViewById(com.sellarel.mcloud.rafy.R.id.sv_test);

		// A "conn" argument hides the start-measure controls; onClick reads startMeasureText's
		// visibility to choose between saveMeasure and submitWeight, and handleBack checks the
		// same key.
		if (mArg != null && mArg.containsKey("conn")) {
			startMeasureText.setVisibility(View.GONE);
			measureHint.setVisibility(View.GONE);
			startMeasureCard.setVisibility(View.GONE);
			inputHint.setText(com.sellarel.mcloud.rafy.R.string.add_record_measure_time_hint);
		} else {
			measureHint.setText(getString(com.sellarel.mcloud.rafy.R.string.add_record_measure_hint,
					getString(com.sellarel.mcloud.rafy.R.string.weight_device)));
			inputHint.setText(getString(com.sellarel.mcloud.rafy.R.string.add_record_input_hint,
					getString(com.sellarel.mcloud.rafy.R.string.weight_device)));
		}

		// The extra fields are bound only here, so they stay null without the flag; both save
		// paths read them only under the same flag.
		if (FrameworkFlags.networkEnabled) {
			scrollView.setVisibility(View.VISIBLE);
			bindEditTexts(view);
		}else{
			scrollView.setVisibility(View.GONE);
		}

		// 设置指定小数位
		weightEdit.addTextChangedListener(new TextWatcher() {

			// Blocks re-entry, because the setText below triggers afterTextChanged again.
			boolean isEditing;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				if (isEditing)
					return;
				String temp = edit.toString();
				isEditing = true;
				int posDot = -1;
				// Trims a value with exactly two decimals to one: in "12.34" the dot sits at index
				// 2, which is length 5 minus 3, so temp becomes "12.3". With any other number of
				// decimals, such as "12.345", no dot matches and the loop ends with posDot at -1,
				// leaving the text as typed.
				for (int i = temp.length() - 1; i >= 0; i--) {
					if ('.' == temp.charAt(i)) {
						posDot = i;
						if (posDot == temp.length() - 3) {
							temp = temp.substring(0, posDot + 2);
							// 如果 temp = "10."，去除 "."号
							if (temp.endsWith("."))
								temp = temp.substring(0, posDot + 1);
							break;
						}
					}
					// Resetting after every character that did not break out means posDot is at
					// least 0 only when a trim happened.
					posDot = -1;
				}
				if (posDot >= 0) {
					// 将修改后的 正确的值 设置到 weightEdit
					weightEdit.setText(temp);
				}
				isEditing = false;
			}
		});

		weightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
					
				}else{
					// Leaving the field validates it, which can clear an out-of-range value.
					isWeightInvalid();
				}
			}
		});;
		
		saveButton.setOnClickListener(this);
		return view;
	}

	/**
	 * 校验数据是否达到最大值
	 */
	private boolean isWeightInvalid() {
		// An empty field counts as invalid without a toast; both save paths test for empty first
		// and show their own message.
		if(TextUtils.isEmpty(weightEdit.getText().toString())){
			return true;
		}
		try {
			// Accepts 2 through 179.9 inclusive; "1.9" or "180" shows the limit toast and clears
			// the field.
			Float weight = Float.parseFloat(weightEdit.getText().toString());
			// 测量数据达到正负极限值
			if (weight.floatValue() < 2|| weight.floatValue() > 179.9f) {
				Toast.makeText(getActivity(),
						com.sellarel.mcloud.rafy.R.string.weight_not_pass_max_value, Toast.LENGTH_SHORT)
						.show();
				weightEdit.setText("");
				return true;
			}
			return false;

		} catch (Exception e) {
			// Text that does not parse, such as ".", shows an illegal-input toast and stays in the
			// field.
			Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.ille_input,
					Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	private void bindEditTexts(View view) {
		heightEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_tall);
		ageEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_age);
		genderEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_gender);
		bmiEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_bmi);
		fatEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_fat);
		muscleEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_muscle);
		waterEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_water);
		visceralFatEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_v_fat);
		boneEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_bone);
		bmrEdit = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_bmr);
	}

	/**
	 * Blank or non-numeric text, e.g. "" or "abc", becomes 0; "170" becomes 170.
	 */
	private Float parseFloatOrZero(String str) {
		try {
			return Float.valueOf(str);
		} catch (Exception e) {
			return 0f;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The save button's listener is set in onCreateView; all of these route through onClick.
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		startMeasureText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_weight_save:
		case com.sellarel.mchat.R.id.actionbar_right:
			measureActivity.keyBoardCancel();
			// The start-measure text is visible only without the "conn" argument, so in that mode
			// the record is stored here, and otherwise it is handed to the activity.
			if (startMeasureText.getVisibility() == View.VISIBLE) {
				saveMeasure();
			} else {
				submitWeight();
			}
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_show_date:
			pickDate();
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_show_time:
			pickTime();
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_start_measure:
			measureActivity.showMeasureFragment(null);
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_weight:
			showWeightPicker(weightEdit);
			break;
		default:
			break;
		}
	}

	private void pickTime() {
		DateTimePickers.pickTimeWithSeconds(getActivity(), timeText, null, dateParts, timeParts);
	}

	private void pickDate() {
		DateTimePickers.pickDateTime(getActivity(), dateText, timeText, dateParts, timeParts);
	}

	private void showWeightPicker(final TextView target) {
		// Starts the picker at 60.0: String.valueOf gives "60.0", the dot is at index 2, so the
		// integer part is 60 and the single decimal digit is 0. The integer wheel spans 2 to 149
		// and the decimal wheel 0 to 9.
		String df = String.valueOf(60.0f);
		int index = df.indexOf(".");
		int bInteger = Integer.valueOf(df.substring(0, index));
		int sInteger = Integer.valueOf(df.substring(index + 1, index + 2));
		NumberPickerDialog.showTwoPicker(getActivity(), bInteger, 2, 149,
				sInteger, 0, 9, "", "", new NumberPickerDialog.PickerCallback() {

					@Override
					public void onConfirm(Object value) {
						// The picked value is cast to String and written into the field as is.
						target.setText((String) value);
					}

					@Override
					public void onCancel() {

					}
				});
	}

	private void saveMeasure() {
		measureActivity.keyBoardCancel();

		Calendar calendar = Calendar.getInstance();
		// Builds the measure time from the picked date and time parts.
		calendar.set(dateParts[0], dateParts[1], dateParts[2], timeParts[0], timeParts[1], timeParts[2]);
		String weightValue = weightEdit.getText().toString();
		if (TextUtils.isEmpty(weightValue)) {
			Toast.makeText(getActivity(), "体重数据不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// 如果最大值是错误的,不走后面的程序
		if (isWeightInvalid())
			return;

		String[] result = null;
		if (FrameworkFlags.networkEnabled) {

			String height = heightEdit.getText().toString().trim();
			String age = ageEdit.getText().toString().trim();
			String gender = genderEdit.getText().toString().trim();
			String bmi = bmiEdit.getText().toString().trim();
			String fat = fatEdit.getText().toString().trim();
			String muscle = muscleEdit.getText().toString().trim();
			String water = waterEdit.getText().toString().trim();
			String vFat = visceralFatEdit.getText().toString().trim();
			String bone = boneEdit.getText().toString().trim();
			String bmr = bmrEdit.getText().toString().trim();

			// Eight slots are filled, each blank field as "0.0"; the BMI slot is computed from
			// weight and height, not taken from the BMI field.
			result = new String[8];
			Float tall = parseFloatOrZero(height);
			Integer agei = parseFloatOrZero(age).intValue();
			Integer genderi = parseFloatOrZero(gender).intValue();

			// Height is treated as centimetres and turned into square metres: 170 gives 170 × 170
			// / 10000 = 2.89.
			float tallS = (tall) * (tall) / 10000;
			result[0] = TextUtils.isEmpty(weightValue) ? "0.0" : weightValue; // 体重
			result[1] = TextUtils.isEmpty(fat) ? "0.0" : fat; // 脂肪
			result[2] = TextUtils.isEmpty(muscle) ? "0.0" : muscle; // 肌肉
			result[3] = TextUtils.isEmpty(water) ? "0.0" : water;// 水分
			// Rounds to one decimal: 65 / 2.89 ≈ 22.49, times 10 is 224.9, Math.round gives 225,
			// and dividing by 10f gives 22.5. With no height tallS is 0 and the slot becomes "0.0"
			// instead of a division by zero.
			result[4] = tallS > 0 ? String.valueOf(Math.round((parseFloatOrZero(weightValue) / tallS * 10)) / 10f) : "0.0";// BMI指数
			result[5] = TextUtils.isEmpty(bmr) ? "0.0" : bmr; // 基础代谢
			result[6] = TextUtils.isEmpty(bone) ? "0.0" : bone; // 骨量
			result[7] = TextUtils.isEmpty(vFat) ? "0.0" : vFat; // 内脏脂肪
		} else {
			// Without the flag the typed weight is split on ":"; a plain "65.5" yields a
			// one-element array.
			result = (weightValue + "").split(":");
		}

		WeightEntityFactory factory = new WeightEntityFactory();

		// A missing height is written back onto the contact person as "165" before it is read.
		if (TextUtils.isEmpty(measureActivity.getContactPerson().getHeight())) {
			measureActivity.getContactPerson().setHeight("165");
		}
		// Stays 165 if the stored height does not parse.
		float height = 165;
		try {
			height = Float
					.valueOf(measureActivity.getContactPerson().getHeight());
		} catch (Exception e) {
		}

		// Age is the difference of calendar years only, so months and days are ignored; with no
		// birthday, or one that fails to parse, it stays 18.
		int age = 18;
		if (!TextUtils
				.isEmpty(measureActivity.getContactPerson().getBirthday())) {
			try {
				age = Calendar.getInstance().get(Calendar.YEAR)
						- DateUtils.parseDateToCalendar(
								measureActivity.getContactPerson()
										.getBirthday()).get(Calendar.YEAR);
			} catch (Exception e) {
			}

		}

		// The account's birthday is the fallback, replaced when the contact's birthday parses to a
		// calendar.
		long birth = AccountProxy.getInstance().getCurrentAccount().getBirthday()
				.getTime();
		Calendar calenday = DateUtils
				.parseDateToCalendar(measureActivity.getContactPerson()
						.getBirthday());
		if (calenday != null) {
			birth = calenday.getTime().getTime();
		}

		// A typed weight alone is a manual record; the eight fields of a scale's reply make a measured one.
		final WeightEntity entity = result.length < 8 ? factory.createManualEntity(weightValue, calendar.getTimeInMillis())
				: factory.createMeasureEntity(result, calendar.getTimeInMillis(),
				null, birth,measureActivity.getContactPerson().getGender(),new float[]{age,height});
		// Only when the factory left the grade empty; at the default 165 cm a weight of 70 gives
		// 70 / 1.65 / 1.65 ≈ 25.7.
		if (entity.getAbnormal() == null) {
			// a typed weight is graded by its BMI at the person's height, as the scale's reading is
			entity.setAbnormal(WeightEvaluator.classifyBmi(entity.getWeight() / (height / 100) / (height / 100),
					measureActivity.getContactPerson().getGender()));
		}

		factory.saveEntityForPerson(measureActivity.getContactPerson(), entity, new OnCompleteListener() {

			@Override
			public void onComplete(int errCode, Object returnValue) {
				// The callback can arrive after the fragment has lost its activity or the activity
				// is finishing; then nothing is shown.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				// Read at completion, defaulting to false.
				boolean isDetail= measureActivity.getMeasureProxy().getExtra("key_measure_entry_to_result_detail",false);
				switch (errCode) {
				
				// 11612 shows an error toast and closes the activity, 11613 and 11614 show a toast
				// and leave the form open, 11615 and 11616 open the saved record's detail or
				// close, and any other code does nothing.
				case 11612:
					ErrorDialogManager
							.showErrorToast(measureActivity, 13,11450);
					measureActivity.finish();
					break;
				case 11613:
					ErrorDialogManager
							.showErrorToast(measureActivity, 13,11451);
					break;
				case 11614:
					ErrorDialogManager
							.showErrorToast(measureActivity, 13,11451);
					break;
				case 11615:
				case 11616:
					if(isDetail){
						openDetail(entity.getMeasureUID());
					}else{
						measureActivity.finish();
					}
					
					break;
				}
				
				
			}
		});
	}



	private void openDetail(String measureUid) {
		
		// The contact person is stored under "key_cp" in TemporaryData before the detail opens,
		// then the current activity finishes.
		TemporaryData.save("key_cp", measureActivity.getContactPerson());
		ModuleController<?> con = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.WEIGHT);
		con.toSingleDetail(getActivity(), measureUid, false);
		getActivity().finish();

	}

	/**
	 * Stores nothing itself; it puts the measure time and the result array into a Bundle and lets
	 * the activity show the result.
	 */
	private void submitWeight() {
		measureActivity.keyBoardCancel();
		Bundle resultData = new Bundle();

		Calendar calendar = Calendar.getInstance();
		calendar.set(dateParts[0], dateParts[1], dateParts[2], timeParts[0], timeParts[1], timeParts[2]);

		String weightValue = weightEdit.getText().toString();

		if (TextUtils.isEmpty(weightValue)) {
			Toast.makeText(getActivity(), "体重数据不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// 如果最大值是错误的,不走后面的程序
		if (isWeightInvalid())
			return;
		// 反馈数据
		resultData.putLong("measureTime", calendar.getTimeInMillis());
		String[] result = null;

		if (FrameworkFlags.networkEnabled) {
			String height = heightEdit.getText().toString().trim();
			String age = ageEdit.getText().toString().trim();
			String gender = genderEdit.getText().toString().trim();
			String bmi = bmiEdit.getText().toString().trim();
			String fat = fatEdit.getText().toString().trim();
			String muscle = muscleEdit.getText().toString().trim();
			String water = waterEdit.getText().toString().trim();
			String vFat = visceralFatEdit.getText().toString().trim();
			String bone = boneEdit.getText().toString().trim();
			String bmr = bmrEdit.getText().toString().trim();

			result = new String[8];
			Float tall = parseFloatOrZero(height);
			Integer agei = parseFloatOrZero(age).intValue();
			Integer genderi = parseFloatOrZero(gender).intValue();

			float tallS = (tall) * (tall) / 10000;
			result[0] = TextUtils.isEmpty(weightValue) ? "0.0" : weightValue; // 体重
			result[1] = TextUtils.isEmpty(fat) ? "0.0" : fat; // 脂肪
			result[2] = TextUtils.isEmpty(muscle) ? "0.0" : muscle; // 肌肉
			result[3] = TextUtils.isEmpty(water) ? "0.0" : water;// 水分
			result[4] = tallS > 0 ? String.valueOf(Math.round((parseFloatOrZero(weightValue) / tallS * 10)) / 10f) : "0.0";// BMI指数
			result[5] = TextUtils.isEmpty(bmr) ? "0.0" : bmr; // 基础代谢
			result[6] = TextUtils.isEmpty(bone) ? "0.0" : bone; // 骨量
			result[7] = TextUtils.isEmpty(vFat) ? "0.0" : vFat; // 内脏脂肪
			resultData.putStringArray("result", result);

			measureActivity.showResult(resultData);
		} else {
			result = (weightValue + "").split(":");
			resultData.putStringArray("result", result);

			measureActivity.showResult(resultData);
		}
	}

	@Override
	public void handleBack() {
		// With "conn" back returns to the measure fragment; otherwise it closes the activity.
		Bundle argument = getArguments();
		if (argument != null && argument.containsKey("conn")) {
			measureActivity.showMeasureFragment(null);
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Device messages are ignored by this fragment.
	 */
	@Override
	public void handleDeviceMessage(Message msg) {

	}
}
