/*
 * Shows the details of one blood-sugar measurement, looked up by the measure UID this fragment
 * inherits. onAttach fetches the record through a new BloodSugarShareController and saves it in
 * TemporaryData. onCreateView binds the views, onActivityCreated fills them, and onStart queries
 * the record again, leaving the screen when it is gone. Clicks on the action-bar back and share
 * buttons, the help icon and the health-advice button all go through onClick. onDestroy removes
 * the controller from ControllerManager, after which loadRecord always fails.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.QAHealthActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarShareController;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.profile.R;
import com.sellarel.widget.TagView;
import com.sellarel.widget.TagItem;

import java.util.HashMap;

/**
 * 血糖详情页
 */
public class BloodSugarResultFragment extends BaseMeasureFragment implements OnClickListener {

	private TextView timeText;// 测量时间
	private TextView sugarText;// 当前血糖显示值
	private TextView stateText;// 当前血糖状态：正常
	private ImageView moreInfoView;//血糖详情的？图标
	private ImageView stateIcon;// 血糖异常状态小图标
	private TextView readmeView;// 血糖备注
	private Button healthAdviceButton;// 健康建议按钮

	private TextView nearbyTime1;// 最近时间1
	private TextView nearbyTime2;// 最近时间2
	private TextView nearbyTime3;// 最近时间3
	private TextView nearbyValue1;// 最近数值1
	private TextView nearbyValue2;// 最近数值2
	private TextView nearbyValue3;// 最近数值3
	/**
	 * Destroyed in onDestroy; null when the layout has no wvPage view.
	 */
	private CloudWebView webView;

	/**
	 * Module registered for DeviceType2.BS; it supplies state icon URIs, the record cache and the
	 * help dialog's proxy.
	 */
	private BloodSugarModule module;
	private TagView tagView;

	/**
	 * Created in onAttach, which overwrites any value given to setController before it; nulled in
	 * onDestroy.
	 */
	private BloodSugarShareController controller;
	/**
	 * Record on screen; queried in onAttach and again in each onStart.
	 */
	private BloodSugar sugarRecord;

	//更多数据布局
	private RelativeLayout moreDataLayout;
	private TextView unitText;
	private TextView mgText;

	private View rootView;

	/**
	 * A controller set before onAttach is replaced there; only one set afterwards stays in use.
	 */
	public void setController(BloodSugarShareController controller) {
		this.controller = controller;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast relies on the module registered for DeviceType2.BS being a BloodSugarModule;
		// any other type throws ClassCastException here.
		module = (BloodSugarModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.BS);
		controller = new BloodSugarShareController();
		// 根据UID查询到血糖数据
		sugarRecord = controller.queryByMeasureUID(measureUid);
		// handleBack does not stop this method, so whatever the query returned is still saved to
		// TemporaryData below.
		if (!isValidData(sugarRecord)) {
			measureActivity.handleBack();
		}
		TemporaryData.save(TemporaryData.SINGLE_BS, sugarRecord);
	}

