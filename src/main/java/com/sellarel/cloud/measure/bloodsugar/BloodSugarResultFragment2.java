/*
 * Shows one blood sugar reading after a measurement or an entry, lets the user add tags and a
 * note, and saves it for the selected contact. onCreateView binds the views, reads the contact
 * from MeasureActivity and loads past tags; onActivityCreated then builds the BloodSugar record
 * from the fragment arguments, or restores it from saved state. A "validity" argument leads to a
 * blocking abnormal-result dialog; otherwise the views are filled and a DelayedPlayThread is
 * started. Tapping complete joins the selected tag texts and the note into the readme and hands
 * the record to BloodSugarController, whose status code picks a toast, closing, or the record's
 * detail page. The audio mode is set for communication on attach and reset on destroy.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomLinearLayout;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description : 血糖测试结果页面的Fragment.
 */
public class BloodSugarResultFragment2 extends MediaPlayerFragment implements
		View.OnClickListener, TagListener {

	/**
	 * The reading shown and saved here; created or restored in onActivityCreated and read by
	 * refreshViews, createPlaylist and submitResult.
	 */
	private BloodSugar bloodSugar;

	private TextView eatText,// 餐前餐后标志
			detailsText,// 血糖值数据文本显示
			mgValueText, headerText;
	private LinearLayout bottomCompleteLayout,// 底部完成layout
			bottomAgainLayout;
	private AudioManager audioManager;
	private ImageView flagImage;// 血糖回酸圈标志

	private TextView bottomAgainText;// 底部的重测或者重输标志
	private BloodSugarController bloodSugarController;
	private MeasureActivity measureActivity;
	private CleanableEditText readmeEditText;
	private TagView tagView;
	private CustomLinearLayout container;

	/**
	 * Taken from MeasureActivity in onCreateView, so it is set before onActivityCreated uses it to
	 * choose how the measurement is created.
	 */
	private ContactPerson contactPerson;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a MeasureActivity.
		measureActivity = (MeasureActivity) activity;
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Paired with onDestroy, which puts the mode back to MODE_NORMAL.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}


	/**
	 * submitResult needs a contact to save for and stops when this returns false.
	 */
	private boolean hasService() {
		if (contactPerson == null) {// 家庭成员对象
			return false;
		}

		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		bloodSugarController = new BloodSugarController();
		// Expected arguments are the reading string, the device id and the measure time;
		// Bundle.getLong gives 0 when "measureTime" is absent.
		String data = getArguments().getString("blood_sugar");
		String macAddress = getArguments().getString("device_id");
		Long measure_time = getArguments().getLong("measureTime");

		if (bloodSugarController == null) {
			bloodSugarController = new BloodSugarController();
		}

		// A fresh start builds a new measurement; after recreation the record stored by
		// onSaveInstanceState is reused, so no second record is built.
		if (savedInstanceState == null) {
			// A contact matching the current account uses createMeasurement, any other contact
			// uses createMeasurementForPerson; both read the "measureState" extra, which defaults
			// to 1.
			if (contactPerson.isContactSelf(AccountProxy.getInstance().getCurrentAccount())) {
				//归属本人
				bloodSugar = bloodSugarController.createMeasurement(macAddress, data,
						measure_time, true,
						measureActivity.getMeasureProxy().getExtra(
								"measureState", Integer.valueOf(1)).intValue());

			} else {
				//归属亲友
				bloodSugar = bloodSugarController.createMeasurementForPerson(macAddress, data,
						measure_time, true,
						measureActivity.getMeasureProxy().getExtra(
								"measureState", Integer.valueOf(1)).intValue(), contactPerson);
			}

		} else {
			bloodSugar = (BloodSugar) savedInstanceState.getSerializable("bs_result");
		}

		// The presence of "validity" marks the reading as abnormal; its text only chooses the
		// dialog message.
		if (getArguments().containsKey("validity")) {
			// 有数据，但是测量异常
			refreshViews(false);
			showAbnormalDialog(getArguments().getString("validity"));

		} else {
			// 正常类型
			refreshViews(true);
			// bindListeners already ran in onCreateView; calling it again just sets the same
			// listeners.
			bindListeners();
			new DelayedPlayThread().start();
		}

	}

	protected void setupActionBar() {
		ActionBar actionBar = measureActivity
				.getSupportActionBar();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View title = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		((TextView) title.findViewById(R.id.actionbar_title)).setText(measureActivity.getContactPerson().getDisplayName());

		ImageButton leftButton = (ImageButton) title.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		leftButton.setOnClickListener(this);
		ImageButton rightButton = (ImageButton) title.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		rightButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.testresultsview_ic_voicebroadcast);
		rightButton.setOnClickListener(this);

		// The voice button shows in verbose mode or when isMeasure() is true, and is hidden
		// otherwise.
		if (FrameworkFlags.verboseMode) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			if (measureActivity.getMeasureProxy().isMeasure()) {
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}

		actionBar.setCustomView(title, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Zeroing the content insets lets the custom title span the full width; the cast expects
		// the custom view's parent to be a Toolbar.
		if (actionBar.getCustomView() != null  && actionBar.getCustomView().getParent() != null) {
            ((Toolbar)actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(
				com.sellarel.mcloud.rafy.R.layout.fragment_bloodsugar_result, container, false);

		// Must be set here because onActivityCreated, which runs after this, calls isContactSelf
		// on it.
		contactPerson = ((MeasureActivity) getActivity()).getContactPerson();

		setupActionBar();

		bottomCompleteLayout = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
		bottomAgainLayout = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);
		bottomAgainText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againTV);

		eatText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_result_eat_etTV);
		detailsText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_result_details_etTV);
		flagImage = (ImageView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_result_flag_iv);

		readmeEditText = (CleanableEditText) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.ce_blood_sugar_result_readme);
		this.container = (CustomLinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_container);
		tagView = (TagView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_bs);

		headerText = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.textView1);

		mgValueText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_mg_val);

		loadTags();

		bindListeners();

		return rootView;
	}

	/**
	 * 加载历史标签
	 */
	private void loadTags() {

		LabelingManager labelingManager = new LabelingManager();

		labelingManager.loadTags("bs", new OnCompleteListener() {
			@Override
			public void onComplete(int status, Object arg1) {
				// The callback can arrive after the screen has closed, so the result is dropped
				// when the activity is gone or finishing.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				List tagList = (List) arg1;
				BloodSugarResultFragment2.this.tagView.setTags(new TagConverter().obtainTags(tagList));
			}
		});
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Lets onActivityCreated restore this same record rather than create another.
		outState.putSerializable("bs_result", bloodSugar);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			handleBack();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			playVoice();
		} else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL) {
			// The again action restarts the measurement when isMeasure() is true and otherwise
			// reopens the input fragment.
			if (measureActivity.getMeasureProxy().isMeasure()) {
				measureActivity.restartMeasure(null);
			} else {
				measureActivity.showInputFragment(null);
			}
		} else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL) {
			// Submission runs inside the dispatcher's callback under the key
			// "bs_measure_bottom_completeLL", not directly from the click.
			ActionDispatcher.dispatch("bs_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {
				@Override
				public void onAction() {
					submitResult();
				}
			});
		}

	}

	@Override
	protected synchronized void resumePlayback() {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account == null) {
			return;
		}
		if (account.getFlag() != null) {
			boolean isFirst = FlagHelper.getSetValueInFlag(account.getFlag(), 0);
			boolean isNotRemeasure = !measureActivity.getMeasureProxy().isMeasure();

			// isNotRemeasure is the negation of isMeasure(), so voice plays in verbose mode, or
			// when bit 0 of the account flag is set while measuring; a null account or flag plays
			// nothing.
			if (FrameworkFlags.verboseMode || (isFirst && !isNotRemeasure)) {
				playVoice();
			}
		}

	}

	@Override
	@Deprecated
	protected List<Media> createPlaylist() {
		List<Media> mediaList = new ArrayList<>();

		// 异常值不播报
		if (bloodSugar.isExceptionValue()) {
			return mediaList;
		}

		// The display string is parsed as a float, which throws NumberFormatException if it is not
		// numeric, and each returned raw resource id becomes one Media in order.
		for (Integer mediaItem : VoicePromptBuilder.buildBloodGlucoseVoiceList(
				Float.valueOf(bloodSugar.getSugarDisplay()).floatValue())) {
			Media media = new Media();
			media.setRawId(mediaItem.intValue());
			mediaList.add(media);
		}

		return mediaList;
	}

	private void submitResult() {

		if (FrameworkFlags.verboseMode) {
			ToastUtil
					.show(
							getActivity(),
							contactPerson.getDisplayName()
									+ "是否有糖尿病："
									+ String.valueOf(contactPerson
									.getExtsValue(
											ContactPerson.ExtraBodyState.HighSugar,
											Boolean.valueOf(false))));
		}

		// Without a contact or a record nothing is saved and no progress is shown.
		if (!hasService()) {
			return;
		}
		if (bloodSugar == null) {
			return;
		}

		// The readme is each selected tag text followed by a space, then the trimmed note: tags
		// "A" and "B" with note "ok" give "A B ok", and with no note "A B " is trimmed to "A B"
		// before saving.
		String readmeString = "";
		String readmeTmp = readmeEditText.getText().toString().trim();
		// 构造添加的标签
		Iterator iterator = tagView.getSelectedTags().iterator();
		while (iterator.hasNext()) {
			readmeString = readmeString + ((TagItem) iterator.next()).text + " ";
		}
		// 判断EditView输入的文字是否为空，如果为空则不进行拼凑，否则拼凑字符串
		if (!TextUtils.isEmpty(readmeTmp)) {
			readmeString = readmeString + readmeTmp;
		}

		// 1 表示文字过多
		if (TextLengthUtil.lengthStatus(readmeString) == 1) {
			Toast.makeText(getContext(), com.sellarel.mcloud.rafy.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
			return;
		}
		bloodSugar.setReadme(readmeString.trim());

		// A controller made here also gets the current account set before saving.
		if (bloodSugarController == null) {
			bloodSugarController = new BloodSugarController();
			bloodSugarController.setAccount(AccountProxy.getInstance()
					.getCurrentAccount());
		}

		// Progress is shown before the save starts.
		measureActivity.showProgress();

		bloodSugarController.saveSugarForPerson(contactPerson, bloodSugar,
					new OnCompleteListener() {

						@Override
						public void onComplete(int status, Object arg1) {

							// When the bridge is ready, the sugar value and the bridge request id
							// are sent and the activity closes, before the status code or the
							// activity's state is looked at.
							if (BridgeProxy.getInstance().isReady()) {
								BridgeProxy.getInstance().notifyState(
										new BridgeStateEvent(bloodSugar
												.getSugar().floatValue(), BridgeProxy
												.getInstance().getData()
												.getRequestId()));
								measureActivity.finish();
								return;
							}

							if (getActivity() == null || getActivity().isFinishing())
								return;

							// 11612 shows error 11450 and closes; 11613 and 11614 show 11451 and
							// stay; 11615 opens the detail page; 11616 opens it and shows 11450;
							// any other code does nothing.
							switch (status) {
								case 11612:
									ErrorDialogManager.showErrorToast(
											measureActivity, 13, 11450);
									measureActivity.finish();
									break;
								case 11613:
									ErrorDialogManager.showErrorToast(
											measureActivity, 13, 11451);
									break;
								case 11614:
									ErrorDialogManager.showErrorToast(
											measureActivity, 13, 11451);
									break;
								case 11615:
									openDetail(bloodSugar.getMeasureUID());
									break;
								case 11616:
									openDetail(bloodSugar.getMeasureUID());
									ErrorDialogManager.showErrorToast(
											measureActivity, 13, 11450);
									break;
								default:
									break;
							}
						}
					});
	}

	/**
	 * 打开详情
	 *
	 * @param measureUID
	 */
	private void openDetail(String measureUID) {
		// The contact reaches the detail page through TemporaryData under "key_cp", and the
		// measurement screen closes once the detail page is started.
		TemporaryData.save("key_cp", contactPerson);
		DefaultModuleManager.getInstance()
				.getModuleByType(DeviceType2.BS)
				.toSingleDetail(getActivity(), measureUID, false);
		getActivity().finish();
	}

	private void refreshViews(boolean isWellBlood) {
		// 餐前餐后标志设置
		eatText.setText(bloodSugar.getMeasureStateDisplay());

		// 血糖回酸圈设置
		ImageLoader.getInstance();
		// The flag image is the BS module's record-state resource for the record's abnormal code.
		ImageLoader.displayImage(
				MeasureFactory.getModuleByType(DeviceType2.BS)
						.getRecordStateResourceUri(bloodSugar.getAbnormal().intValue()),
				flagImage, ImageLoader.defaultOptions);

		// The again label reads remeasure when isMeasure() is true, reinput otherwise.
		if (measureActivity.getMeasureProxy().isMeasure()) {
			bottomAgainText.setText(getString(com.sellarel.mcloud.rafy.R.string.remeasure));
		} else {
			bottomAgainText.setText(getString(com.sellarel.mcloud.rafy.R.string.reinput));
		}

		// For an abnormal reading both value texts are left unset.
		if (isWellBlood) {
			detailsText.setText(bloodSugar.getSugarDisplay());
			mgValueText.setText(bloodSugar.getSugerMgDisplay());
		}

	}

	private void bindListeners() {
		// 底部完成
		bottomCompleteLayout.setOnClickListener(this);
		// The again row is hidden, so after binding only the complete row is reachable.
		bottomAgainLayout.setVisibility(View.GONE);

		// Size changes of the container are reported to ScrollListener.
		container.setOnResizeListener(new ScrollListener());

		this.tagView.setTagListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void handleBack() {
		getActivity().finish();
		// After finishing, result code 10003 is posted on the default EventBus.
		EventBus.getDefault().post(new BridgeResultEvent(10003));
	}

	private class ScrollListener implements CustomLinearLayout.OnResizeListener {

		@Override
		public void onResize(int x, int y, int oldX, int oldY) {
			if (oldY == 0) {

			} else {
				// A shrinking y sends message 1 and any other change sends 2: oldY 800 and y 500
				// give 1, oldY 500 and y 800 give 2; an oldY of 0 sends nothing.
				if (oldY - y > 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	private void showAbnormalDialog(String validity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(com.sellarel.mcloud.rafy.R.string.measure_abnormal);

		LinearLayout linearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		TextView dialogBody = new TextView(getActivity());
		// The message depends only on whether validity contains the blood_sugar_to_height string.
		if (validity.contains(getResources().getString(com.sellarel.mcloud.rafy.R.string.blood_sugar_to_height))) {
			dialogBody.setText(getResources().getString(com.sellarel.mcloud.rafy.R.string.blood_sugar_to_height_true));
		} else {
			dialogBody.setText(getResources().getString(com.sellarel.mcloud.rafy.R.string.blood_sugar_to_height_false));
		}
		dialogBody.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		linearLayout.addView(dialogBody);

		// The top padding is 10 raw pixels and the text size is applied in pixels from the dimen
		// resource.
		linearLayout.setPadding(0, 10, 0, 0);
		dialogBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.sellarel.mcloud.rafy.R.dimen.font_group_chat_name_size));
		dialog.setView(linearLayout);

		dialog.setPositiveButton(
				getResources().getString(com.sellarel.subscribe.R.string.public_submit),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							android.content.DialogInterface dialog,
							int which) {
						getActivity().finish();
					}
				});

		// Neither back nor an outside touch closes the dialog, so the positive button, which
		// finishes the activity, is the only exit.
		Dialog dialog1 = dialog.create();
		dialog1.setCancelable(false);
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.show();
	}

	@Override
	public void handleDeviceMessage(Message message) {
	}

	/**
	 * Clicking a tag selects it (or clears it), and the selected tags make the readme on submit.
	 */
	@Override
	public boolean onTagClick(TagItem tag, int position) {
		tag.toggle();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
