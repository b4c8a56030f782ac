/*
 * Shows one ear-thermometer record, found by the measureUID argument through a
 * BodyTemperatureShareController, with actions for health advice, history and sharing. onAttach
 * loads the record and sets the contact person and the activity's data-ready flag, and onVisible
 * uses that flag to decide whether a share button is wired. onStart reloads the record and backs
 * out when it is gone or when the controller was released in onDestroy. The advice button chains a
 * questionnaire load and a data upload, and it opens a web page only when the upload returns a
 * URL.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.QAHealthActivity;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureShareController;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureHistoryFragment;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.RuleManager;

import java.util.HashMap;

/**
 * 耳温计：结果详情界面
 */

public class EarTemperatureDetailFragment extends BaseFragment implements View.OnClickListener {
	private Account account;

	/**
	 * Read from the arguments in onAttach; onStart re-runs the lookup with it each time.
	 */
	private String measureUid;
	private MeasureDataActivity activity;
	private Button adviceButton;
	View rootView;
	private ContactPerson contactPerson;

	private TextView temperatureView;
	private TextView readmeView;
	private TextView timeView;
	
	/**耳温计测量记录*/
	private EarTemperature earTemperature;
	/** 耳温计数据操作仓库 */
	private BodyTemperatureShareController recordController;

