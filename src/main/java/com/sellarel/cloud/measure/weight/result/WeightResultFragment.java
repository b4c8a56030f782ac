/*
 * Shows a freshly received weight, lets the user add a note and saves it for the current contact
 * person. onAttach builds the entity from the "weight" string argument and the current time, and
 * onActivityCreated animates the number and chart. The complete button goes through
 * ActionDispatcher to saveAndComplete, whose callback either shows an error toast and closes the
 * activity, or opens the stored record's detail screen through the weight module and closes.
 * Device messages are ignored here, and the retry row is hidden in initViews.
 */
package com.sellarel.cloud.measure.weight.result;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.chart.FitChart;
import com.sellarel.cloud.measure.weight.chart.FitChartValue;
import com.sellarel.cloud.measure.weight.controller.WeightEntityFactory;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WeightResultFragment extends MediaPlayerFragment implements
		View.OnClickListener {

	private WeightEntityFactory weightManager; // 管理器
	private MeasureActivity activity;
	private FitChart chart;
	private TextView resultText;
	private LinearLayout completeLayout;
	private LinearLayout againLayout;
	private WeightEntity weightEntity;
	private CleanableEditText readmeEdit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureActivity) activity;

		weightManager = new WeightEntityFactory();
		// MeasureWaitFragment passes the text after the colon of a final reading, e.g. "34.5"; the
		// timestamp is taken when the fragment attaches, not when it is saved.
		String weight = getArguments().getString("weight");
		// 获取体重实体类
		weightEntity = weightManager.createManualEntity(weight,
				System.currentTimeMillis());
	}

	@Override
	protected void onVisible() {
		// 设置ActionBar的视图
		final ActionBar actionBar = activity.getSupportActionBar();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		// 设置标题为用户的名字

		TextView titleTV = (TextView) customView
				.findViewById(R.id.actionbar_title);
		titleTV.setText(activity.getContactPerson().getDisplayName());

		// 左侧取消按钮
		ImageButton imageView = (ImageButton) customView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageView
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		imageView.setOnClickListener(this);

		// 语音播报按钮
		ImageButton editTV = (ImageButton) customView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		editTV.setImageResource(com.sellarel.mcloud.rafy.R.drawable.testresultsview_ic_voicebroadcast);
		editTV.setOnClickListener(this);
		// The voice button gets an icon and listener but stays hidden, and onClick has no case for
		// its id.
		editTV.setVisibility(View.GONE);

		actionBar.setCustomView(customView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent()  != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@TargetApi(11)
	private void playWeightAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0,
				weightEntity.getWeight());
		animator.setDuration(1000L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					float f = (float) animation.getAnimatedValue();
					// Same one-decimal rounding as the detail screen: 34.56 gives round(345.6) =
					// 346, shown as 34.6.
					f = Math.round(f * 10) / (float) 10;
					resultText.setText(f + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A fixed 0 to 20 range with a value of 20 draws the full arc regardless of the measured
		// weight.
		chart.setMinValue(0f);
		chart.setMaxValue(20f);

		Collection<FitChartValue> values = new ArrayList<FitChartValue>();
		values.add(new FitChartValue(20f, Color.parseColor("#37d2d4")));
		chart.setValues(values);

		animator.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.framgnet_mombaby_result,
				container, false);
		initViews(view);
		bindClicks();
		return view;
	}

	private void bindClicks() {
		// 点击完成
		completeLayout.setOnClickListener(this);

		// 绑定点击-再测一次
		againLayout.setOnClickListener(this);

	}

	private void initViews(View view) {
		chart = (FitChart) view.findViewById(com.sellarel.mcloud.rafy.R.id.fitChart);
		resultText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_weight_result);
		completeLayout = (LinearLayout) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
		againLayout = (LinearLayout) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);

		readmeEdit = (CleanableEditText) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.ce_weight_result_readme);

		// 隐藏再测一次
		againLayout.setVisibility(View.GONE);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		playWeightAnimation();
	}

	@Override
	public void handleBack() {
		// Finishes directly without stopMeasure; the waiting fragment already stopped measurement
		// before showing this one.
		activity.finish();
	}

	/**
	 * 打开详情界面。
	 */
	private void openDetail(String measureUID) {
		// 暂存当前用户
		TemporaryData.save("key_cp", activity.getContactPerson());
		// The contact person is stored under "key_cp" in TemporaryData before the weight module
		// opens the detail view for measureUID + ":2", e.g. "abc" becomes "abc:2".
		DefaultModuleManager.getInstance()
				.getModuleByType(DeviceType2.WEIGHT)
				.toSingleDetail(getActivity(), measureUID + ":2", false);

		// 退出该页面
		getActivity().finish();
	}

	private void saveAndComplete() {
		// Whitespace-only notes trim to empty and are not stored, leaving the entity's note as
		// created.
		String readme = readmeEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(readme)) {
			weightEntity.setReadme(readme);
		}

		// 请求保存
		weightManager.saveEntityForPerson(activity.getContactPerson(), weightEntity,
				new OnCompleteListener() {

					@Override
					public void onComplete(int taskType, Object target) {
						// The result is dropped if the activity is gone or already finishing by
						// the time the save reports back.
						if (getActivity() == null
								|| getActivity().isFinishing())
							return;
						// Codes 11612 to 11614 show an error toast and close, 11612 with message
						// 11450 and the other two with 11451; 11615 and 11616 open the saved
						// record's detail and close; any other code leaves the screen open.
						switch (taskType) {
						case 11612:
							ErrorDialogManager.showErrorToast(activity, 13, 11450);
							// 关闭当前界面
							activity.finish();
							break;
						case 11613:
							ErrorDialogManager.showErrorToast(activity, 13, 11451);
							// 关闭当前界面
							getActivity().finish();
							break;
						case 11614:
							ErrorDialogManager.showErrorToast(activity, 13, 11451);
							// 关闭当前界面
							getActivity().finish();
							break;
						case 11615:
							// 进入详情界面
							openDetail(weightEntity.getMeasureUID());
							// 退出
							getActivity().finish();
							break;
						case 11616:
							// 进入详情界面
							openDetail(weightEntity.getMeasureUID());
							// 退出
							getActivity().finish();
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Scale messages are ignored once the result is on screen.
	 */
	@Override
	public void handleDeviceMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		// Saving is routed through ActionDispatcher under the "bs_measure_bottom_completeLL" key,
		// which reaches saveAndComplete through the callback.
		case com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL:// 完成
			// 完成按钮
			ActionDispatcher.dispatch("bs_measure_bottom_completeLL",
					new ActionDispatcher.ActionCallback() {
						@Override
						public void onAction() {
							saveAndComplete();
						}
					});
			break;
		case com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL:// 再测一次
			// Asks the activity to restart measurement with no extras.
			activity.restartMeasure((Bundle) null);
			break;
		default:
			break;
		}
	}

	/**
	 * No playlist is supplied to MediaPlayerFragment, and resumePlayback below does nothing.
	 */
	@Override
	protected List<Media> createPlaylist() {
		return null;
	}

	@Override
	protected void resumePlayback() {

	}
}