	@Override
	protected void onVisible() {
		ActionBar actionBar = measureActivity.getSupportActionBar();
		// MATCH_PARENT in both directions lets the custom view fill the action bar; centered
		// gravity applies if it ends up narrower.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		ImageButton imageView1 = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageView1.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		imageView1.setOnClickListener(this);

		// With sharing disabled the right button gets no image or listener here, so onClick never
		// sees its ID.
		if (!measureActivity.isShareDisabled()) {
			ImageButton imageView2 = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
			imageView2.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
			imageView2.setOnClickListener(this);
		}

		TextView titleTextView = (TextView) view.findViewById(R.id.actionbar_title);
		titleTextView.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_title));

		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The support action bar places the custom view inside a Toolbar; zeroing its content
		// insets removes the start gap so the custom view spans the full width. The cast assumes
		// that parent is a Toolbar.
		if (null != actionBar.getCustomView() && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_bloodsugar_result_details, container, false);

		// Passes -1 when the record or its ID is missing; otherwise the ID is narrowed by intValue
		// and widened back to long, so an ID of 42 is sent as 42L.
		measureActivity.showRecommendation(getChildFragmentManager(), "bs", sugarRecord == null || sugarRecord.getRecordID() == null ? -1L
				: sugarRecord.getRecordID().intValue());

		timeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_result_details_time_tv); // 测量血糖的時間

		moreInfoView = (ImageView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.iv_more_infomation);// 血糖详情?

		sugarText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_result_details_etTV);// 血糖值

		stateText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_measure_state);// 血糖状态：正常

		stateIcon = (ImageView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.iv_sugar_state);
		readmeView = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.bs_result_details_readmeTV);// 血糖备注

		nearbyTime1 = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_one_time);
		nearbyTime2 = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_two_time);
		nearbyTime3 = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_three_time);
		nearbyValue1 = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_one_value);
		nearbyValue2 = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_two_value);
		nearbyValue3 = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_three_value);

		healthAdviceButton = (Button) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_health_advice);

		webView = (CloudWebView) rootView.findViewById(com.sellarel.mchat.R.id.wvPage);
		// The nearby-measurement section is always hidden, so the nearbyTime and nearbyValue views
		// are bound but never filled.
		rootView.findViewById(com.sellarel.mcloud.rafy.R.id.item_nearly_measurement).setVisibility(View.GONE);

		tagView = (TagView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_bs);
		unitText = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		moreDataLayout = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.layout_more_data);
		mgText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_mg);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView has bound the views, which fillViews needs to be non-null.
		healthAdviceButton.setOnClickListener(this);
		fillViews();
	}

	/**
	 * Does nothing for an invalid record, so the views keep their layout defaults. Measure time
	 * must be non-null, because it is unboxed below; a null or 0 abnormal level is evaluated from
	 * the value, as the module does.
	 */
	private void fillViews() {
		if (!isValidData(sugarRecord)) {
			return;
		}
		moreDataLayout.setVisibility(View.GONE);
		timeText.setText(DateUtils.formatTime(sugarRecord.getMeasureTime().longValue()));
		sugarText.setText(sugarRecord.getSugarDisplay());
		mgText.setText(sugarRecord.getSugerMgDisplay());
		// getMeasureStateDisplay yields a string resource ID, resolved here and prefixed with two
		// spaces.
		stateText.setText("  " + getResources().getString(sugarRecord.getMeasureStateDisplay()));
		// The icon URI comes from the module for the diabetes state that requireDiabeteState works
		// out, and ImageLoader loads it into stateIcon with default options.
		ImageLoader.getInstance().displayImage(module.getRecordStateResourceUri(BloodSugarModule.requireDiabeteState(sugarRecord)),
				stateIcon, ImageLoader.defaultOptions);
		String recipe = sugarRecord.getReadme();

		// Only a non-empty remark becomes tags; readmeView is hidden in every case.
		if (!TextUtils.isEmpty(recipe) && !recipe.equals("")) {
			showReadme(recipe);
		}
		readmeView.setVisibility(View.GONE);
		// The help icon gets its listener only when a valid record was shown.
		moreInfoView.setOnClickListener(this);
	}

	/**
	 * Splits the remark on single spaces, so "before meal" yields the tags "before" and "meal";
	 * consecutive spaces put an empty element into the array passed to addTags. A remark without
	 * spaces becomes one non-editable TagItem with ID 0.
	 */
	private void showReadme(String readme) {
		if (readme == null) {
			return;
		}
		if (readme.contains(" ")) {
			tagView.addTags(readme.split(" "), false);
		} else {
			TagItem item = new TagItem(0, readme);
			item.editable = false;
			tagView.addTag(item);
		}
	}

	@Override
	public void onClick(View v) {
		// The IDs come from several resource packages, so each comparison uses its own R class.
		int id = v.getId();
		if (id == com.sellarel.mcloud.rafy.R.id.iv_more_infomation) {
			new BloodSugarHelpDialog(getActivity(), module.getMeasureFragmentProxy()).show();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			shareRecord();
		} else if (id == com.sellarel.mcloud.rafy.R.id.btn_health_advice) {
			// This title is stored before the QA list loads; a successful upload later overwrites
			// it with the health proposal title.
			TemporaryData.save("webview_title", getResources().getString(
					com.sellarel.mcloud.rafy.R.string.health_assessment));
			QAHealthActivity.loadQAHealthList(getActivity(), "bs", contactPerson.getContactPersonID(),
					null, new OnCompleteListener() {

						@Override
						public void onComplete(int what, Object result) {
							// Code 0 with a non-null result does nothing in this listener; code 0
							// with a null result means no service advice and falls back to
							// uploading the record.
							if (what == 0) {
								if (result == null) {
									// 没有服务建议
									RuleManager.getInstance().uploadMeasureData(sugarRecord,
											Boolean.valueOf(true), new OnCompleteListener() {
												@Override
												public void onComplete(int what, Object result) {
													// Skips all UI work when the fragment has no
													// activity or it is finishing, since the upload can
													// complete after the user has left.
													if (getActivity() != null && !getActivity().isFinishing()) {
														if (what != 0) {
															ErrorDialogManager.showErrorToast(getActivity(), 13, what);
														} else {
															if (result != null) {
																// A non-null result is stored as the URL that the
																// ActivityWebViewContainer opened next will read; a
																// null result only shows a toast.
																TemporaryData.save("webview_url", result);
																TemporaryData.save("webview_title", getResources().getString(
																				com.sellarel.mcloud.rafy.R.string.health_proposal));
																ActivityWebViewContainer.callMe(getActivity());
															} else {
																ToastUtil.show(getActivity(),
																		com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_002);
															}
														}
													}
												}

											});
								}
							} else {
								// Unlike the inner listener, this branch shows the error toast
								// without checking getActivity().
								ErrorDialogManager.showErrorToast(getActivity(), 16, what);
							}
						}
					});
		} else if (id == com.sellarel.widget.R.id.actionbar_left) {
			measureActivity.handleBack();
		}
	}

	private void shareRecord() {

		/*本地无数据时直接返回，避免崩溃*/
		if(!isValidData(sugarRecord)){
			return;
		}
		// The UID of the shown record is used to read a copy from the module's cache, and that
		// copy, not sugarRecord, is what gets shared.
		String uid = sugarRecord.getMeasureUID();
		// Keyed by the fully qualified BloodSugar class name.
		final HashMap<String, BloodSugar> controllerMap = new HashMap<String, BloodSugar>();
		final BloodSugar record = module.getCacheController().getCache().read(uid);
		// 封装数据
		controllerMap.put(BloodSugar.class.getName(), record);

		controller.shareMeasurement(getActivity(), controllerMap, new OnCompleteListener() {
			@Override
			public void onComplete(int what, Object result) {
				// Runs for every completion code once the activity is still alive, passing error
				// code 13 to the dialog manager.
				if (getActivity() != null && !getActivity().isFinishing()) {
					// Runs for every completion code, including success, and lets ErrorDialogManager
					// decide what to show.
					ErrorDialogManager.showErrorDialog(getActivity(), 13, what, true);
				}
			}

		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Queries again on every start, so a record deleted while the fragment was stopped sends
		// the user back; the new record is not redrawn, as fillViews runs only from
		// onActivityCreated.
		if (!loadRecord()) {
			measureActivity.handleBack();
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The controller is nulled after unregistering, so a later loadRecord call returns
		// false.
		if (controller != null) {
			// Unregisters the controller from ControllerManager before dropping the field's
			// reference.
			ControllerManager.getInstance().remove(controller);
			controller = null;
		}
		if (webView != null) {
			webView.destroy();
		}
	}

	/**
	 * Returns false when the controller has been cleared or the UID no longer matches a record; on
	 * success sugarRecord holds the fresh query result. Each step is logged under the accelerate
	 * tag.
	 */
	private boolean loadRecord() {
		FrameworkLog.logDebug("accelerate", "检查数据可用性");
		if (controller == null) {
			FrameworkLog.logDebug("accelerate", "控制器未初始化");
			return false;
		}

		sugarRecord = controller.queryByMeasureUID(measureUid);
		if (sugarRecord == null) {
			FrameworkLog.logDebug("accelerate", "数据已被删除");
			return false;
		}
		return true;
	}
}