	private ImageView flagView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureDataActivity) activity;
		this.account = AccountProxy.getInstance().getCurrentAccount();
		// getArguments must hold this key; the record is fetched here so onCreateView can pass its
		// record ID.
		this.measureUid = getArguments().getString("measureUID");
		this.recordController = new BodyTemperatureShareController();
		this.earTemperature = recordController.getByMeasureUID(measureUid);

		// A stored contact person takes priority over the current account.
		if (TemporaryData.containsKey("key_cp")) {
			contactPerson = (ContactPerson) TemporaryData.get("key_cp");
			/**
			 * 不是自己的数据
			 */
			if (contactPerson == null || contactPerson.getContactPersonID() == null || !contactPerson.getContactPersonID().equals(account.getId())) {
				// The flag is set true when the contact is missing or is not the current account;
				// for the account's own contact it is left unchanged.
				this.activity.setDataReady(true);
			}
		} else {

			// Without a stored contact the record is treated as the account's own, and a contact
			// is built from the account fields.
			this.activity.setDataReady(false);
			if (account == null) {
				throw new IllegalArgumentException(getString(R.string.CONTACT_CODE));
			}
			contactPerson = new ContactPerson();
			contactPerson.setContactPersonID(account.getId());
			contactPerson.setBelongAccount(account);
			contactPerson.setNickname(account.getNickname());
			contactPerson.setRuleState(account.getRuleState());
			contactPerson.setHeadPortraits(account.getHeadPortRait());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bbt_result_details, container, false);
		if (earTemperature != null)
			activity.showRecommendation(getChildFragmentManager(), "et", earTemperature.getRecordID() == null ? -1L : earTemperature.getRecordID()
					.intValue());
		timeView = (TextView) rootView.findViewById(R.id.et_result_details_time_tv);
		flagView = (ImageView) rootView.findViewById(R.id.et_result_details_flag_iv);
		temperatureView = (TextView) rootView.findViewById(R.id.et_result_details_etTV);
		readmeView = (TextView) rootView.findViewById(R.id.et_result_details_readmeTV);
        adviceButton = (Button) rootView.findViewById(R.id.btn_health_advice);
		adviceButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showRecord();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FrameworkLog.logDebug(this.getClass().getSimpleName(), "--->onSaveInstanceState");
		// Saves whether the history entry is hidden, under the key shown, so it can be read back
		// when the state is restored.
		outState.putBoolean("key_field_is_click_from_history", activity.isHideHistoryEntry());
	}

	/**
	 * 显示测量时间、体温值、说明文字与结果标识
	 */
	private void showRecord() {
		// Called from onActivityCreated with the record loaded in onAttach; with no record the
		// views keep their layout defaults.
		if (earTemperature == null) {
			return;
		}
		if (earTemperature.getMeasureTime() != null)
			timeView.setText(DateUtils.formatDateTime(earTemperature.getMeasureTime().longValue()));
		temperatureView.setText(earTemperature.getTemperatureDisplay());

		String readme = earTemperature.getReadme();
		// An empty explanation removes its view from layout rather than showing blank text.
		if (TextUtils.isEmpty(readme)) {
			readmeView.setVisibility(View.GONE);
		} else {
			readmeView.setText(readme);
		}
		
		// The flag image comes from MeasureFactory using the ET device type and the record's
		// abnormal value.
		Glide.with(getActivity()).load(MeasureFactory.getRecordStateResourceId(DeviceType2.ET, earTemperature.getAbnormal())).into(flagView);
	}

	@Override
	protected void onVisible() {
		ActionBar actionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		// inflate custom_actionbar
		View actionBarView = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		ImageButton left = (ImageButton) actionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		left.setImageResource(com.sellarel.mchat.R.drawable.selector_public_ic_back);
		left.setOnClickListener(this);
		// The share button is shown and wired only when the data-ready flag is false, which
		// onAttach sets for the account's own records when no contact is stored.
		if (!activity.isDataReady()) {
            ImageButton share = (ImageButton) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
            share.setImageResource(R.drawable.selector_ic_share_text);
            share.setOnClickListener(this);
		}

		TextView title = (TextView) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(getString(R.string.result_details_title));
		actionBar.setCustomView(actionBarView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

	}

	@Override
	public void onStart() {
		super.onStart();
		// 数据不可用时返回
		if (!loadRecord()) {
			activity.handleBack();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, loadRecord returns false.
		if (recordController != null) {
			ControllerManager.getInstance().remove(recordController);
			recordController = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_health_advice:
			if (contactPerson == null) {
				break;
			}
			TemporaryData.save("webview_title", "健康问卷");
			// Each callback first checks that the activity still exists and is not finishing
			// before touching the UI.
			QAHealthActivity.loadQAHealthList(getActivity(), "et", contactPerson.getContactPersonID(), null, new OnCompleteListener() {
				@Override
				public void onComplete(int resultCode, Object data) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					if (resultCode != 0) {
						// A nonzero result shows an error toast and stops the chain.
						ErrorDialogManager.showErrorToast(getActivity(), 16, resultCode);
						return;
					}

					// A non-null result ends here; the upload runs only when the questionnaire
					// returns no data.
					if (data != null) {
						return;
					}

					// The record is uploaded with true as its second argument; a returned value is
					// used as the advice page URL.
					RuleManager.getInstance().uploadMeasureData(earTemperature,true, new OnCompleteListener() {
						@Override
						public void onComplete(int resultCode, Object data) {
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}
							if (resultCode != 0) {
								ErrorDialogManager.showErrorToast(getActivity(), 13, resultCode);
								return;
							}
							// 加载健康建议的webview
							if (data != null) {
                                // The web view container reads its URL and title from
                                // TemporaryData, so both are saved before callMe.
                                TemporaryData.save("webview_url", data);
                                TemporaryData.save("webview_title", getString(R.string.health_proposal));
                                ActivityWebViewContainer.callMe(EarTemperatureDetailFragment.this.getActivity());
							}

						}
					});
				}
			});
			break;
		case com.sellarel.widget.R.id.actionbar_left:
			activity.handleBack();
			break;

		case R.id.tv_history_trend:
			// Pending state 0 is set on the activity before the history fragment replaces this
			// one.
			activity.setPendingState(0);
			activity.showFragment(new EarTemperatureHistoryFragment());
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			shareRecord();
			break;
		}
	}

	/**
	 * 调用分享控制器分享本条测量记录
	 */
	private void shareRecord() {
		// The record is keyed by the EarTemperature class name.
		HashMap<String, EarTemperature> args = new HashMap<String, EarTemperature>();
		args.put(EarTemperature.class.getName(), earTemperature);
		recordController.shareMeasure(getActivity(), args, new OnCompleteListener() {
			@Override
			public void onComplete(int resultCode, Object data) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The result code is passed to showErrorDialog on every completion, including a
				// code of 0.
				ErrorDialogManager.showErrorDialog(getActivity(), 13, resultCode, true);
			}
		});
	}

	private boolean loadRecord() {
		FrameworkLog.logDebug("accelerate", "检查数据可用性");
		if (recordController == null) {
			FrameworkLog.logDebug("accelerate", "控制器未初始化");
			return false;
		}
		// Re-reads the record instead of trusting the copy from onAttach, so edits or deletions
		// made elsewhere are picked up.
		earTemperature = recordController.getByMeasureUID(measureUid);
		if (earTemperature == null) {
			FrameworkLog.logDebug("accelerate", "数据已被删除");
			return false;
		}
		return true;
	}

}
