/*
 * Shows one urinalysis result after a measurement or manual input, lets the user tag and annotate
 * it, and uploads it. onAttach reads the measure type, looks up the urine module and opens a log
 * file. onActivityCreated then builds the Urinalysis from the "result" and "device_id" arguments,
 * or restores it from saved state, and fills the list and state image. It also binds listeners,
 * runs rule matching and appends a one-line dump to the log. Completing gathers tags and text into
 * a readme, uploads through the controller and branches on the callback's request code. With auto
 * test on, a delayed handler message submits and restarts without user input.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisCreateController;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisDataController;
import com.sellarel.cloud.measure.urinalysis.adapter.UrinalysisResultAdapter;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.ConfirmDialog;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UrinalysisResultFragment extends MediaPlayerFragment implements View.OnClickListener, TagListener {
	/**
	 * 用户
	 */
	private ContactPerson		contactPerson;
	/**
	 * Normally supplied through setController before onActivityCreated, which uses it without a
	 * null check when there is no saved state; submitResult creates one bound to the current
	 * account if it is still null.
	 */
	private UrinalysisCreateController	mController;
	private LinearLayout		completeLayout, againLayout;
	private TextView			againText;
	private ListView			resultList;
	private CleanableEditText	readmeEdit;
	private UrinalysisModule		module;
	private Urinalysis			urinalysis;
	private ImageView			stateImage;
	/**
	 * Raw result array from the "result" argument; when it is missing, onActivityCreated returns
	 * early, so urinalysis stays null and no click listeners are bound.
	 */
	private int[]				data;
	/**
	 * Read from the "Urine" preferences key "auto_test", default false; when true, the upload
	 * callback skips opening the detail screen and the handler resubmits after a delay.
	 */
	private boolean			autoTest;
	/**
	 * Built lazily on the first "again" click and reused for later clicks.
	 */
	private Dialog				dialog;
	private TagView				tagView;
	private MeasureActivity		mActivity;
	private String				measureType;
	/**
	 * Opened in onAttach under the app's files directory and written once per onActivityCreated.
	 */
	private LogFile logFile                  = new LogFile();

	public void setController(UrinalysisCreateController controller) {
		mController = controller;
	}

	@Override
	protected void onVisible() {
		// Builds the custom action bar: the title shows the contact's display name, and the left
		// button finishes the activity through onClick; it depends on mActivity and measureType,
		// which onAttach sets.
		final ActionBar actionBar = mActivity.getSupportActionBar();
		android.support.v7.app.ActionBar.LayoutParams customLayoutParams = new android.support.v7.app.ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		final View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) customNav.findViewById(R.id.actionbar_title);
		title.setText(mActivity.getContactPerson().getDisplayName());
		title.setOnClickListener(this);
		ImageButton leftActionButton = (ImageButton) customNav.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftActionButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		leftActionButton.setOnClickListener(this);

		ImageButton rightActionButton = (ImageButton) customNav.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		rightActionButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.testresultsview_ic_voicebroadcast);
		rightActionButton.setOnClickListener(this);
		if (FrameworkFlags.verboseMode) {
			rightActionButton.setVisibility(View.VISIBLE);
		} else {
			if (measureType.equals("measure")) {
				rightActionButton.setVisibility(View.VISIBLE);
			} else if (measureType.equals("input")) {
				rightActionButton.setVisibility(View.GONE);
			}
		}
		rightActionButton.setVisibility(View.GONE);
		actionBar.setCustomView(customNav, customLayoutParams);
		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar; zeroing its content insets lets the custom
		// view span the full bar width.
		if (actionBar.getCustomView() != null) {
			if (actionBar.getCustomView().getParent() != null) {
				Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
				parent.setContentInsetsAbsolute(0, 0);
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
		// Defaults to "measure"; the code elsewhere only compares it with "measure" and "input",
		// and any other value leaves the again label at its layout default.
		measureType = mActivity.getMeasureProxy().getExtra("key_measuretype", "measure");
		module = (UrinalysisModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.URINE);
		String name = activity.getFilesDir().getPath();
		logFile.openFile(name+"/urine_emc_result.txt");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_urinalysis_result, container, false);
		// Runs before the view lookups below because it only touches the action bar, not this
		// fragment's layout.
		onVisible();
		completeLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
		againLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);
		againText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againTV);
		resultList = (ListView) view.findViewById(com.sellarel.mcloud.rafy.R.id.lv_result);
		readmeEdit = (CleanableEditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.ce_pressure_result_readme);
		stateImage = (ImageView) view.findViewById(com.sellarel.mcloud.rafy.R.id.iv_uls_state);
		tagView = (TagView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_urine);
		loadTags();
		return view;
	}

	private void loadTags() {
		LabelingManager manager = new LabelingManager();
		// Tags arrive asynchronously, so the callback drops the result if the activity is gone or
		// finishing instead of touching a dead view.
		manager.loadTags("", new OnCompleteListener() {
			@Override
			public void onComplete(int requestCode, Object resultData) {
				if (getActivity() == null || getActivity().isFinishing())
					return;
				List tagList = (List) resultData;
				TagConverter converter = new TagConverter();
				tagView.addTags(converter.obtainTags(tagList));
			}
		});
	}

	private void initResultList() {
		UrinalysisResultAdapter testResultAdapter = new UrinalysisResultAdapter(urinalysis);
		resultList.setAdapter(testResultAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contactPerson = mActivity.getContactPerson();
		data = getArguments().getIntArray("result");
		if (null == data)
			return;
		SharedPreferences sp = mActivity.getSharedPreferences("Urine", Context.MODE_PRIVATE);
		autoTest = sp.getBoolean("auto_test", false);
		String deviceId = getArguments().getString("device_id");
		// Restores the object saved under key "" by onSaveInstanceState, so a recreated fragment
		// keeps the same result instead of building a new one from the raw array.
		if (null != savedInstanceState && savedInstanceState.containsKey("")) {
			urinalysis = (Urinalysis) savedInstanceState.get("");
		} else {
			urinalysis = mController.createUrinalysis(deviceId, data);
		}
		refreshResult();
		bindListeners();
		recordResult();
		if (autoTest) {
			// Message 100 fires after 8000 ms; the handler submits and then restarts the
			// measurement.
			handler.sendEmptyMessageDelayed(100, 8000);
		}
		// Newlines become tabs so each result occupies one log line, prefixed by the
		// locale-formatted current time.
		String result=urinalysis.toString().replace('\n', '\t');
		String title= new Date().toLocaleString();
		logFile.writeFile(title+result);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("", urinalysis);
		super.onSaveInstanceState(outState);
	}

	private void refreshResult() {
		if (measureType.equals("measure")) {
			againText.setText(getString(com.sellarel.mcloud.rafy.R.string.remeasure));
		} else if (measureType.equals("input")) {
			againText.setText(getString(com.sellarel.mcloud.rafy.R.string.reinput));
		}
		initResultList();
		// The state image is chosen by the module from the result's abnormal value.
		stateImage.setImageResource(UrinalysisModule.requireImageResId(urinalysis.getAbnormal()));
	}

	private void bindListeners() {
		completeLayout.setOnClickListener(this);
		againLayout.setOnClickListener(this);
		tagView.setTagListener(this);
	}

	private void recordResult() {
		RuleManager.getInstance().findMatchingRule(urinalysis);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL) {
			showDialogIfActive("", "", "");
		} else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL) {
			// Completion goes through ActionDispatcher under this key; the upload only starts when
			// the dispatcher invokes the callback.
			ActionDispatcher.dispatch("bp_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {

				@Override
				public void onAction() {
					submitResult();
				}
			});
		} else if (id == com.sellarel.widget.R.id.actionbar_left) {
			getActivity().finish();
		}
	}

	/**
	 * Builds the readme as the selected tags, each followed by a space, then the trimmed free
	 * text. For example, tags "A" and "B" with text " x " give "A B x". With tags only, the
	 * trailing space is removed by the trim before setReadme. A length status of 1 shows a toast
	 * and aborts before any upload.
	 */
	private void submitResult() {
		// 提交数据但是不关闭，保持场景到数据返回
		String readmeText = "";
		// 标签
		Iterator<TagItem> tagIterator = tagView.getSelectedTags().iterator();
		while (tagIterator.hasNext()) {
			TagItem next = tagIterator.next();
			readmeText += next.text + " ";
		}
		if (!TextUtils.isEmpty(readmeEdit.getText().toString().trim())) {
			readmeText = readmeText + readmeEdit.getText().toString().trim();
		}
		if (TextLengthUtil.lengthStatus(readmeText) == 1) {
			Toast.makeText(getContext(), com.sellarel.mcloud.rafy.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();

			return;
		}
		urinalysis.setReadme(readmeText.trim());
		// Stops media playback and shows progress; the screen stays open until the callback
		// decides whether to finish.
		stop();
		mActivity.showProgress();
		if (mController == null) {
			mController = new UrinalysisCreateController();
			mController.setAccount(AccountProxy.getInstance().getCurrentAccount());
		}
		mController.uploadTestData(contactPerson, urinalysis, new OnCompleteListener() {

			@Override
			public void onComplete(int requestCode, Object resultData) {
				if (getActivity() == null || getActivity().isFinishing())
					return;
				// 11613 and 11614 show error toast 11451 and stay on screen. 11612 shows 11450 and
				// finishes. 11615 opens the detail screen and 11616 also shows 11450, both skipped
				// under auto test. 11611 refreshes the module's cache controller, with a success
				// toast only in verbose mode. Any other code does nothing.
				switch (requestCode) {
				case 11613:
					ErrorDialogManager.showErrorToast(mActivity, 13, 11451);
					break;
				case 11614:
					ErrorDialogManager.showErrorToast(mActivity, 13, 11451);
					break;
				case 11612:
					ErrorDialogManager.showErrorToast(mActivity, 13, 11450);
					mActivity.finish();
					break;
				case 11616:
					if (autoTest) {
						return;
					}
					openDetail(urinalysis.getMeasureUID());
					ErrorDialogManager.showErrorToast(mActivity, 13, 11450);
					break;
				case 11615:
					if (autoTest) {
						return;
					}
					openDetail(urinalysis.getMeasureUID());
					break;
				case 11611:
					// 刷新数据表
					Account account = AccountProxy.getInstance().getCurrentAccount();
					UrinalysisDataController urinalysisController = module.getCacheController();
					urinalysisController.refresh(null, null, new TaskListener() {

						@Override
						public void onPostExecute(int code, TaskResult result) {
							// 上传成功：Debug模式下提示
							if (FrameworkFlags.verboseMode) {
								ToastUtil.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
							}

						}
					});
					break;
				}
			}
		});
	}

	/**
	 * 打开一个详情页面
	 * 
	 * @param uniqueId
	 *            用于定位的id
	 */
	private void openDetail(String uniqueId) {
		// The contact is stashed in TemporaryData under "key_cp" for the detail screen; this
		// activity then finishes, so the detail screen replaces it.
		TemporaryData.save("key_cp", contactPerson);
		DefaultModuleManager.getInstance().getModuleByType(DeviceType2.URINE).toSingleDetail(getActivity(), uniqueId, false);
		getActivity().finish();
	}

	@Override
	protected synchronized void resumePlayback() {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account == null) {
			return;
		}
		if (account.getFlag() != null) {
			boolean isVoiceEnable = FlagHelper.getSetValueInFlag(account.getFlag(), 0);
			boolean isInput = "input".equals(measureType);
			if (isVoiceEnable) {
				boolean verbose = FrameworkFlags.verboseMode;
			}
		}
	}

	@Override
	protected java.util.List<com.sellarel.media.bean.Media> createPlaylist() {
		// Supplies an empty playlist to the media base class.
		return new LinkedList<>();
	};

	public void handleBack() {
		// back
		getActivity().finish();
	}

	public void handleDeviceMessage(Message msg) {
	}

	/**
	 * Only builds the dialog; confirming dismisses it and restarts the measurement with a null
	 * bundle, and cancelling just dismisses it.
	 */
	private void showDialog(String left, String center, String right) {
		if (dialog == null) {
			ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onConfirm() {
					dialog.dismiss();
					mActivity.restartMeasure(null);
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			};

			dialog = new ConfirmDialog(mActivity, 1, listener, left, center, right, "").build();
		}
	}

	/**
	 * Skips showing when the fragment is detached or the activity is null or inactive; otherwise
	 * it builds the dialog on first use and shows it.
	 */
	private void showDialogIfActive(String left, String center, String right) {
		if (isDetached()) {
			return;
		}
		if (null == mActivity || !mActivity.isActive) {
			return;
		}
		if (null == dialog) {
			showDialog(left, center, right);
		}
		dialog.show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// submitResult may return early on an over-long readme or run its upload
				// asynchronously; restartMeasure runs right after either way.
				submitResult();
				mActivity.restartMeasure((Bundle) null);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public boolean onTagClick(TagItem tag, int position) {
		// Flips the tag's selection; submitResult later reads the selected tags through
		// getSelectedTags.
		tag.toggle();
		return true;
	}

}
