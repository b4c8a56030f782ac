/*
 * Collects a blood-oxygen saturation value and a pulse rate typed or picked by the user, plus a
 * measurement date and time, inside a MeasureActivity host. The host's "key_current_supplement"
 * extra sets the mode. When it is true, a start-measure entry is shown and saving builds a
 * BloodOxygen record, runs it through the rule engine and stores it, then reacts to the
 * controller's result code. When it is false, saving only packs the values into a Bundle for the
 * host's showResult. The dateValues and timeValues arrays are shared between the date and time
 * pickers and both save paths, which turn them into a timestamp.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.dialog.numberpick.NumberPickDialogs;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenRecordController;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.widget.CustomLinearLayout;

import java.util.Calendar;

/**
 * BloodOxygenInputFragment<br/>
 * 血氧心率
 */
public class BloodOxygenInputFragment extends MeasureBaseFragment implements
		View.OnClickListener
{

	/**
	 * The two value fields are read directly by every validator and save path, so their text is
	 * the only copy of the current input.
	 */
	private TextView saveTextView, rateTextView, oxygenTextView;
	private TextView dateTextView, timeTextView;
	private TextView measureHintTextView, inputHintTextView;
	private TextView startMeasureTextView;

	/**
	 * Trimmed copies of the field text, taken at the start of each save attempt.
	 */
	private String oxygenValue, rateValue;

	/**
	 * Year, month and day as handed to Calendar.set, which treats index 1 as a zero-based month.
	 */
	private int[] dateValues = new int[3];
	/**
	 * Hour of day, minute and second, in the order Calendar.set expects.
	 */
	private int[] timeValues = new int[3];

	/**
	 * Null until saveMeasurement builds a record; updateAbnormalState and the save callback both
	 * read it afterwards.
	 */
	private BloodOxygen bloodOxygen;

	private BloodOxygenRecordController bloodOxygenController;
	private CustomLinearLayout containerLayout;
	private CardView startMeasureCard;

	private MeasureActivity measureActivity;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MeasureActivity or this cast throws; every mode check, dialog and
		// navigation call goes through this reference.
		measureActivity = (MeasureActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View fragmentMainView = inflater.inflate(
				R.layout.fragment_oxygen_input, container, false);
		saveTextView = (TextView) fragmentMainView
				.findViewById(R.id.tv_oxygen_save);
		rateTextView = (TextView) fragmentMainView
				.findViewById(R.id.oxygen_input_rateTV);
		oxygenTextView = (TextView) fragmentMainView
				.findViewById(R.id.oxygen_input_oxygenTV);

		dateTextView = (TextView) fragmentMainView
				.findViewById(R.id.tv_show_date);
		timeTextView = (TextView) fragmentMainView
				.findViewById(R.id.tv_show_time);
		
		measureHintTextView = (TextView) fragmentMainView
				.findViewById(R.id.tv_measure_hint);
		inputHintTextView = (TextView) fragmentMainView
				.findViewById(R.id.tv_input_hint);
		startMeasureTextView = (TextView) fragmentMainView
				.findViewById(R.id.tv_start_measure);
		containerLayout = (CustomLinearLayout) fragmentMainView
				.findViewById(R.id.cll_foi_container);
		startMeasureCard = (CardView) fragmentMainView
				.findViewById(R.id.cv_start_measure);
		// Seeds the labels and both arrays with the current moment, so saving without opening a
		// picker stamps the record with the time the view was created.
		DateTimePickers.fillCurrentDateTime(dateTextView, timeTextView, dateValues, timeValues);
		return fragmentMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The controller exists from here on; saveMeasurement relies on it being set before any
		// save click can arrive.
		bloodOxygenController = new BloodOxygenRecordController();
		onVisible();
		bindListeners();
		// The key is only written by onSaveInstanceState, so this restores typed values after
		// recreation and is skipped on a fresh start.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("bo_rate"))
		{
			rateTextView.setText(savedInstanceState.getString("bo_rate"));
			oxygenTextView.setText(savedInstanceState.getString("bo_oxy"));
		}	
		
		// 补录时显示测量入口
		if (measureActivity.getMeasureProxy().getExtra("key_current_supplement", false))
		{
			startMeasureTextView.setVisibility(View.VISIBLE);
			measureHintTextView.setVisibility(View.VISIBLE);
			startMeasureCard.setVisibility(View.VISIBLE);
			measureHintTextView.setText(getString(R.string.add_record_measure_hint, getString(R.string.boxy_device)));
			inputHintTextView.setText(getString(R.string.add_record_input_hint,getString(R.string.boxy_device)));
		}
		else
		{
			startMeasureTextView.setVisibility(View.GONE);
			measureHintTextView.setVisibility(View.GONE);
			startMeasureCard.setVisibility(View.GONE);
			inputHintTextView.setText(R.string.add_record_measure_time_hint);
		}
	}

	/**
	 * Save, date, time and start-measure react to clicks; the two value fields are instead checked
	 * when they lose focus.
	 */
	private void bindListeners()
	{
		saveTextView.setOnClickListener(this);
		dateTextView.setOnClickListener(this);
		timeTextView.setOnClickListener(this);
		startMeasureTextView.setOnClickListener(this);

		oxygenTextView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Validation runs only when focus leaves the field, so partial input is not
				// rejected while typing.
				if (!hasFocus)
				{
					validateOxygen();
				}
			}

		});
		rateTextView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					validateRate();
				}
			}

		});
	}

	/**
	 * Empty text is ignored. A number outside 35–99 shows a toast and clears the field, e.g. "100"
	 * is wiped. Non-numeric text only shows the illegal-input toast and keeps the text.
	 */
	private void validateOxygen()
	{
		if (TextUtils.isEmpty(oxygenTextView.getText().toString()))
		{
			return;
		}
		try
		{
			Integer oxygenVal = Integer.parseInt(oxygenTextView.getText()
					.toString());
			if (oxygenVal < 35 || oxygenVal > 99)
			{
				Toast.makeText(getActivity(), R.string.oxy_not_pass_max_value,
						Toast.LENGTH_SHORT).show();
				oxygenTextView.setText("");
			}

		} catch (Exception e)
		{
			Toast.makeText(getActivity(), R.string.ille_input,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same pattern with the 30–200 range: "25" is cleared with a toast, while empty text passes
	 * silently.
	 */
	private void validateRate()
	{
		if (TextUtils.isEmpty(rateTextView.getText().toString()))
		{
			return;
		}
		try
		{
			Integer rateVal = Integer
					.parseInt(rateTextView.getText().toString());
			if (rateVal < 30 || rateVal > 200)
			{
				Toast.makeText(getActivity(), R.string.rate_not_pass_max_value,
						Toast.LENGTH_SHORT).show();
				rateTextView.setText("");
			}

		} catch (Exception e)
		{
			Toast.makeText(getActivity(), R.string.ille_input,
					Toast.LENGTH_SHORT).show();
		}
	}

	// 校验输入范围，非法时返回true
	private boolean validateInputs()
	{
		// Oxygen is checked before rate, and rate is looked at only if oxygen is in range, so each
		// call clears at most one field. For example, oxygen 96 with rate 250 clears the rate and
		// returns true. A parse failure in either field lands in the catch block, which marks the
		// input illegal without clearing anything.
		boolean illegal = false;
		try
		{
			if (Integer.parseInt(oxygenTextView.getText().toString()) < 35
					|| Integer
							.parseInt(oxygenTextView.getText().toString()) > 99)
			{
				illegal = true;
				Toast.makeText(getActivity(), R.string.oxy_not_pass_max_value,
						Toast.LENGTH_SHORT).show();
				oxygenTextView.setText("");
			} else if (Integer.parseInt(rateTextView.getText().toString()) < 30
					|| Integer.parseInt(rateTextView.getText().toString()) > 200)
			{
				illegal = true;
				Toast.makeText(getActivity(), R.string.rate_not_pass_max_value,
						Toast.LENGTH_SHORT).show();
				rateTextView.setText("");
			}
		} catch (Exception e)
		{
			illegal = true;
			Toast.makeText(getActivity(), R.string.ille_input,
					Toast.LENGTH_SHORT).show();
		}
		return illegal;
	}

	@Override
	protected void onVisible()
	{
		// Rebuilds the custom action bar on each call, so the title follows the current mode and
		// account.
		ActionBar actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams paramsReal = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		// Inflated without a parent; sizing comes from paramsReal when the view is passed to
		// setCustomView below.
		View actionbarCustomView = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView contentTextView = (TextView) actionbarCustomView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		// 根据当前是否为补录
		if (measureActivity.getMeasureProxy().getExtra("key_current_supplement", false))
		{
			contentTextView.setText(measureActivity.getResources().getString(R.string.measure_surface_actionbar_title));
		}
		else 
		{
			// Falls back to an empty title when the host has no measure account.
			contentTextView.setText(null == measureActivity.getMeasureAccount()
					 ? ""
					: measureActivity.getMeasureAccount().getNickname());
		}
		
		ImageButton imageButton1 = (ImageButton) actionbarCustomView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageButton1
				.setImageResource(R.drawable.personalinformationview_ic_cancel);
		imageButton1.setOnClickListener(this);
		ImageButton imageButton2 = (ImageButton) actionbarCustomView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		imageButton2
				.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		imageButton2.setOnClickListener(this);
		// The right button is wired to the save case but hidden, so saving goes through
		// tv_oxygen_save.
		imageButton2.setVisibility(View.GONE);
		actionBar.setCustomView(actionbarCustomView, paramsReal);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Zeroes the hosting Toolbar's content insets so the custom view can span its full width;
		// this assumes the parent is a Toolbar.
		if (null != actionBar.getCustomView()
				&& null != actionBar.getCustomView().getParent())
		{
			Toolbar parent = (Toolbar) actionBar.getCustomView()
					.getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Only the two value texts are kept across recreation; onActivityCreated reads them back
		// under the same keys.
		outState.putString("bo_rate", rateTextView.getText().toString());
		outState.putString("bo_oxy", oxygenTextView.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case com.sellarel.widget.R.id.actionbar_left:
				handleBack();
				break;
			case R.id.oxygen_input_oxygenTV:
				showOxygenPicker();
				break;
			case R.id.oxygen_input_rateTV:
				showRatePicker();
				break;
			case R.id.tv_oxygen_save:
			case com.sellarel.mchat.R.id.actionbar_right:
				measureActivity.keyBoardCancel();
				// The start-measure entry is GONE only when the supplement extra is false, so this
				// branch picks the Bundle path in that mode and the direct-save path otherwise.
				if (startMeasureTextView.getVisibility()==View.GONE)
				{
					saveSupplement();
				}
				else
				{
					saveMeasurement();
				}
				
				break;
			case R.id.tv_show_date:
				showDateTimePicker();
				break;
			case R.id.tv_show_time:
				showTimePicker();
				break;
			case R.id.tv_start_measure:
				measureActivity.showMeasureFragment(null);
				break;
			default:
				break;
		}

	}

	private void showDateTimePicker()
	{
		// Updates both labels and both shared arrays, which the save paths read later.
		DateTimePickers.pickDateTime(getActivity(),
				dateTextView, timeTextView, dateValues, timeValues);
	}

	private void showTimePicker()
	{
		// Time-only picker; the date view argument is null, so only the time label and timeValues
		// change.
		DateTimePickers
				.pickTimeWithSeconds(getActivity(), timeTextView, null, dateValues, timeValues);
	}

	/**
	 * Empty checks come first, each with its own error dialog code, then the range check. Only
	 * when all pass is onMeasureStop called and the Bundle handed to showResult. Nothing is stored
	 * here.
	 */
	private void saveSupplement()
	{
		oxygenValue = oxygenTextView.getText().toString().trim();
		rateValue = rateTextView.getText().toString().trim();

		if (TextUtils.isEmpty(oxygenValue))
		{
			ErrorDialogManager.showErrorDialog(measureActivity, 13, 11410, false);
			return;
		}
		else if (TextUtils.isEmpty(rateValue))
		{
			ErrorDialogManager.showErrorDialog(measureActivity, 13, 11411, false);
			return;
		}
		else if (validateInputs()){
			return;
		}
		
		onMeasureStop();

		// 将数据封装到bundle中，跳转到扩展页面。
		Bundle bundle = new Bundle();
		bundle.putString("oxygen", oxygenValue);
		bundle.putString("rate", rateValue);
		Calendar calendar = Calendar.getInstance();
		// Calendar.set leaves the millisecond field from getInstance untouched, so measureTime
		// carries the current sub-second part, e.g. 10:05:30 becomes 10:05:30.417.
		calendar.set(dateValues[0], dateValues[1], dateValues[2],
				timeValues[0], timeValues[1], timeValues[2]);
		bundle.putLong("measureTime", calendar.getTimeInMillis());
		measureActivity.showResult(bundle);
	}

	/**
	 * Requires bloodOxygen to be built first. The rule engine matches on the record alone and its
	 * state is written back as the abnormal flag before saving.
	 */
	private void updateAbnormalState()
	{
		NewRuleCache rpc = (NewRuleCache) RuleDataController
				.getInstance().getModel();
		// 调用规则引擎传入参数，返回对应的异常状态。
		RuleItem ruleItem = rpc.matchRuleItem(bloodOxygen, null, null);
		bloodOxygen.setAbnormal(ruleItem.getState());
	}

	// 手机录入数据
	private void saveMeasurement()
	{
		onMeasureStart();
		oxygenValue = oxygenTextView.getText().toString().trim();
		rateValue = rateTextView.getText().toString().trim();

		if (TextUtils.isEmpty(oxygenValue))
		{
			ErrorDialogManager.showErrorDialog(measureActivity, 13, 11410, false);
			return;
		}
		else if (TextUtils.isEmpty(rateValue))
		{
			ErrorDialogManager.showErrorDialog(measureActivity, 13, 11411, false);
			return;
		}
		 else if (validateInputs())
         {
             return;
         }

		// Same timestamp construction as saveSupplement, including the leftover milliseconds.
		Calendar calendar = Calendar.getInstance();
		calendar.set(dateValues[0], dateValues[1], dateValues[2],
				timeValues[0], timeValues[1], timeValues[2]);

		// A result of 0 lets the save go ahead; any other value is shown as the error code in the
		// else branch.
		int result = BloodOxygenModule.numericalValidation(
				Integer.parseInt(oxygenValue), Integer.parseInt(rateValue));
		if (result == 0)
		{
			// Parsing cannot throw here because validateInputs has already parsed both values
			// successfully.
			bloodOxygen = bloodOxygenController.buildRecord(null,
					Integer.parseInt(oxygenValue),
					Integer.parseInt(rateValue), null, false,
					calendar.getTimeInMillis());
			updateAbnormalState();
			bloodOxygenController.saveRecord(
					measureActivity.getContactPerson(), bloodOxygen,
					new OnCompleteListener()
					{

						@Override
						public void onComplete(int resultCode, Object data)
						{
							// The callback may arrive after the fragment is detached or the
							// activity is closing; UI work is skipped then.
							if (getActivity() == null
									|| getActivity().isFinishing())
							{
								return;
							}
							// Chooses between opening the record's detail page and simply closing,
							// for the two result codes that lead on.
							boolean done = measureActivity.getMeasureProxy().getExtra(
									"key_measure_entry_to_result_detail",
									false);
							switch (resultCode)
							{
							// 11612 shows an error and closes the activity; 11613 and 11614 show
							// the same error and keep the screen open.
							case 11612:
								ErrorDialogManager.showErrorDialog(
										measureActivity, 13,
										11450, false);
								measureActivity.finish();
								break;
							case 11613:
								ErrorDialogManager.showErrorDialog(
										measureActivity, 13,
										11451, false);
								break;
							case 11614:
								ErrorDialogManager.showErrorDialog(
										measureActivity, 13,
										11451, false);
								break;
							case 11615:
							case 11616:
								if (done)
								{
									openDetailPage(bloodOxygen
											.getMeasureUID());
								} else
								{
									measureActivity.finish();
								}

								break;
							default:
								break;
							}
						}
					});
			// Runs right after saveRecord returns, not inside the callback, so it does not wait
			// for the result code.
			onMeasureStop();
		}
		else {
	        ErrorDialogManager.showErrorDialog(measureActivity, 13, result, false);
		}
	}

	/**
	 * Parks the contact person in TemporaryData under "key_cp" for the detail screen, opens it,
	 * then closes this activity.
	 */
	private void openDetailPage(String measureUid)
	{
		TemporaryData.save("key_cp",
				measureActivity.getContactPerson());
		DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXY)
				.toSingleDetail(getActivity(), measureUid, false);
		measureActivity.finish();
	}

	/**
	 * Range 35–99 with a default of 95 matches the validation bounds, so a picked value passes the
	 * range check.
	 */
	private void showOxygenPicker()
	{
		NumberPickDialogs.createNumberPickDialog(getActivity(),
				new NumberPickDialogs.ResultCallback()
				{
					@Override
					public void onConfirm(Object result)
					{
						oxygenTextView.setText(String.valueOf(result));
					}

					@Override
					public void onCancel()
					{
					}
				}, 35, 99, 95, getString(R.string.blood_oxygen_unit), getString(R.string.blood_oxygen),
						"确定", "取消").show();
	}

	/**
	 * Range 30–200 with a default of 60, matching validateRate and validateInputs.
	 */
	private void showRatePicker()
	{
		NumberPickDialogs.createNumberPickDialog(getActivity(),
				new NumberPickDialogs.ResultCallback()
				{
					@Override
					public void onConfirm(Object result)
					{
						rateTextView.setText(String.valueOf(result));
					}

					@Override
					public void onCancel()
					{
					}
				}, 30, 200, 60, getString(R.string.heart_rate_unit), getString(R.string.heart_rate),
						"确定", "取消").show();
	}

	/**
	 * In supplement mode back closes the whole activity; otherwise it returns to the measure
	 * fragment.
	 */
	@Override
	public void handleBack()
	{
		if (measureActivity.getMeasureProxy().getExtra(
				"key_current_supplement", false))
		{
			measureActivity.finish();
		} else
		{
			measureActivity.showMeasureFragment(null);
		}
	}

	/**
	 * Device messages are ignored because values here are entered by hand.
	 */
	@Override
	public void handleDeviceMessage(Message msg)
	{
	}

}
