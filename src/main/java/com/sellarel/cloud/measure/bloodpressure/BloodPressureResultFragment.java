/*
 * Shows one stored blood pressure record on a details screen and offers sharing and a health
 * assessment for it. onAttach reads the unit setting, creates the share controller and looks the
 * record up by measureUid. onCreateView binds the views, onActivityCreated fills them from the
 * record, and onStart looks the record up again and leaves the screen if it is gone. The
 * bloodPressure field and the controller are shared by every step: fillViews, shareRecord and the
 * health advice flow all read the record, and onDestroy releases the controller, after which
 * loadRecord fails. onVisible builds the custom action bar, whose back and share buttons are
 * routed to onClick.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.QAHealthActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureShareController;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.CheckListHelper;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.profile.R;
import com.sellarel.widget.TagView;
import com.sellarel.widget.TagItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * <ul>
 * 血压测量结果
 * </ul>
 */
public class BloodPressureResultFragment extends BaseMeasureFragment implements View.OnClickListener {

    private TextView typeText;
	private TextView timeText;
	private ImageView flagImage;
	private TextView highText;
	private TextView lowText;
	private TextView highUnitText;
	private TextView lowUnitText;
	private TextView hplUnitText;
	private TextView rateText;
	private TextView readmeText;
	private TextView hplText;
    /**
     * Recent-measurement views; they are bound in onCreateView but nothing here writes to them,
     * and onCreateView hides the view with id item_nearly_measurement.
     */
    private TextView nearlyTimeOne, nearlyTimeTwo, nearlyTimeThree;
    private TextView nearlyValueOne, nearlyValueTwo, nearlyValueThree;
    private Button healthAdviceButton;

    private View rootView;

    /**
     * Record being shown; set in onAttach and replaced by each loadRecord call, and null when no
     * record matches measureUid.
     */
    private BloodPressure bloodPressure;

	/**
	 * True when the unit setting selects kPa; decided once in onAttach and read by fillViews to
	 * pick which values and units to show.
	 */
	private boolean useKpaUnit;

	/**
	 * Created in onAttach only when null and cleared in onDestroy; loadRecord treats a null
	 * controller as a screen that can no longer be shown.
	 */
	private BloodPressureShareController controller;

    private TextView unreachableText;

    private CloudWebView adviseWebView;
    private TagView tagView;

    private RelativeLayout moreDataLayout;

    public BloodPressureResultFragment() {
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->construct");
    }

