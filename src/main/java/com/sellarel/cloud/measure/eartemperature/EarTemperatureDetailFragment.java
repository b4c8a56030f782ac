/*
 * Shows the details of one saved ear-temperature record, found by the inherited measureUid.
 * onAttach loads the record through a BodyTemperatureShareController and stores it in
 * TemporaryData. onCreateView builds the action bar and binds the views, and onActivityCreated
 * fills them from the record. onStart looks the record up again and leaves the screen if it is
 * gone; onDestroy releases the controller, which later lookups depend on. Clicks lead back, to
 * sharing, to the health questionnaire (then a data upload and a web page), or to the history
 * trend.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.QAHealthActivity;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureShareController;
import com.sellarel.cloud.measure.eartemperature.type.EarTemperatureTypes;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagView;

import java.util.HashMap;

/**
 * 测量结果详情 <br/>
 * 
 */
public class EarTemperatureDetailFragment extends BaseMeasureFragment implements
		OnClickListener {

	/**
	 * Kept as a field so fillViews can reach the history-trend and more-data views after
	 * onCreateView returns.
	 */
	View rootView;

	// =====================视图================================
	// 体温数值
	private TextView temperatureTV;
	// readme 体温描述
	private TextView readmeTV;
	// 体温类型
	private TextView typeTV;
	// 测量时间
	private TextView timeTV;
	// 体温波动
	private ImageView flagIV;
	private Button adviceButton;
	private RelativeLayout moreDataLayout;
	private TextView unreachableTV;
	private CloudWebView webView;
	private TagView tagView;
	private BodyTemperatureShareController controller;

	/**
	 * Null when no record matches measureUid; fillViews then leaves every view as inflated.
	 */
	private EarTemperature earTemperature;

	private TextView itemOneTimeTV;

	private TextView itemTwoTimeTV;

	private TextView itemThreeTimeTV;

	private TextView itemOneValueTV;

	private TextView itemTwoValueTV;

	private TextView itemThreeValueTV;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The controller and record are loaded here, before onCreateView, because onCreateView
		// reads the record's ID when a record was found.
		controller = new BodyTemperatureShareController();
		earTemperature = controller.getByMeasureUID(measureUid);
		// The record is stored under SINGLE_ET even when it is null.
		TemporaryData.save(TemporaryData.SINGLE_ET, earTemperature);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_temperature_result_details,
				container, false);
		// Builds the action bar before any views are bound; the share button is only wired there
		// when the activity reports that data is not ready.
		onVisible();

		// If there is no record or it has no ID yet, -1 is passed in its place.
		measureActivity.showRecommendation(getChildFragmentManager(),
				"et",
				earTemperature == null || earTemperature.getRecordID() == null ? -1 : earTemperature.getRecordID());

		// The recent-measurement block is hidden, so the item time and value views bound below are
		// never filled in this class.
		rootView.findViewById(R.id.item_nearly_measurement).setVisibility(
				View.GONE);

		timeTV = (TextView) rootView.findViewById(R.id.et_result_details_time_tv);
		flagIV = (ImageView) rootView
				.findViewById(R.id.et_result_details_flag_iv);
		temperatureTV = (TextView) rootView
				.findViewById(R.id.et_result_details_etTV);
		readmeTV = (TextView) rootView
				.findViewById(R.id.et_result_details_readmeTV);
		typeTV = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_type);

		itemOneTimeTV = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_one_time);
		itemTwoTimeTV = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_two_time);
		itemThreeTimeTV = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_three_time);

		itemOneValueTV = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_one_value);
		itemTwoValueTV = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_two_value);
		itemThreeValueTV = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_three_value);

		adviceButton = (Button) rootView.findViewById(R.id.btn_health_advice);
		unreachableTV = (TextView) rootView.findViewById(R.id.tv_unreachable);
		webView = (CloudWebView) rootView.findViewById(R.id.cwv_advise);
		tagView = (TagView) rootView.findViewById(R.id.tagv_eart);
		moreDataLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_more_data);
		// Only the advice button is wired here; the history and more-data listeners depend on the
		// record and are set in fillViews.
		adviceButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so every view field is already bound when fillViews reads it.
		fillViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->onSaveInstanceState");
		// Saves whether the history entry was hidden under this key, so the choice can be restored
		// with the fragment.
		outState.putBoolean("key_field_is_click_from_history",
				measureActivity.isHideHistoryEntry());
	}

	/**
	 * 对数据进行处理
	 */
	private void fillViews() {
		if (earTemperature == null) {
			return;
		}

		// With the history entry hidden, the trend link is made invisible and loses its listener,
		// and the more-data caption is removed; otherwise the link routes to onClick and the
		// container opens the data list.
		if (measureActivity.isHideHistoryEntry()) {
			if (rootView != null) {
				rootView.findViewById(R.id.tv_history_trend).setVisibility(
						View.INVISIBLE);
				rootView.findViewById(R.id.tv_history_trend)
						.setOnClickListener(null);
				rootView.findViewById(com.sellarel.mchat.R.id.tv_content).setVisibility(View.GONE);
			}
		} else {
			if (rootView != null) {
				rootView.findViewById(R.id.tv_history_trend).setOnClickListener(
						this);
			}
			((TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_content))
					.setText(getString(R.string.more_body_temperature_data));
			rootView.findViewById(R.id.more_data_container).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the measurement data screen for the ET module, passing the
							// fixed numeric argument shown.
							MeasureDataActivity.start(getActivity(),
									536870913,
									DefaultModuleManager.getInstance().getModuleByType(
											DeviceType2.ET));
						}
					});
		}

		// The more-data layout is hidden on both branches above.
		moreDataLayout.setVisibility(View.GONE);

		// With no measure time, the time view keeps its layout text.
		if (earTemperature.getMeasureTime() != null)
			timeTV.setText(DateUtils.formatDateTime(earTemperature.getMeasureTime()));

		temperatureTV.setText(earTemperature.getTemperatureDisplay());
		typeTV.setText(EarTemperatureTypes.getTypeName(getContext(), earTemperature.getTemperatureType()));
		// 读记内容，或者tag
		String readme = earTemperature.getReadme();
		// TextUtils.isEmpty already rejects null and "", so showReadme only gets text with at
		// least one character.
		if (!TextUtils.isEmpty(readme) && !readme.equals("")) {
			showReadme(readme);
		}
		// The note is never shown as plain text; it appears only as tags in tagView.
		readmeTV.setVisibility(View.GONE);
		// 体温的变化趋势
		ImageLoader.getInstance();
		// The record's abnormal state is turned into an image URI by the ET module, and that image
		// is loaded into flagIV.
		ImageLoader.displayImage(MeasureFactory.getModuleByType(DeviceType2.ET)
						.getRecordStateResourceUri(earTemperature.getAbnormal()),
				flagIV, ImageLoader.defaultOptions);
	}

	private void showReadme(String readme) {
		if (readme == null)
			return;
		// Text with spaces is split into one tag per piece, e.g. "cold morning" gives the tags
		// "cold" and "morning"; text with no space becomes a single non-editable tag with id 0.
		if (readme.contains(" ")) {
			tagView.addTags(readme.split(" "), false);
		} else {
			TagItem tagItem = new TagItem(0, readme);
			tagItem.editable = false;
			tagView.addTag(tagItem);
		}

	}

	@Override
	protected void onVisible() {
		ActionBar actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View actionbarView = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		ImageButton leftButton = (ImageButton) actionbarView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		leftButton.setOnClickListener(this);
		// When data is ready, the share icon gets no image and no listener here.
		if (!measureActivity.isDataReady()) {
			ImageButton rightButton = (ImageButton) actionbarView
					.findViewById(com.sellarel.mchat.R.id.actionbar_right);
			rightButton
					.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
			rightButton.setOnClickListener(this);
		}

		TextView title = (TextView) actionbarView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_title));
		actionBar.setCustomView(actionbarView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Clears the Toolbar's content insets so the custom view spans the full bar; the cast
		// requires the custom view's parent to be a Toolbar.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent())
					.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a record deleted while the screen was in the background, or a
		// released controller, sends the user back.
		if (!loadRecord()) {
			measureActivity.handleBack();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The controller is released and set to null, so a later loadRecord returns false
		// instead of querying through it.
		if (controller != null) {
			// The controller is removed from ControllerManager before the field is cleared.
			ControllerManager.getInstance().remove(controller);
			controller = null;
		}

		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		// The ids come from several modules' R classes; an id matching no case is ignored.
		switch (v.getId()) {
			case com.sellarel.widget.R.id.actionbar_left:
				measureActivity.handleBack();
				break;
			case com.sellarel.mchat.R.id.actionbar_right:
				// 发起分享
				shareRecord();
				break;
			case R.id.btn_health_advice:
				// The web view title is saved before the questionnaire list loads.
				TemporaryData.save("webview_title", "\u5065\u5eb7\u95ee\u5377");
				QAHealthActivity.loadQAHealthList(getActivity(),
						"et",
						contactPerson.getContactPersonID(), null,
						new OnCompleteListener() {

							@Override
							public void onComplete(int code, Object result) {
								// The callback may arrive after the fragment is detached or the
								// activity is finishing; nothing runs then.
								if (getActivity() == null
										|| getActivity().isFinishing())
									return;

								if (code == 0) {
									// Only a successful load with a null result triggers the
									// upload of this record; a non-null result does nothing here.
									if (result == null) {
										RuleManager
												.getInstance()
												.uploadMeasureData(earTemperature,
														true,
														new OnCompleteListener() {

															@Override
															public void onComplete(
																	int code,
																	Object result) {
																if (getActivity() == null
																		|| getActivity()
																		.isFinishing())
																	return;

																if (code != 0) {
																	ErrorDialogManager
																			.showErrorToast(getActivity(),
																					13,
																					code);
																} else {
																	// On a successful upload, a non-null result is saved
																	// as the web view URL with the health-proposal
																	// title, and the web container is opened; a null
																	// result does nothing.
																	if (result != null) {
																		TemporaryData
																				.save("webview_url",
																						result);
																		TemporaryData
																				.save("webview_title",
																						getString(com.sellarel.mcloud.rafy.R.string.health_proposal));
																		ActivityWebViewContainer
																				.callMe(getActivity());
																	}
																}
															}
														});
									}
								} else {
									ErrorDialogManager
											.showErrorToast(getActivity(),
													16,
													code);
								}
							}
						});
				break;
			case R.id.tv_history_trend:
				// Sets the activity's pending state to 0 before the history fragment is shown.
				measureActivity.setPendingState(0);
				measureActivity
						.showFragment(new EarTemperatureHistoryFragment());
				break;
		}
	}

	private void shareRecord() {
		HashMap<String, EarTemperature> map = new HashMap<String, EarTemperature>();
		// The record is keyed by the EarTemperature class name.
		map.put(EarTemperature.class.getName(), earTemperature);
		controller.shareMeasure(getActivity(), map, new OnCompleteListener() {

			@Override
			public void onComplete(int code, Object result) {
				if (getActivity() == null || getActivity().isFinishing())
					return;

				// A dialog is shown for whatever code the share returns, unless the activity has
				// gone away.
				ErrorDialogManager.showErrorDialog(getActivity(),
						13, code, true);
			}
		});
	}

	private boolean loadRecord() {
		FrameworkLog.logDebug("accelerate", "\u68c0\u67e5\u6570\u636e\u53ef\u7528\u6027");
		// The controller is null after onDestroy, so no query is attempted.
		if (controller == null) {
			FrameworkLog.logDebug("accelerate", "\u63a7\u5236\u5668\u672a\u521d\u59cb\u5316");
			return false;
		}

		// The lookup is run again instead of reusing the record from onAttach, so a record deleted
		// since then is detected and the field is updated.
		earTemperature = controller.getByMeasureUID(measureUid);
		if (earTemperature == null) {
			FrameworkLog.logDebug("accelerate", "\u6570\u636e\u5df2\u88ab\u5220\u9664");
			return false;
		}
		return true;
	}

}
