/*
 * Shows a saved weight record in detail, looked up by the "measureUID" argument. onAttach loads
 * the entity through WeightShareController, onCreateView fills the note text from it, and
 * onActivityCreated animates the displayed weight and draws a single chart arc. The fragment
 * lifecycle order guarantees the entity exists before the views read it and the views exist before
 * the animation starts. The back button defers to the host MeasureDataActivity.
 */
package com.sellarel.cloud.measure.weight.result;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.weight.chart.FitChart;
import com.sellarel.cloud.measure.weight.chart.FitChartValue;
import com.sellarel.cloud.measure.weight.controller.WeightShareController;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.profile.R;

import java.util.ArrayList;
import java.util.Collection;

public class WeightDetailFragment extends BaseFragment implements
		View.OnClickListener {
	private MeasureDataActivity activity;
	private FitChart chart;
	private TextView resultText;
	/***********************************************
	 * 管理器
	 */
	private WeightShareController weightManager;
	/***********************************************
	 * 体重实体类
	 */
	private WeightEntity weightEntity;
	private TextView readmeText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureDataActivity) activity;
		weightManager = new WeightShareController();
		// The arguments must hold a "measureUID" key; initViews and the animation dereference the
		// queried entity without a null check.
		String measureUid = getArguments().getString("measureUID");
		// 获取体重实体类
		weightEntity = weightManager.queryByMeasureUID(measureUid);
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

		// 显示返回按钮
		ImageButton imageBtn = (ImageButton) customView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageBtn.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		imageBtn.setOnClickListener(this);
		// The share button is configured only when sharing is enabled, and even then it stays
		// hidden.
		if (!activity.isShareDisabled()) {
			ImageButton imageButton = (ImageButton) customView
					.findViewById(com.sellarel.mchat.R.id.actionbar_right);
			imageButton
					.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
			imageButton.setOnClickListener(this);
			imageButton.setVisibility(View.GONE);
		}

		TextView menu = (TextView) customView.findViewById(R.id.actionbar_title);
		menu.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_title));

		actionBar.setCustomView(customView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent()  != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	private void initViews(View view) {
		chart = (FitChart) view.findViewById(com.sellarel.mcloud.rafy.R.id.fitChart);
		resultText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_weight_result);
		readmeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_weight_detail_readme);

		// 填入备注
		if (TextUtils.isEmpty(weightEntity.getReadme())) {
			readmeText.setVisibility(View.GONE);
		} else {
			readmeText.setText(weightEntity.getReadme());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_mombaby_result_detail,
				container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		playWeightAnimation();
	}

	@TargetApi(11)
	private void playWeightAnimation() {
		// Animates the displayed number from 0 up to the stored weight over one second.
		ValueAnimator animator = ValueAnimator.ofFloat(0,
				weightEntity.getWeight());
		animator.setDuration(1000L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					float f = (float) animation.getAnimatedValue();
					// Rounds to one decimal for display: 12.345 becomes round(123.45) = 123, then
					// 123 / 10 = 12.3.
					f = Math.round(f * 10) / (float) 10;
					resultText.setText(f + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The chart range is 0 to 20 and the single value is 20, so the arc is drawn full whatever
		// the weight.
		chart.setMinValue(0f);
		chart.setMaxValue(20f);

		Collection<FitChartValue> values = new ArrayList<FitChartValue>();
		values.add(new FitChartValue(20f, Color.parseColor("#37d2d4")));
		chart.setValues(values);

		animator.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			// Back is delegated to the host activity's handleBack.
			activity.handleBack();
			break;
		}
	}
}