    @Override
    protected void onVisible() {
        ActionBar actionBar = measureActivity.getSupportActionBar();

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with a null parent, so the MATCH_PARENT LayoutParams built above are what size
        // it once it is set as the custom view.
        final View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        ImageButton leftButton = (ImageButton) customView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        leftButton.setOnClickListener(this);

        CheckListHelper.checkNotNull(measureActivity, "mdActivity");
        // When sharing is disabled the right button keeps its inflated state, with no share icon
        // and no listener set here.
        if (!measureActivity.isShareDisabled()) {
            ImageButton rightButton = (ImageButton) customView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
            rightButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
            rightButton.setOnClickListener(this);
        }

        TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
        title.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_title));

        actionBar.setCustomView(customView, layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setDisplayShowCustomEnabled(true);

        Toolbar toolbar;
        // The parent is cast to Toolbar only once the custom view is attached; zeroing the content
        // insets lets the custom view reach both edges of the bar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            toolbar = (Toolbar) actionBar.getCustomView().getParent();
            toolbar.setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->onAttach");
        // A missing setting counts as false; otherwise the stored value is cast to Boolean, so the
        // setting must hold a Boolean.
        Boolean isKpaUseForAlert = MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH) != null
				&& (Boolean) MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH);
		useKpaUnit = isKpaUseForAlert;
        if (controller == null) {
            controller = new BloodPressureShareController();
            FrameworkLog.logWarn(getClass().getSimpleName(), "-->初始化控制器");
        }
		// The lookup happens here, before onCreateView, because onCreateView passes the record ID
		// to showRecommendation; a null result is saved to TemporaryData as well.
		bloodPressure = controller.findByMeasureUID(measureUid);
        TemporaryData.save(TemporaryData.SINGLE_BP, bloodPressure);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->onCreate");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        FrameworkLog.logDebug(getClass().getSimpleName(), "--->onSaveInstanceState");
		// Stores whether the history entry is hidden under a fixed key in the saved state.
		outState.putBoolean("key_field_is_click_from_history", measureActivity
				.isHideHistoryEntry());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->onCreateView");
        rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_pressure_result_details, container, false);

        // A missing record, or a record without a record ID, is passed as -1.
        measureActivity.showRecommendation(getChildFragmentManager(), "bp", bloodPressure == null || bloodPressure
				.getRecordID() == null ? -1 : bloodPressure
				.getRecordID());
        // Hidden at once, so the unfilled recent-measurement rows never show.
        rootView.findViewById(com.sellarel.mcloud.rafy.R.id.item_nearly_measurement).setVisibility(View.GONE);

		typeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_type_tv);
		timeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_time_tv);
		flagImage = (ImageView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_flag_iv);
		highText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_highTV);
		lowText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_lowTV);
		highUnitText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_high_unitTV);
		lowUnitText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_low_unitTV);
		hplUnitText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_hpl_unitTV);
		rateText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_rateTV);
		readmeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_readmeTV);
		hplText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_details_hplTV);
        nearlyTimeOne = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_one_time);
        nearlyTimeTwo = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_two_time);
        nearlyTimeThree = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_three_time);
        nearlyValueOne = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_one_value);
        nearlyValueTwo = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_two_value);
        nearlyValueThree = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_three_value);
        healthAdviceButton = (Button) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_health_advice);
        unreachableText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_unreachable);
        adviseWebView = (CloudWebView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.cwv_advise);
        // Clicks on the advice button go to onClick, which starts the assessment flow.
        healthAdviceButton.setOnClickListener(this);
        tagView = (TagView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_bp);
        moreDataLayout = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.layout_more_data);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->onActivityCreated");
		// Runs after onCreateView, so rootView and all view fields are bound when fillViews reads
		// them.
		fillViews();
	}

	private void fillViews() {
        CheckListHelper.checkNotNull(rootView, "view");

		// With no record or no activity the views keep whatever text and images the layout
		// defines.
		if (bloodPressure == null) {
			return;
		}

		if (measureActivity == null) {
			return;
		}

		// When the history entry is hidden, the trend link stays in the layout as INVISIBLE with
		// its click removed, and the more-data text is removed entirely.
		if (measureActivity.isHideHistoryEntry()) {
            rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_history_trend).setVisibility(View.INVISIBLE);
            rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_history_trend).setOnClickListener(null);
            rootView.findViewById(com.sellarel.mchat.R.id.tv_content).setVisibility(View.GONE);
        } else {
            rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_history_trend).setOnClickListener(this);
            ((TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_content))
                    .setText(getString(com.sellarel.mcloud.rafy.R.string.more_bloodpressure_data));
            // Opens the data center of the blood pressure module for the host activity.
            rootView.findViewById(com.sellarel.mcloud.rafy.R.id.more_data_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeasureFactory.getModuleByType(DeviceType2.BP).toDataCenter(getActivity());
                }
            });
		}

        // Hidden on every fill, whichever history branch ran above.
        moreDataLayout.setVisibility(View.GONE);

		if (bloodPressure.getMeasureTime() != null) {
            if (bloodPressure.getMeasureTime() != null) {
                // The stored time is a long passed to DateUtils.formatDateTime for display.
                long value = bloodPressure.getMeasureTime();
                timeText.setText(DateUtils.formatDateTime(value));
            }
            
        }

        if (useKpaUnit) {
            // kPa readings are shown as floats, with the kPa unit string on all three unit labels.
            float high = bloodPressure.getHighKPA();
            float low = bloodPressure.getLowKPA();
            float hpl = high - low;
            // Locale.US fixes the decimal separator to a dot, so parseFloat below can read the
            // string in any locale; e.g. 16.0 - 10.7 gives about 5.3000002 as a float, which
            // formats to "5.3" and parses back to 5.3.
            DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
            String h_h__gap = format.format(hpl);
            hpl = Float.parseFloat(h_h__gap);
            // The high and low values are shown unrounded; only their gap is rounded to one
            // decimal.
            highText.setText(String.valueOf(high));
            lowText.setText(String.valueOf(low));
            hplText.setText(String.valueOf(hpl));
            String kpa_unit = getString(com.sellarel.mcloud.rafy.R.string.pressure_unit_kpa);
            highUnitText.setText(kpa_unit);
            lowUnitText.setText(kpa_unit);
            hplUnitText.setText(kpa_unit);
        } else {
            // -1 marks a missing reading, so the gap is shown only when both readings exist; e.g.
            // 120 and 80 give 40. A missing reading leaves its view unchanged.
            int high = -1;
            if (bloodPressure.getHigh() != null) {
                high = bloodPressure.getHigh();
                highText.setText(String.valueOf(high));
            }

            int low = -1;
            if (bloodPressure.getLow() != null) {
                low = bloodPressure.getLow();
                lowText.setText(String.valueOf(low));
            }

            if (high != -1 && low != -1) {
                int sub = high - low;
                hplText.setText(String.valueOf(sub));
            }

        }

		// Pulse rate is shown only when present; otherwise the view keeps its layout text.
		if (bloodPressure.getRate() != null) {
            int rate = bloodPressure.getRate();
            rateText.setText(String.valueOf(rate));
        }

		// Notes are shown as tags in tagView; the plain readme view is hidden right after, whether
		// or not tags were added.
		String readme = bloodPressure.getReadme();
        if (!TextUtils.isEmpty(readme) && !readme.equals("")) {
            showReadme(readme);
        }
        readmeText.setVisibility(View.GONE);

		// Value type 0 shows the text for a wrist monitor and 1 the text for an arm monitor; null
		// or any other value clears the label.
		if (bloodPressure.getValueType() == null) {
			typeText.setText("");
		} else {
			if (bloodPressure.getValueType() == 0) {
                typeText.setText("腕式血压计");
            } else if (bloodPressure.getValueType() == 1) {
                typeText.setText("臂式血压计");
            } else {
                typeText.setText("");
            }
		}

		// 测量结果状态
		if (bloodPressure.getAbnormal() != null) {
			// The blood pressure module maps the abnormal state to an image URI, which ImageLoader
			// loads into the flag view with its default options.
			ImageLoader.getInstance().displayImage(MeasureFactory.getModuleByType(DeviceType2.BP)
					.getRecordStateResourceUri(
							bloodPressure.getAbnormal()), flagImage,
					ImageLoader.defaultOptions);
		}

	}

    /**
     * Turns the note text into non-editable tags appended to tagView; it does not clear tags added
     * earlier.
     */
    private void showReadme(String readmeStr) {
        if (readmeStr == null) {
            return;
        }
        // Text with a space is split at each single space into separate tags, e.g. "dizzy tired"
        // becomes two tags; text without a space becomes one tag with id 0.
        if (readmeStr.contains(" ")) {
            String[] readmes = readmeStr.split(" ");
            tagView.addTags(readmes, false);
        } else {
            TagItem item = new TagItem(0, readmeStr);
            item.editable = false;
            tagView.addTag(item);
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->onStart");
		// loadRecord() returns true when the record still exists, so the screen is left only
		// when the controller is gone or the record was deleted. It also reloads bloodPressure, so
		// values edited elsewhere are current on every start.
		if (!loadRecord()) {
            measureActivity.handleBack();
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->onStop");
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on view id: back arrow, share button and health advice button; any other id
        // is ignored.
        if (id == com.sellarel.widget.R.id.actionbar_left) {

            measureActivity.handleBack();

        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {

            shareRecord();

        } else if (id == com.sellarel.mcloud.rafy.R.id.btn_health_advice) {
            TemporaryData.save("webview_title", getResources().getString(com.sellarel.mcloud.rafy.R.string.health_assessment));
            // Requests the assessment questionnaire for the bp type and the current contact
            // person; the callback can arrive after the fragment has left its activity, hence the
            // checks below.
            QAHealthActivity.loadQAHealthList(getActivity(), "bp",
                    contactPerson.getContactPersonID(), null, new OnCompleteListener() {
                @Override
                public void onComplete(int errorCode, Object data) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // Only a success with no questionnaire leads to an upload here; a success that
                    // returns data takes no further step in this callback.
                    if (errorCode == 0) {
                        if (data == null) {
                            // 无评估问卷，直接上报数据
                            RuleManager.getInstance().uploadMeasureData(bloodPressure, true,
                                    new OnCompleteListener() {
                                @Override
                                public void onComplete(int errorCode, Object data) {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }

                                    // A failed upload shows a toast; a successful one with data
                                    // saves that data as webview_url with the proposal title and
                                    // then opens the web view container, while success without
                                    // data does nothing.
                                    if (errorCode != 0) {
                                        ErrorDialogManager.showErrorToast(getActivity(), 13, errorCode);
                                    } else if (data != null) {
                                        TemporaryData.save("webview_url", data);
                                        TemporaryData.save("webview_title",
                                                getString(com.sellarel.mcloud.rafy.R.string.health_proposal));
                                        ActivityWebViewContainer.callMe(getActivity());
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed questionnaire request shows a toast with its error code.
                        ErrorDialogManager.showErrorToast(getActivity(), 16, errorCode);

                    }
                }
            });
        }
    }

	private void shareRecord() {
		// The record is passed keyed by the BloodPressure class name; a null record is put in as
		// it is.
		HashMap<String, BloodPressure> args = new HashMap<>();
        args.put(BloodPressure.class.getName(), bloodPressure);

		controller.shareRecord(getActivity(), args, new OnCompleteListener() {
			@Override
			public void onComplete(int errorCode, Object data) {
				if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Every completion, whatever its errorCode, is passed on to showErrorDialog with
                // the code unchanged.
                ErrorDialogManager.showErrorDialog(getActivity(),
                        13,
                        errorCode, true);
			}
		});

	}

	@Override
	public void onDestroy() {
        super.onDestroy();

        // The controller is removed from the shared manager and cleared, so a later
        // loadRecord() call returns false.
        if (controller != null) {
            ControllerManager.getInstance().remove(controller);
            controller = null;
        }

        // The advice web view is destroyed with the fragment.
        if (adviseWebView != null) {
            adviseWebView.destroy();
        }

	}

    /**
     * 数据的正确性检查
     */
    private boolean loadRecord() {
        FrameworkLog.logDebug("accelerate", "检查数据可用性");
        if (controller == null) {
            FrameworkLog.logDebug("accelerate", "控制器未初始化");
            return false;
        }
        // Only the field is replaced; the copy saved to TemporaryData in onAttach is not updated
        // here.
        bloodPressure = controller.findByMeasureUID(measureUid);
        if (bloodPressure == null) {
            FrameworkLog.logDebug("accelerate", "数据已被删除");
            return false;
        }
        return true;
    }

}
