/*
 * Shows one blood-pressure result after a measurement or manual entry, lets the user pick tags and
 * add a note, and saves the record for the current contact person. onAttach reads the measure type
 * and the unit setting. onActivityCreated builds or restores the BloodPressure record, then
 * refreshResultViews, bindListeners and showStateIcon fill the screen, rate the record against the
 * rule cache and start voice playback. The bottom bar either saves through saveMeasureResult,
 * which stops playback and then reports to the bridge or opens the detail view, or repeats or
 * restarts the measurement. The audio mode is switched to in-communication on attach and set back
 * to normal in onDestroy.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.VoicePromptBuilder;
import com.sellarel.cloud.bridge.BridgeProxy;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureDataController;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.cache.CacheDataStore;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomLinearLayout;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BloodPressureResultFragment2 extends MediaPlayerFragment implements View.OnClickListener, TagListener {

	/**
	 * Created in onActivityCreated; it builds the record from the arguments and later saves it for
	 * the contact person.
	 */
	private BloodPressureDataController bpController;
	private MeasureActivity activity;

	private LinearLayout completeLayout;
	private LinearLayout againLayout;
	private ImageView flagImage;
	private TextView rateText;
	private TextView highText;
	private TextView lowText;
	private TextView hplText;
	// 重测按钮
	private TextView againText;

	private TextView highUnitText;
	private TextView lowUnitText;
	private TextView hplUnitText;
	private CustomLinearLayout container;

	// Readme
	private CleanableEditText readmeEdit;

	/**
	 * Read from the measure proxy extra "key_measuretype" and defaults to "measure"; "input" marks
	 * manual entry, which changes the button text, the value type, the voice button and automatic
	 * speech.
	 */
	private String measureType;

	private ContactPerson contactPerson;

	// 标签
	private TagView tagView;

	/**
	 * The record shown, rated and saved; it goes into the instance state under "bp", so a
	 * recreated fragment keeps the same record instead of building a new one.
	 */
	private BloodPressure bloodPressure;

	/**
	 * True means pressures are shown and spoken in kPa with one decimal; false means whole mmHg.
	 */
	private boolean unitInKpa = false;

	private AudioManager audioManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity, otherwise this cast throws ClassCastException.
		this.activity = (MeasureActivity) activity;
		measureType = this.activity.getMeasureProxy().getExtra("key_measuretype",
				"measure");
		// A missing setting (null) counts as mmHg; a non-null value is cast to Boolean.
		unitInKpa =  MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH)==null?false:(Boolean) MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH);
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// The mode stays in-communication for the fragment's lifetime and is reset to MODE_NORMAL
		// in onDestroy.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_pressure_result,
				container, false);

		// 自定义Actionbar
		onVisible();
		// 设置界面
		completeLayout = (LinearLayout) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
		againLayout = (LinearLayout) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);
		againText = (TextView) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againTV);
		// 测量结果界面
		flagImage = (ImageView) view.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_flag_iv);
		rateText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_rateTV);
		highText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_highTV);
		lowText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_lowTV);
		hplText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_hplTV);
		highUnitText = (TextView) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_high_unitTV);
		lowUnitText = (TextView) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_low_unitTV);
		hplUnitText = (TextView) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_result_hpl_unitTV);

		readmeEdit = (CleanableEditText) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.ce_pressure_result_readme);

		this.container = (CustomLinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.pressure_container);
		
		tagView = (TagView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_bp);

		tagView.setTagListener(this);
		flagImage.setOnClickListener(this);
		return view;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; LayoutChangeListener posts 1
	 * to hide the flag icon and 2 to show it, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				flagImage.setVisibility(View.GONE);
				break;
			case 2:
				flagImage.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bpController = new BloodPressureDataController();

		contactPerson = activity.getContactPerson();

		// The arguments carry the values as strings, so a missing or non-numeric "high", "low" or
		// "rate" throws here.
		float h = Float.valueOf(getArguments().getString("high"));
		float l = Float.valueOf(getArguments().getString("low"));
		int r = Integer.valueOf(getArguments().getString("rate"));
		Long measureTime = getArguments().getLong("measureTime");
		String device_id = getArguments().getString("device_id");

			// A saved record takes priority over the arguments; the parsed values then only feed
			// the validation below.
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("bp")) {
				bloodPressure = (BloodPressure) savedInstanceState.get("bp");
			} else {
				
				//获取InputValueType
				Integer inputValueType = null;
				
				// For measured records the value type comes from the account's "value_type" cache
				// entry and stays null when that entry is missing or empty; manual input always
				// uses 1.
				if(!measureType.equals("input")){
					CacheData cacheData=  CacheDataStore.findCache(
							AccountProxy.getInstance().getCurrentAccount().getId(),
							"value_type", null);
					if(cacheData!=null && !TextUtils.isEmpty(cacheData.getString())){
						inputValueType =  Integer.valueOf(cacheData.getString());
					}
				}else{
					inputValueType = 1;
				}
				
				
				bloodPressure = bpController.createRecord(device_id,h, l, r, measureTime, inputValueType);
			}

		// The check uses the argument values even when the record was restored; on any nonzero
		// result the screen keeps its layout defaults, and no listeners, state icon or playback
		// are set up.
		if (BloodPressureModule.numericalValidation(h, l, r) != 0) {
			return;
		}

		refreshResultViews();
		bindListeners();
		showStateIcon();

	}

	/**
	 * 初始化标签
	 */
	private void loadTags() {
		final LabelingManager labelManager = new LabelingManager();
		labelManager.loadTags("bp", new OnCompleteListener() {
			
			@Override
			public void onComplete(final int code, Object result) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				List tags = (List) result;

        		TagConverter tc = new TagConverter();
        		tagView.setTags(tc.obtainTags(tags));
				
			}
		});
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The record is stored before super runs, under the same "bp" key that onActivityCreated
		// checks.
		outState.putSerializable("bp", bloodPressure);
		super.onSaveInstanceState(outState);
	}

	private void refreshResultViews() {
		// Only "measure" and "input" change the label; any other type keeps the text from the
		// layout.
		if (measureType.equals("measure")) {
			againText.setText(getString(com.sellarel.mcloud.rafy.R.string.remeasure));
		} else if (measureType.equals("input")) {
			againText.setText(getString(com.sellarel.mcloud.rafy.R.string.reinput));
		}
		// Pulse pressure is high minus low in the chosen unit. For example, 16.0 and 10.7 kPa show
		// 5.3, and 120 and 80 mmHg show 40; the "0" pattern rounds half-even, so 120.5 shows 120.
		if (unitInKpa) {
			highText.setText(String.valueOf(new DecimalFormat("0.0")
					.format(bloodPressure.getHighKPA())));
			lowText.setText(String.valueOf(new DecimalFormat("0.0")
					.format(bloodPressure.getLowKPA())));
			String pulse = new DecimalFormat("0.0").format(bloodPressure
					.getHighKPA() - bloodPressure.getLowKPA());
			hplText.setText(pulse);
			highUnitText.setText(getString(com.sellarel.mcloud.rafy.R.string.pressure_unit_kpa));
			lowUnitText.setText(getString(com.sellarel.mcloud.rafy.R.string.pressure_unit_kpa));
			hplUnitText.setText(getString(com.sellarel.mcloud.rafy.R.string.pressure_unit_kpa));
		} else {
			highText.setText(String.valueOf(new DecimalFormat("0")
					.format(bloodPressure.getHigh())));
			lowText.setText(String.valueOf(new DecimalFormat("0")
					.format(bloodPressure.getLow())));
			hplText.setText(String.valueOf(new DecimalFormat("0")
					.format(bloodPressure.getHigh().floatValue()
							- bloodPressure.getLow().floatValue())));
			highUnitText.setText(getString(com.sellarel.mcloud.rafy.R.string.pressure_unit_mmhg));
			lowUnitText.setText(getString(com.sellarel.mcloud.rafy.R.string.pressure_unit_mmhg));
			hplUnitText.setText(getString(com.sellarel.mcloud.rafy.R.string.pressure_unit_mmhg));
		}

		rateText.setText(String.valueOf(bloodPressure.getRate()));

		// Tags are reloaded on every refresh, after the values are set.
		loadTags();
	}

	private void bindListeners() {
		completeLayout.setOnClickListener(this);
		againLayout.setOnClickListener(this);
		// The resize listener hides or shows the flag icon as the container's size changes.
		container.setOnResizeListener(new LayoutChangeListener());
	}

	/**
	 * 展示结果状态图标
	 */
	private void showStateIcon() {
		// The state is written onto the record here, so the abnormal flag is saved with it; the
		// same value selects the icon URI from the BP module, and then a DelayedPlayThread is
		// started.
		int state = obtainResultState();
		bloodPressure.setAbnormal(state);
		ImageLoader.getInstance();
		ImageLoader.displayImage(MeasureFactory.getModuleByType(DeviceType2.BP)
				.getRecordStateResourceUri(bloodPressure.getAbnormal().intValue()), flagImage,
				ImageLoader.defaultOptions);

		new DelayedPlayThread().start();
	}

	/**
	 * Matches the record against the rule model for the current account and returns the matched
	 * item's state.
	 */
	private int obtainResultState() {
		RuleItem ruleItem = ((NewRuleCache)RuleDataController.getInstance().getModel()).matchRuleItem(bloodPressure,
				AccountProxy.getInstance().getCurrentAccount(), null);
		return ruleItem.getState();
	}

	@Override
	public void onClick(View v) {
		// The title view also uses this listener, but its id matches no branch, so tapping it does
		// nothing.
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			handleBack();
		} else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL) {
			// The save runs inside the ActionDispatcher callback for the key
			// "bp_measure_bottom_completeLL", not directly on the click.
			ActionDispatcher.dispatch("bp_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {

				@Override
				public void onAction() {
					saveMeasureResult();
				}
			});
		} else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL) {
				// Repeatable measure options repeat the measurement; otherwise the flow restarts.
				if( activity.getMeasureOptions().isRepeatable()){
					activity.repeat(null);
				}
				else{
					activity.restart(null);
				}
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			// Calls playVoice, the same call resumePlayback makes when speaking is enabled.
			playVoice();
		}
	}

	/**
	 * 用户的数据 准备存库
	 */
	private void saveMeasureResult() {

		// The readme is each selected tag followed by a space, then the trimmed note. For example,
		// tags Rest and Morning with the note ok give "Rest Morning ok"; with no note, the trim at
		// setReadme removes the trailing space.
		StringBuilder tagString = new StringBuilder();
		for (TagItem t : tagView.getSelectedTags()) {
			tagString.append(t.text + " ");
		}
		if (!TextUtils.isEmpty(readmeEdit.getText().toString().trim())) {
			tagString.append(readmeEdit.getText().toString().trim());
		}
		
		// Too long: a toast is shown and nothing is saved. Playback keeps going because
		// stop has not run yet.
		if(TextLengthUtil.lengthStatus(tagString.toString()) == 1){
			Toast.makeText(getContext(), com.sellarel.mcloud.rafy.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
			return;
		}

		bloodPressure.setReadme(tagString.toString().trim());
		// Playback is stopped only after the length check passes, just before the progress
		// indicator is shown and the save starts.
		stop();

		activity.showProgress();

		// When the bridge is ready, the values and its request id are reported and the activity
		// finishes whatever the code. Otherwise: 11612 shows a toast and finishes, 11613 and 11614
		// show a toast and stay, 11616 opens the detail view and shows a toast, 11615 opens the
		// detail view, and any other code does nothing here.
		bpController.saveContactRecord(contactPerson, bloodPressure,
				new OnCompleteListener() {

					@Override
					public void onComplete(int code, Object result) {

						if (BridgeProxy.getInstance().isReady()) {
							BridgeProxy.getInstance().notifyState(
									new BridgeStateEvent(bloodPressure.getHigh().floatValue(),
											bloodPressure.getLow().floatValue(), bloodPressure
													.getRate().intValue(), BridgeProxy
													.getInstance().getData()
													.getRequestId()));
							activity.finish();
						} else {

							if (getActivity() == null
									|| getActivity().isFinishing()) {

								return;
							}

							switch (code) {
							case 11612:
								ErrorDialogManager
										.showErrorToast(activity, 13, 11450);
								activity.finish();
								break;
							case 11613:
								ErrorDialogManager
										.showErrorToast(activity, 13, 11451);
								break;
							case 11614:
								ErrorDialogManager
										.showErrorToast(activity, 13, 11451);
								break;
							case 11616:
								toDetail(bloodPressure.getMeasureUID());

								ErrorDialogManager
										.showErrorToast(activity, 13, 11450);
								break;
							case 11615:
								toDetail(bloodPressure.getMeasureUID());
								break;
							default:
								break;
							}

						}

					}
				});
	}

	/**
	 * Stores the contact person in TemporaryData under "key_cp" before opening the single-record
	 * detail view, then finishes this activity.
	 */
	private void toDetail(String measureUID) {

		TemporaryData.save("key_cp", contactPerson);
		DefaultModuleManager.getInstance().getModuleByType(DeviceType2.BP)
				.toSingleDetail(getActivity(), measureUID,false);
		getActivity().finish();
	}

	/**
	 * Speaks only when a current account exists, its flag is non-null and flag bit 0 is set; in
	 * input mode it stays silent unless verboseMode is on.
	 */
	@Override
	protected synchronized void resumePlayback() {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account == null) {
			return;
		}
		if (account.getFlag() != null) {
			boolean isTalk = FlagHelper
					.getSetValueInFlag(account.getFlag(), 0);
			// 如果时录入则不会说话

			boolean isInputMode = "input"
					.equals(measureType);
			if (isTalk && (FrameworkFlags.verboseMode || !isInputMode)) {
				playVoice();
			}
		}
	}

	@Override
	protected List<Media> createPlaylist() {
		List<Integer> resId = null;
		if (unitInKpa) {
			resId = VoicePromptBuilder.buildBloodPressureVoiceList(
					bloodPressure.getHighKPA(), bloodPressure.getLowKPA(), true);
		} else {

			resId = VoicePromptBuilder.buildBloodPressureVoiceList(bloodPressure
					.getHigh().floatValue(), bloodPressure.getLow().floatValue(), false);
		}
		List<Media> toBeState = new LinkedList<Media>();
		Media media = null;
		for (int id : resId) {
			media = new Media();
			media.setRawId(id);

			toBeState.add(media);
		}
		return toBeState;
	}

	@Override
	public void handleBack() {
		getActivity().finish();
		EventBus.getDefault().post(new BridgeResultEvent(10003));
	}


	/**
	 * A bottom of 0 is ignored; a positive height hides the flag icon and any other height shows
	 * it, with the change posted through the handler.
	 */
	private class LayoutChangeListener implements CustomLinearLayout.OnResizeListener {

		@Override
		public void onResize(int l, int t, int r, int b) {
			if (b != 0) {
				if (b - t > 0) {
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	@Override
	public boolean onTagClick(TagItem item, int position) {
		item.toggle();
		return true;
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

	@Override
	protected void onVisible() {
		ActionBar bar = activity.getSupportActionBar();
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) view
				.findViewById(R.id.actionbar_title);
		title.setText(activity.getContactPerson().getDisplayName());
		title.setOnClickListener(this);
		
		ImageButton leftButton=(ImageButton)view.findViewById(com.sellarel.widget.R.id.actionbar_left);
    	leftButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		leftButton.setOnClickListener(this);
		
		
		ImageButton rightButton=(ImageButton)view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		rightButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.testresultsview_ic_voicebroadcast);
		rightButton.setOnClickListener(this);

        if (FrameworkFlags.verboseMode) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            if (measureType.equals("measure")) {
                rightButton.setVisibility(View.VISIBLE);


            } else if (measureType.equals("input")) {
                rightButton.setVisibility(View.GONE);

            }
        }

		bar.setCustomView(view, p);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		// When the custom view sits in a Toolbar, its content insets are zeroed so the view spans
		// the full bar.
		if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) bar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}

	}
	

}
