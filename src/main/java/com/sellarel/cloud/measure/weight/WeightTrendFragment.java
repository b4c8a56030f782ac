/*
 * Shows a weight trend chart with a selectable date range and a selectable item (weight, body fat
 * or muscle), a summary panel for the selected measurement, and a share action. onCreateView looks
 * up views, attaches the item listener and registers with PropertyCenter. onActivityCreated then
 * restores the range and end time and builds the chart, and onDestroyView unregisters. The chart
 * gets this fragment as its selected-point and chart event listener. Its callbacks refresh the
 * panel, cache the measurement lists and move the date selection on zoom. itemIndex, dateRangeDays
 * and the cached lists are shared by the panel, the chart and the share report.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureDataCallback;
import com.sellarel.cloud.measure.weight.chart.WeightTrendChart;
import com.sellarel.cloud.measure.weight.share.external.WeightCurveShare;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.ChartEventListener;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart2.MatrixZoom;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class WeightTrendFragment extends BaseFragment implements View.OnClickListener, MeasureDataCallback,
		ShareAction, ChartEventListener, PropertyChangeListener {

	private View rootView;
	private LinearLayout chartContainer;
	private RadioGroup dateGroup;

	// 体重数据
	private RelativeLayout weightLayout;
	private TextView measureTimeView;
	private TextView weightValueView;
	private TextView bmiView;
	private ImageView recentWeightImage;
	private View deliverView;

	// 体脂肪、肌肉数据
	private RelativeLayout bodyFatMuscleLayout;
	private TextView fatMuscleValueView;
	private TextView fatMuscleUnitView;

	// 体重轨迹图
	private WeightTrendChart trendChart;

	/**
	 * Days in the visible range: 1, 7, 14 or 30, kept in step with the checked date button. It is
	 * reused as the report's recentDay and whenever the chart view is rebuilt.
	 */
	private int dateRangeDays;
	/**
	 * End of the time span handed to the chart when it is first built. It defaults to
	 * ChartUtils.getNextDayBoundary().
	 */
	private long lastTimeMillis;

	/**
	 * Set only from non-null selections, so it keeps the last selected measurement's uid for the
	 * share report.
	 */
	private String selectedMeasureUid;
	/**
	 * The entity last shown in the panel, which the details row opens. A later null selection does
	 * not clear it.
	 */
	private WeightEntity selectedEntity;

	// 体重项一、体脂项二、肌肉项三
	private int itemIndex = 0;
	private RadioGroup itemGroup;
	private RadioButton weightItemButton, fatItemButton, muscleItemButton;
	private RadioButton dayOneButton, dayWeekButton, twoWeekButton, monthButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_weight_trend, container, false);
		// Must run first: setupListeners attaches listeners to views looked up here.
		findViews();
		setupListeners();
		// Paired with the removal in onDestroyView, so propertyChange receives events for as long
		// as the view exists.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return rootView;
	}

	private void findViews() {
		dateGroup = (RadioGroup) rootView.findViewById(R.id.rg_date_container);
		dayOneButton = (RadioButton) rootView.findViewById(R.id.rb_day_one);
		dayWeekButton = (RadioButton) rootView.findViewById(R.id.rb_day_seven);
		twoWeekButton = (RadioButton) rootView.findViewById(R.id.rb_day_forteen);
		monthButton = (RadioButton) rootView.findViewById(R.id.rb_day_thrity);
		chartContainer = (LinearLayout) rootView.findViewById(R.id.ll_weight_chart);
		measureTimeView = (TextView) rootView.findViewById(R.id.tv_measure_time);
		recentWeightImage = (ImageView) rootView.findViewById(R.id.iv_recently_weight);
		itemGroup = (RadioGroup) rootView.findViewById(R.id.rg_item);
		weightItemButton = (RadioButton) rootView.findViewById(R.id.rb_weight_item);
		fatItemButton = (RadioButton) rootView.findViewById(R.id.rb_fat_item);
		muscleItemButton = (RadioButton) rootView.findViewById(R.id.rb_muscle_item);
		weightValueView = (TextView) rootView.findViewById(R.id.tv_weight_value);
		bmiView = (TextView) rootView.findViewById(R.id.tv_weight_bmi);
		fatMuscleValueView = (TextView) rootView.findViewById(R.id.tv_fat_muscle_value);
		fatMuscleUnitView = (TextView) rootView.findViewById(R.id.tv_fat_muscle_unit);
		weightLayout = (RelativeLayout) rootView.findViewById(R.id.rl_weight);
		bodyFatMuscleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_body_fat_muscle);
		deliverView = rootView.findViewById(R.id.view_deliver);

		// Starts on the weight panel, matching the initial itemIndex of 0.
		weightLayout.setVisibility(View.VISIBLE);
		bodyFatMuscleLayout.setVisibility(View.GONE);
	}

	private void setupListeners() {
		rootView.findViewById(R.id.ll_data_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does nothing until showMeasure has received a non-null measurement.
				if (selectedEntity != null) {
					openDetail(selectedEntity.getMeasureUID());
				}
			}
		});

		itemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				// Ids not listed here are ignored, which leaves itemIndex and the chart item
				// unchanged.
				switch (id) {
				case R.id.rb_weight_item:
					WeightTrendFragment.this.selectWeightItem();
					break;
				case R.id.rb_fat_item:
					WeightTrendFragment.this.selectFatItem();
					break;
				case R.id.rb_muscle_item:
					WeightTrendFragment.this.selectMuscleItem();
					break;
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 为图设置一些初始的值。
		if (savedInstanceState == null) {
			// On a fresh start the range is two weeks, ending at the next day boundary.
			dateRangeDays = 14;
			lastTimeMillis = ChartUtils.getNextDayBoundary();
		} else {
			dateRangeDays = savedInstanceState.getInt("saved_date_state", 14);
			lastTimeMillis = savedInstanceState.getLong("saved_last_timemillis", ChartUtils.getNextDayBoundary());
		}
		// Needs dateRangeDays and lastTimeMillis set just above and the views found in
		// onCreateView.
		initChart();
	}

	@Override
	public void onClick(View v) {
		switch (rootView.getId()) {
		default:
			break;
		}
	}

	// 一项体重
	private void selectWeightItem() {
		// Runs from the item group's listener, so the button is normally already checked, and
		// checking it again does not re-enter that listener.
		weightItemButton.setChecked(true);

		// itemIndex picks which panel showMeasure fills and becomes the share report's period; the
		// same number is passed to the chart as its item.
		itemIndex = 0;
		setChartItem(0);
	}

	// 一项体脂
	private void selectFatItem() {
		fatItemButton.setChecked(true);

		itemIndex = 1;
		setChartItem(1);
	}

	// 一项肌肉
	private void selectMuscleItem() {
		muscleItemButton.setChecked(true);

		itemIndex = 2;
		setChartItem(2);
	}

	public void setChartItem(int index) {
		trendChart.changeItem(index);
	}

	// 创建chart
	private void initChart() {
		// Builds a new chart object, with this fragment as its selected-point listener and,
		// through its view, as its chart event listener.
		trendChart = new WeightTrendChart(getActivity());
		trendChart.setiSelectedPointListener(this);
		// The first span uses the restored or default dateRangeDays and lastTimeMillis.
		ChartView trendChartView = trendChart.getView(dateRangeDays, lastTimeMillis);
		trendChartView.setChartEventListener(this);
		chartContainer.addView(trendChartView);
		// Each date button maps to a chart Period and its day count. onZoomChanged drives this
		// same listener by checking buttons.
		dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				if (id == dayOneButton.getId()) {
					trendChart.setInterval(ChartUtils.Period.Day);
					dateRangeDays = 1;
				} else if (id == dayWeekButton.getId()) {
					trendChart.setInterval(ChartUtils.Period.Week);
					dateRangeDays = 7;
				} else if (id == twoWeekButton.getId()) {
					trendChart.setInterval(ChartUtils.Period.Week_two);
					dateRangeDays = 14;
				} else if (id == monthButton.getId()) {
					trendChart.setInterval(ChartUtils.Period.Month);
					dateRangeDays = 30;
				}
			}
		});
		// The listener is attached before this call, so a change of checked button here goes
		// through it and sets the two-week interval and 14 days.
		dateGroup.check(twoWeekButton.getId());
	}

	private void openDetail(String measureUID) {

		/** 跳入体重详情 */
		DefaultModuleManager.getInstance().getModuleByType(DeviceType2.WEIGHT).toSingleDetail(getActivity(),
				measureUID, true);
		/** 进入单次详情后，记入临时数据中标记 */
		TemporaryData.save("data_center_trend", true);
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view is torn down, so PropertyCenter stops calling into this
		// fragment's views.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onZoomChanged(MatrixZoom.ZoomState state) {
		if (state == null) {
			Log.v("matrix", "无效的缩放状态");
			return;
		}

		// ZoomIn moves the checked range one size wider (1 → 7 → 14 → 30 days), and ZoomOut moves
		// it one size narrower. Month on ZoomIn and one day on ZoomOut stay put. Checking a button
		// fires the date group listener, which changes the chart interval and dateRangeDays. For
		// example, ZoomIn on 7 days checks the 14-day button and sets Week_two.
		switch (state) {
		case ZoomIn:
			if (dayOneButton.isChecked()) {
				dayWeekButton.setChecked(true);
			} else if (dayWeekButton.isChecked()) {
				twoWeekButton.setChecked(true);
			} else if (twoWeekButton.isChecked()) {
				monthButton.setChecked(true);
			} else if (monthButton.isChecked()) {
			}
			break;
		case ZoomOut:
			if (dayOneButton.isChecked()) {
			} else if (dayWeekButton.isChecked()) {
				dayOneButton.setChecked(true);
			} else if (twoWeekButton.isChecked()) {
				dayWeekButton.setChecked(true);
			} else if (monthButton.isChecked()) {
				twoWeekButton.setChecked(true);
			}
			break;
		default:
			break;
		}
		Log.d("matrix", "-->state:" + state);
	}

	private void showMeasure(BaseMeasureData measureData) {
		// Reset first so a null selection leaves the time placeholder; a real time is written at
		// the end only for a non-null measurement.
		measureTimeView.setText(R.string.no_time);
		// The cast accepts null, and every use of weightEntity below checks measureData first.
		WeightEntity weightEntity = (WeightEntity) measureData;

		// 判断当前的item
		switch (itemIndex) {
		case 0:
			weightLayout.setVisibility(View.VISIBLE);
			bodyFatMuscleLayout.setVisibility(View.GONE);
			recentWeightImage.setVisibility(View.VISIBLE);
			deliverView.setVisibility(View.VISIBLE);
			if (measureData == null) {
				weightValueView.setText(R.string.no_value);
				bmiView.setText(R.string.no_value);
				recentWeightImage.setImageResource(R.drawable.weight_ic_default);// 体重的默认图
			} else {
				weightValueView.setText(weightEntity.getWeight() + "");
				Float bmi = weightEntity.getBMI();
				// A missing or non-positive BMI shows the placeholder rather than a number.
				if (bmi == null || bmi <= 0) {
					bmiView.setText(R.string.no_value);
				} else {
					bmiView.setText(bmi + "");
				}
			}
			break;
		case 1:// 体脂和肌肉一起处理
		case 2:
			weightLayout.setVisibility(View.GONE);
			bodyFatMuscleLayout.setVisibility(View.VISIBLE);

			recentWeightImage.setVisibility(View.INVISIBLE);
			deliverView.setVisibility(View.INVISIBLE);

			if (measureData == null) {
				fatMuscleValueView.setText(R.string.no_value);
			} else {
				// The factor list is indexed by itemIndex, so position 1 must hold body fat and
				// position 2 muscle.
				float value = weightEntity.getShowFactorItemList().get(itemIndex).value
						.floatValue();
				fatMuscleValueView.setText(value + "");
			}

			// The unit follows the item: percent for fat, kilograms for muscle.
			if (itemIndex == 1) {
				fatMuscleUnitView.setText("%");
			} else {
				fatMuscleUnitView.setText("kg");
			}
			break;
		default:
			break;
		}

		// Only a non-null measurement updates selectedEntity, the time and the state icon. For the
		// weight item, the default icon set above stays when the measurement is null.
		if (measureData != null) {
			selectedEntity = weightEntity;
			measureTimeView.setText(DateUtils.formatDateTime(weightEntity.getMeasureTime()));
			recentWeightImage.setImageResource(MeasureFactory.getRecordStateResourceId(DeviceType2.WEIGHT, weightEntity));
		}
	}

	@Override
	public void onMeasureDataChanged(BaseMeasureData measureData) {
		if (measureData != null) {
			// The uid is kept across later null selections, and the panel is refreshed either way.
			selectedMeasureUid = measureData.getMeasureUID();
		}
		showMeasure(measureData);
	}

	/**
	 * Starts empty so that execute reports zero counts before any list callback has arrived.
	 */
	List<BaseMeasureData> totalMeasures = new ArrayList<>();
	List<BaseMeasureData> abnormalMeasures = new ArrayList<>();

	@Override
	public void onMeasureListsChanged(List<BaseMeasureData> totalList, List<BaseMeasureData> abnormalList) {
		// Stored by reference; execute only reads their sizes and counts a null list as zero.
		this.totalMeasures = totalList;
		this.abnormalMeasures = abnormalList;
	}

	@Override
	public void execute() {
		// Checked before anything is saved, so without a network no report data is stored.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}
		ReportEntity reportEntity = new ReportEntity();
		// The end is taken from the chart's x maximum. An end beyond the next day boundary is
		// pulled back to 20000 below it, and shareDate stores it divided by 1000.
		long endSec = trendChart.getXMax();
		long todayEndSec = ChartUtils.getNextDayBoundary();
		if (endSec > todayEndSec) {
			endSec = todayEndSec - 20000;
		}
		reportEntity.recentDay = dateRangeDays;
		reportEntity.totalCounts = totalMeasures != null ? totalMeasures.size() : 0;
		reportEntity.abnormalCounts = abnormalMeasures != null ? abnormalMeasures.size() : 0;
		// period carries the selected item index (0 weight, 1 fat, 2 muscle), not the date range.
		reportEntity.period = itemIndex;
		reportEntity.startShareYYYYMMDD = DateUtils.toYYYYMMDD(trendChart.getXMin());
		reportEntity.shareDate = endSec / 1000;
		if (!TextUtils.isEmpty(selectedMeasureUid)) {
			reportEntity.measureUID = selectedMeasureUid;
		}

		// Saved before the empty check, so TemporaryData holds this report even when sharing stops
		// for lack of measurements.
		TemporaryData.save(ReportEntity.class.getName(), reportEntity);
		TemporaryData.save("measure_type", DeviceType2.WEIGHT.getKey());
		TemporaryData.save("share_type", 3);

		if (reportEntity.totalCounts == 0) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 19104, true);
			return;
		}

		// Reached only with a network and at least one measurement in totalMeasures.
		new WeightCurveShare(getActivity()).execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// trendChart is created in onActivityCreated but this listener is registered in onCreateView;
		// a refresh event in between is ignored, as the chart is built afterwards anyway.
		if ("property_refresh_my_modules".equals(event.getPropertyName())
				|| "property_refresh_history_data".equals(event.getPropertyName())) {
			Log.d(WeightTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
			if (trendChart != null) {
				// The rebuilt view keeps the chart's current end time instead of lastTimeMillis,
				// so a refresh does not jump back to the original span.
				long lastShowTime = trendChart.getXMax();
				// The old view is removed first so the container holds only the rebuilt one. The
				// same chart object is reused, and its listeners are set again on the new view.
				chartContainer.removeAllViews();
				this.trendChart.setiSelectedPointListener(this);
				ChartView view = this.trendChart.getView(dateRangeDays, lastShowTime);
				view.setChartEventListener(this);
				this.chartContainer.addView(view);
			}
		}
	}
}
