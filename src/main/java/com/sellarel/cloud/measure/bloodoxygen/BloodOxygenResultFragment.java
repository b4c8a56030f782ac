/*
 * Shows one finished blood-oxygen reading (oxygen and pulse rate passed in as string arguments),
 * lets the user pick tags and type a note, and saves the result as a BloodOxygen record. onAttach
 * caches the MeasureActivity and puts audio into communication mode, which onDestroy resets to
 * normal. onCreateView reads the measure type, builds the action bar and views, and loads tags.
 * onActivityCreated reads the arguments and calls initData, which rates the record against the
 * rule cache, shows the state icon and starts a DelayedPlayThread. On "complete", submitMeasure
 * joins the tags and note, fills the record and hands it to BloodOxygenController; its callback
 * either reports to the bridge or acts on the returned request code.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.VoicePromptBuilder;
import com.sellarel.cloud.bridge.BridgeProxy;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.mcloud.util.MeasureUidUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomLinearLayout;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BloodOxygenResultFragment extends MediaPlayerFragment implements View.OnClickListener, TagListener {

	/**
	 * Set by the cast in onAttach; it supplies the contact person, the measure proxy, the action
	 * bar and the navigation calls used throughout.
	 */
	private MeasureActivity measureActivity;

	private TextView oxygenText;
	private TextView rateText;
	private LinearLayout completeLayout;
	private LinearLayout againLayout;
	private TextView againText;
	private CleanableEditText readmeInput;
	private CustomLinearLayout containerLayout;
	private ImageView flagView;
	private TagView tagView;

	private String oxygen;
	private String rate;
	private String readme;
	private String deviceId;
	private String measureType;
	private String measureTime;
	private BloodOxygenController submitter;
	private ContactPerson contactPerson;
	private int abnormalState;
	/**
	 * Built in initData and completed by fillBloodOxygen; createPlaylist and the save callback
	 * both read it, so it must exist before playback starts or a save runs.
	 */
	private BloodOxygen bloodOxygen;
	/**
	 * Rebuilt on each submit as each selected tag text followed by a space, then the trimmed note;
	 * tags "A" and "B" with note "ok" give "A B ok".
	 */
	private String tagText = "";
	private AudioManager audioManager;

	/**
	 * Receives what=1 to hide the state icon and what=2 to show it; ScrollListener sends these
	 * when the layout moves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					flagView.setVisibility(View.GONE);
					break;
				case 2:
					flagView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a MeasureActivity.
		measureActivity = (MeasureActivity) activity;

		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// onDestroy switches this back to MODE_NORMAL.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// May be null; submitMeasure then does nothing.
		contactPerson = measureActivity.getContactPerson();

		// This must run before onActivityCreated and onVisible, because both compare
		// measureType without a null check.
		measureType = measureActivity.getMeasureProxy().getExtra("key_measuretype", "measure");
		View v = inflater.inflate(R.layout.fragment_oxygen_result, container, false);

		// onVisible only touches the action bar, so it does not depend on the views bound below.
		onVisible();

		completeLayout = (LinearLayout) v.findViewById(R.id.measure_bottom_completeLL);
		againLayout = (LinearLayout) v.findViewById(R.id.measure_bottom_againLL);
		againText = (TextView) v.findViewById(R.id.measure_bottom_againTV);
		flagView = (ImageView) v.findViewById(R.id.oxygen_result_flag_iv);
		rateText = (TextView) v.findViewById(R.id.oxygen_result_rateTV);
		oxygenText = (TextView) v.findViewById(R.id.oxygen_result_oxygenTV);
		readmeInput = (CleanableEditText) v.findViewById(R.id.ce_oxygen_result_readme);
		containerLayout = (CustomLinearLayout) v.findViewById(R.id.oxygen_container);
		tagView = (TagView) v.findViewById(R.id.tagv_bo);
		// Tag clicks go to onTagClick, which toggles selection; submitMeasure later reads
		// getSelectedTags.
		tagView.setTagListener(this);

		flagView.setOnClickListener(this);

		// The tags arrive asynchronously, so the TagView stays empty until the callback fires.
		loadTags();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle argument = getArguments();
		oxygen = argument.getString("oxygen");
		// Both values are parsed with Integer.valueOf in initData and fillBloodOxygen, so
		// non-numeric text throws NumberFormatException there.
		rate = argument.getString("rate");
		deviceId = argument.getString("device_id");
		// Any other measure type keeps the label from the layout.
		if (measureType.equals("measure")) {
			againText.setText(getString(R.string.remeasure));
		} else if (measureType.equals("input")) {
			againText.setText(getString(R.string.reinput));
		}

		rateText.setText(rate);
		oxygenText.setText(oxygen);

		completeLayout.setOnClickListener(this);
		againLayout.setOnClickListener(this);

		containerLayout.setOnResizeListener(new ScrollListener());
		// The same UID string is stored on the record and used to open the detail screen after
		// saving.
		measureTime = MeasureUidUtil.createMeasureUID(Long.valueOf(getArguments().getLong("measureTime")));
		submitter = new BloodOxygenController();

		// Must come last: initData reads oxygen, rate, flagView and readmeInput, all set above.
		initData();
	}

	private void loadTags() {
		LabelingManager labelingManager = new LabelingManager();
		labelingManager.loadTags("oxy", new OnCompleteListener() {

			@Override
			public void onComplete(int requestCode, Object data) {
				// The load can finish after the fragment has left its activity; the UI is then
				// left alone.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				List labels = (List) data;
				TagConverter tagConverter = new TagConverter();
				TagItem[] tagItems = tagConverter.obtainTags(labels);
				tagView.setTags(tagItems);
			}
		});
	}

	@Override
	protected void onVisible() {
		ActionBar mActionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		TextView mTitleTextView = (TextView) v.findViewById(R.id.actionbar_title);
		mTitleTextView.setText(measureActivity.getContactPerson().getDisplayName());
		mTitleTextView.setOnClickListener(this);

		ImageButton mLeftButton = (ImageButton) v.findViewById(R.id.actionbar_left);
		mLeftButton.setImageResource(R.drawable.personalinformationview_ic_cancel);
		mLeftButton.setOnClickListener(this);

		ImageButton mRightButton = (ImageButton) v.findViewById(R.id.actionbar_right);
		mRightButton.setImageResource(R.drawable.testresultsview_ic_voicebroadcast);
		mRightButton.setOnClickListener(this);
		// Verbose mode always shows the voice button; otherwise "measure" shows it, "input" hides
		// it, and other types keep the layout default.
		if (FrameworkFlags.verboseMode) {
			mRightButton.setVisibility(View.VISIBLE);
		} else {
			if (measureType.equals("measure")) {
				mRightButton.setVisibility(View.VISIBLE);
			} else if (measureType.equals("input")) {
				mRightButton.setVisibility(View.GONE);
			}
		}

		mActionBar.setCustomView(v, lp);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar and its content insets zeroed, so the custom
		// bar spans the full width.
		if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionbar_left:
				handleBack();
				break;
			case R.id.actionbar_right:
				playVoice();
				break;
			case R.id.measure_bottom_againLL:

				// Input mode goes back to the input fragment; measure mode restarts the
				// measurement.
				if (!measureActivity.getMeasureProxy().isMeasure()) {
					measureActivity.showInputFragment(null);
				} else {
					measureActivity.restartMeasure(null);
				}

				break;
			case R.id.measure_bottom_completeLL:
				// The save runs through ActionDispatcher under this key instead of being called
				// directly.
				ActionDispatcher.dispatch("bo_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {

					@Override
					public void onAction() {
						submitMeasure();
					}
				});
				break;
		}
	}

	private boolean hasContactPerson() {
		return contactPerson != null;
	}

	private void submitMeasure() {
		// Without a contact person there is no one to save for, so the click is ignored.
		if (!hasContactPerson()) {
			return;
		}

		readme = readmeInput.getText().toString().trim();
		tagText = "";
		for (TagItem item : tagView.getSelectedTags()) {
			tagText = tagText + item.text + " ";
		}

		if (!TextUtils.isEmpty(readme))
			tagText = tagText + readme;

		// 1 表示文字过长
		int length = TextLengthUtil.lengthStatus(tagText);
		// On overlong text tagText is cleared and nothing is saved, leaving the user on this
		// screen to shorten it.
		if (length == 1) {
			tagText = "";
			Toast.makeText(getContext(), R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
			return;
		}

		// Must follow the tag joining because fillBloodOxygen copies tagText into the readme.
		fillBloodOxygen();

		stop();
		measureActivity.showProgress();
		submitter.saveRecord(contactPerson, bloodOxygen, new OnCompleteListener() {

			@Override
			public void onComplete(int requestCode, Object data) {
				// When the bridge is ready it gets the oxygen, rate and request id, and the
				// activity finishes whatever request code came back.
				if (BridgeProxy.getInstance().isReady()) {

					BridgeProxy.getInstance().notifyState(
							new BridgeStateEvent(bloodOxygen.getOxygen(), bloodOxygen.getRate(), BridgeProxy.getInstance().getData().getRequestId()));

					measureActivity.finish();
					return;
				}

				// Otherwise the result is dropped if the fragment is no longer attached or its
				// activity is closing.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				// 11612 shows a toast and finishes; 11613 and 11614 only show a toast; 11615 opens
				// the detail view; 11616 opens it and shows a toast; other codes do nothing.
				switch (requestCode) {
					case 11612:
						ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
						measureActivity.finish();
						break;
					case 11613:
						ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
						break;
					case 11614:
						ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
						break;
					case 11615:
						openDetail(measureTime);
						break;
					case 11616:
						openDetail(measureTime);
						ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
						break;
					default:
						break;
				}
			}
		});
	}

	@Deprecated
	private void fillBloodOxygen() {
		bloodOxygen.setReadme(tagText);

		bloodOxygen.setDivider(false);

		bloodOxygen.setSource(deviceId);

		bloodOxygen.setMeasureUID(measureTime);

		// Oxygen is parsed again here, but rate is not; the rate set in initData is kept.
		bloodOxygen.setOxygen(Integer.valueOf(oxygen));

		bloodOxygen.setStateFlag(1);

		bloodOxygen.setActionFlag(1001);

		bloodOxygen.setLocation(CloudLocationClient.getInstance().getLastLocation());

		bloodOxygen.invalidate();
	}

	private void openDetail(String measuerUid) {
		// The contact person is stored under "key_cp" before the detail view is opened by measure
		// UID, and this activity then finishes.
		TemporaryData.save("key_cp", contactPerson);
		DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXY).toSingleDetail(getActivity(), measuerUid, false);
		measureActivity.finish();
	}

	private void initData() {

		bloodOxygen = new BloodOxygen();
		bloodOxygen.setOxygen(Integer.valueOf(oxygen));
		bloodOxygen.setRate(Integer.valueOf(rate));

		// The rule cache is matched with only oxygen and rate set; the returned state becomes the
		// record's abnormal value and picks the icon below.
		abnormalState = ((NewRuleCache) RuleDataController.getInstance().getModel()).matchRuleItem(bloodOxygen, null, null).getState();
		bloodOxygen.setAbnormal(abnormalState);

		ImageLoader.init(getActivity());
		ImageLoader.displayImage(MeasureFactory.getModuleByType(DeviceType2.OXY).getRecordStateResourceUri(bloodOxygen.getAbnormal()), flagView,
				ImageLoader.options);
		// Keeps the icon hidden if the note field already has focus, matching how ScrollListener
		// hides it while the keyboard is up.
		if (readmeInput.hasFocus()) {
			flagView.setVisibility(View.GONE);
		} else {
			flagView.setVisibility(View.VISIBLE);
		}

		// Started after bloodOxygen is built, because createPlaylist reads its oxygen and rate.
		DelayedPlayThread thread = new DelayedPlayThread();
		thread.start();
	}

	@Override
	protected List<Media> createPlaylist() {
		List<Media> mediaList = new ArrayList<Media>();
		// VoicePromptBuilder turns oxygen and rate into raw resource ids; each becomes one Media,
		// in the same order.
		List<Integer> playResList = VoicePromptBuilder.build(bloodOxygen.getOxygen(), bloodOxygen.getRate());
		for (Integer id : playResList) {
			Media media = new Media();
			media.setRawId(id.intValue());
			mediaList.add(media);
		}
		return mediaList;
	}

	@Override
	protected void resumePlayback() {
		synchronized (this) {
			// With no current account, no prompt is played.
			Account account = AccountProxy.getInstance().getCurrentAccount();
			if (account == null) {
				return;
			}

			if (account.getFlag() != null) {
				// Bit 0 of the account flag decides whether the spoken guide is wanted.
				boolean needGuide = FlagHelper.getSetValueInFlag(account.getFlag(), 0);
				boolean isInputType = "input".equals(measureType);

				// Plays when verbose mode is on, or when the guide bit is set and the screen is
				// not in input mode.
				if (FrameworkFlags.verboseMode || (needGuide && !isInputType)) {
					synchronized (this) {
						playVoice();
					}
				}
			}
		}
	}

	private class ScrollListener implements CustomLinearLayout.OnResizeListener {

		@Override
		public void onResize(int left, int top, int oldLeft, int oldTop) {
			// An oldTop of 0 means the first layout pass, so there is nothing to compare. Top
			// going from 800 to 500 gives offset 300 and hides the icon; going back gives -300 and
			// shows it.
			if (oldTop != 0) {
				int offset = oldTop - top;
				if (offset > 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}

	}

	@Override
	public void handleDeviceMessage(Message msg) {
	}

	@Override
	public void handleBack() {
		// Finishing first and then posting BridgeResultEvent(10003) on the default EventBus tells
		// listeners the result was left without saving.
		getActivity().finish();
		EventBus.getDefault().post(new BridgeResultEvent(10003));
	}

	@Override
	public boolean onTagClick(TagItem item, int pos) {
		// Toggles the tag's selection and returns true to mark the click as handled.
		item.toggle();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the MODE_IN_COMMUNICATION set in onAttach.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
