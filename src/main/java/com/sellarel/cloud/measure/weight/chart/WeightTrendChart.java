/*
 * Draws a time-based trend chart of weight-scale records, showing weight, body fat or muscle
 * depending on selectItemType. Records come from a WeightRecordController in pages. Each one is
 * cached in the inherited allData map and in allDataList under its measure time in milliseconds.
 * It then becomes a point on the main series, and also on an abnormal series when the reading is
 * judged unhealthy. getView must run first: it builds the renderer, the dataset and the view, and
 * loads the first page. After that, taps move the highlighted point and pans page in older records
 * until the visible time range is covered.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.controller.WeightRecordController;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.dao.BaseMessageDao;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity.FactorItem;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;
import com.sellarel.mcloud.util.ChartUtils.Period;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 体重数据记录模块的图表逻辑类；
 */
public class WeightTrendChart extends CloudChart<WeightEntity> {

	/**
	 * Main curve for the chosen measure. Points judged unhealthy are also copied into
	 * abnormalSeries. selectedSeries is only filled right after being cleared, so it holds at most
	 * one highlighted point.
	 */
	private Series series = new Series("matrix");
	private Series abnormalSeries = new Series("");
	private Series selectedSeries = new Series("");

	/**
	 * Built by initDataSet in the order series, abnormalSeries, selectedSeries, matching the three
	 * series renderers and colours created in initRenderer.
	 */
	private SeriesList dataset;

	private ChartView view;

	/**
	 * Passed to computeLabels as the label count it divides the weight spread by.
	 */
	private static final int MAX_LABELS = 8;
	/**
	 * Passed to readMin and readMax when drawWeight looks for the extreme weight records.
	 */
	private static final int RECENT_DATA = 30;
	private static final int DEFAULT_LABELS = 5;

	/**
	 * Time pattern handed to ChartFactory.getTimeChartView for the X axis labels.
	 */
	private static final String format = "HH:mm";
	/**
	 * minY, max1Y and max2Y are bands derived by getRange from the account's average weight, and
	 * isYHeightEq is true when the two upper bands coincide.
	 */
	private int max1Y;
	private int max2Y;
	private int minY;
	boolean isYHeightEq;
	/**
	 * Used both as a series colour and as the group index given to selectedSeries for a healthy
	 * point.
	 */
	private int normalColor = Color.parseColor("#28a8e7");;
	private int abnormalColor = Color.parseColor("#fa8b28");

	/** 用于缓存数据库中的所有数据 */
	private List<WeightEntity> allDataList = new ArrayList<WeightEntity>();;

	private static final double CEILY = 100;

	private static final double FLOORY = 0;

	private static final double MAXY = 12;

	private static final double MINY = 0;

	/**
	 * Y axis layout from drawWeight as {axis min, axis max, label count, step}; weights are
	 * clamped to the first two entries before plotting.
	 */
	private double range[];

	/**
	 * Years since birth as computed by getRange; below 18 every reading counts as healthy.
	 */
	private int age = 18;

	private Period state = ChartUtils.Period.Week_two;

	/**
	 * 当前选择显示的数据，0：体重、1：体脂、2：肌肉
	 */
	private int selectItemType = 0;// 默认显示体重数据；

	/**
	 * getRange fills age and the Y bands from the current account before the chart is used.
	 */
	public WeightTrendChart(Context context) {
		super(context);
		getRange();
	}

	@Override
	protected void initController() {
		controller = new WeightRecordController();
		controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	public WeightRecordController getController() {
		return (WeightRecordController) controller;
	}

	/**
	 * The order matters: resetData reloads the first page, uploadDataIfNecessary pages back to
	 * cover the renderer's X range, loadFirstSelected repairs the highlight, and invalidate
	 * redraws.
	 */
	@Override
	public void setInterval(ChartUtils.Period state) {
		super.setInterval(state);
		this.state = state;
		resetData();
		uploadDataIfNecessary();
		loadFirstSelected();
		invalidate();
	}

	/**
	 * 根据当前图表已观察到的X轴类目，决定是否要继续向数据库加载更多的数据以供显示。
	 */
	@Override
	protected void uploadDataIfNecessary() {
		// The renderer's X range is the time window currently on screen.
		double seriesMinX = renderer.getXAxisMin();
		double seriesMaxX = renderer.getXAxisMax();

		while (true) {
			Log.d("seriesRange", "min:" + DateUtils.formatDateTime((long) seriesMinX) + ",max:" + DateUtils.formatDateTime((long) seriesMaxX) + "," + DateUtils.formatDateTime((long) series.getMinX()) + "," + DateUtils.formatDateTime((long) series.getMaxX()));
			// Paging stops once the earliest loaded point is left of the view, or when a load
			// returns nothing.
			if (!(seriesMinX <= series.getMinX())) {
				Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
				break;
			}
			if (!uploadData(false)) {
				Log.d("matrix", "本地数据已经全部加载");
				break;
			}
		}

		// Runs after paging so the base class and the chosen-event conversion see every loaded
		// record.
		super.uploadDataIfNecessary();
		convertChoosedEvent();
	}

	/**
	 * 从数据库获取数据
	 * 
	 * @param first
	 *            是否是第一次加载数据
	 * @return true，表示本次加载成功；false，表示本次没有获取到数据；
	 */
	private boolean uploadData(boolean first) {
		// Each record's key is its measure time times 1000, so a time of 1,700,000,000 seconds
		// becomes the key 1.7e12 ms. Records go into both caches and the series. The method
		// returns true only when the page had at least one row, which is what stops the paging
		// loop.
		List<WeightEntity> datas;
		if (state == null || state == Period.Day) {
			datas = controller.loadRecords(first);
		} else {
			datas = controller.loadRecords(first);
		}
		WeightEntity data;
		for (int i = 0, l = datas == null ? 0 : datas.size(); i < l; i++) {
			data = datas.get(i);
			double key = data.getMeasureTime() * 1000L;

			allData.put(key, data);
			allDataList.add(data);
			fillSeriesData(key, data);

		}
		// Called after every page so a highlight lost in a reload is replaced by the newest point.
		loadFirstSelected();
		return !(datas == null || datas.size() == 0);
	}

	/**
	 * 添加数据；
	 */
	private void fillSeriesData(double key, WeightEntity data) {
		// A selectItemType outside 0 to 2 adds no point.
		switch (selectItemType) {
		case 0:
			fillWeightData(key, data);
			break;
		case 1:
			fillFatData(key, data);
			break;
		case 2:
			fillMuscleData(key, data);
			break;
		}
	}

	/**
	 * Clamps the value to at least minY and just under max2Y (max2Y - 0.2). When the bands differ,
	 * it squeezes (max1Y, max2Y] into a span of 10. Example: with max1Y 100 and max2Y 130, a value
	 * of 115 maps to 100 + 15 * 10 / 30 = 105.
	 */
	private float getChartHeightValue(float value) {
		if (value < minY) {
			value = minY;
		}
		if (value >= max2Y) {
			value = max2Y - 0.2f;
		}
		if (!isYHeightEq) {
			if (value > max1Y && value <= max2Y) {
				value = max1Y + (value - max1Y) * 10f / (max2Y - max1Y);
			}
		}
		return value;
	}

	/**
	 * Non-positive weights are skipped. Outliers are pinned to the axis bounds, so with range {50,
	 * 90, ...} a weight of 95 is drawn at 90.
	 */
	private void fillWeightData(double key, WeightEntity data) {
		float weight = data.getWeight();
		if (weight <= 0) {
			return;
		}
		if (range != null) {
			if (weight > range[1]) {
				weight = (float) range[1];
			}
			if (weight < range[0]) {
				weight = (float) range[0];
			}
		}

		series.addPoint(key, weight);
		if (!isHealth(data)) {
			abnormalSeries.addPoint(key, weight);
		}
	}

	/**
	 * 指标是否正常
	 */
	private boolean isItemHealth(FactorItem factorItem) {
		// A factor item counts as healthy only when its state is 2, unless the user is under 18.
		return age < 18 || factorItem.state == 2;
	}

	/**
	 * Weight uses the record's own health flag. Fat and muscle use the factor item at the same
	 * index that fillFatData and fillMuscleData plot.
	 */
	private boolean isHealth(WeightEntity data) {
		if (age < 18) {
			return true;
		}
		switch (selectItemType) {
		case 0:
			return data.isHealthState();
		case 1:
		case 2:
			return isItemHealth(data.getShowFactorItemList().get(selectItemType));
		default:
			return true;
		}
	}

	/**
	 * Reads item 1 of the shown factor list as the fat value, so that list needs at least two
	 * entries. Non-positive values are skipped.
	 */
	private void fillFatData(double key, WeightEntity data) {
		FactorItem fat = data.getShowFactorItemList().get(1);
		if (fat.value.floatValue() <= 0) {
			return;
		}
		series.addPoint(key, fat.value.floatValue());
		if (!isItemHealth(fat)) {
			abnormalSeries.addPoint(key, fat.value.floatValue());
		}
	}

	/**
	 * Reads item 2 of the shown factor list as muscle, so three entries are needed.
	 */
	private void fillMuscleData(double key, WeightEntity data) {
		FactorItem muscleRatio = data.getShowFactorItemList().get(2);
		if (muscleRatio.value.floatValue() <= 0) {
			return;
		}
		series.addPoint(key, muscleRatio.value.floatValue());
		if (!isItemHealth(muscleRatio)) {
			abnormalSeries.addPoint(key, muscleRatio.value.floatValue());
		}

	}

	/**
	 * The current highlight is kept while its timestamp is still in allData. Otherwise the newest
	 * point (the largest X of series) is selected. The listener gets null when that key has no
	 * record. A non-positive value adds no point, but the listener is still told about the record.
	 */
	private void loadFirstSelected() {
		if (selectedSeries.size() == 0 || !allData.containsKey(selectedSeries.getX(0))) {
			selectedSeries.clear();
			WeightEntity data = allData.get(series.getMaxX());
			if (data == null) {
				if (iConvertDataListener != null) {
					iConvertDataListener.onMeasureDataChanged(null);
				}
				return;
			}
			// The group index chosen below decides whether the highlight is drawn in the normal or
			// the abnormal colour.
			double key = data.getMeasureTime() * 1000L;
			if (getSelectValue(data) > 0) {
				selectedSeries.addPoint(key, getSelectValue(data));
			}
			if (isHealth(data)) {
				selectedSeries.setGroupIndex(normalColor);
			} else {
				selectedSeries.setGroupIndex(abnormalColor);
			}
			if (iConvertDataListener != null) {
				iConvertDataListener.onMeasureDataChanged(data);
			}
		}
	}

	/**
	 * Does nothing until getView has created the view.
	 */
	public void invalidate() {
		if (view != null) {
			view.repaint();
		}
	}

	/**
	 * Adds one series renderer per colour, in order; when pointShapes is given it needs at least
	 * as many entries as colors.
	 */
	protected void setRenderer(Context context, ChartRenderer renderer, int[] colors, PointShape[] pointShapes) {
		renderer.setAxisTitleTextSize(this.getDimension(R.dimen.trend_axis_title_textSize));
		renderer.setChartTitleTextSize(this.getDimension(R.dimen.trend_title_textSize));
		renderer.setAxesColor(abnormalColor);
		renderer.setMargins(new int[] { 0, (int) this.getDimension(R.dimen.trend_left_margin), 0, 0 });
		renderer.setPointSize(this.getDimension(R.dimen.trend_point_size));
		SeriesRenderer r;
		for (int i = 0, length = colors.length; i < length; i++) {
			r = new SeriesRenderer();
			r.setColor(colors[i]);
			r.setVisible(true);
			if (pointShapes != null) {
				r.setPointStyle(pointShapes[i]);
			}
			r.setLineWidth(this.getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * Age is the current year minus the birth year (Date.getYear counts from 1900), ignoring month
	 * and day. Height defaults to 160 cm and is raised to at least 50. Example: an average BMI of
	 * 22 at 170 cm gives 22 * 1.7 * 1.7 = 63.58 kg. Then 0.6x that is 38.1, floored to 30; 1.4x is
	 * 89.0, ceiled to 90; 1.8x is 114.4, ceiled to 120.
	 */
	private int[] getRange() {
		int result[] = new int[3];
		double bmi = WeightModule.getAvgBMI();
		Float tall = AccountProxy.getInstance().getCurrentAccount().getTall();
		Date d = AccountProxy.getInstance().getCurrentAccount().getBirthday();
		if (d != null) {
			Calendar c = Calendar.getInstance();
			int ay = c.get(Calendar.YEAR) - d.getYear() - 1900;
			age = ay;
		} else {
			age = 18;
		}
		if (tall == null || tall <= 0) {
			tall = 160f;
		}
		if (tall <= 50) {
			tall = 50f;
		}
		float m = tall / 100;
		double avgWeight = bmi * m * m;

		double min = avgWeight * 0.6;
		result[0] = (int) (Math.floor(min / 10) * 10);
		double max1 = avgWeight * 1.4;
		result[1] = (int) (Math.ceil(max1 / 10) * 10);

		double max2 = avgWeight * 1.8;
		result[2] = (int) (Math.ceil(max2 / 10) * 10);
		max1Y = result[1];
		max2Y = result[2];
		minY = result[0];

		isYHeightEq = (max1Y == max2Y);

		return result;
	}

	/**
	 * 初始化图表的Renderer；
	 */
	private void initRenderer(final int recentDay, final long baseTimestamp) {

		// The colours line up with the dataset order: main curve, abnormal overlay, highlight.
		final int colors[] = new int[] { normalColor, abnormalColor, normalColor };
		final PointShape[] styles = new PointShape[] { PointShape.POINT, PointShape.POINT, PointShape.POINT };
		renderer = new ChartRenderer();
		setRenderer(mContext, renderer, colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((SeriesRenderer) renderer.getSeriesRendererAt(i)).setVisible(false);
		}
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
		renderer.setShowGrid(true);
		renderer.setShowLabels(true);
		// The later setShowGrid call is the one that takes effect, so the grid is off.
		renderer.setShowGrid(false);
		renderer.setShowLegend(false);
		renderer.setSelectableBuffer(this.getDimension(R.dimen.trend_selected_buffer));
		renderer.setReferenceRange(100, 0);
		renderer.setLabelsPadding(this.getDimension(R.dimen.trend_label_padding_et));
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		// The window ends one padding past baseTimestamp and starts recentDay days earlier minus
		// the same padding. For 14 days that is 14 * 86,400,000 = 1,209,600,000 ms.
		renderer.setXAxisMax(baseTimestamp + getPaddingTime(Period.fromDays(recentDay)));
		renderer.setXAxisMin(baseTimestamp - recentDay * 86400000L - getPaddingTime(Period.fromDays(recentDay)));

		Log.d("seriesRange", ">>>getView min:" + DateUtils.formatDateTime((long) renderer.getXAxisMin()) + ",max:" + DateUtils.formatDateTime((long) renderer.getXAxisMax()));

		renderer.setLabelsTextSize(this.getDimension(R.dimen.trend_label_textSize));
		// Panning left is unbounded so older pages can be reached; panning right stops one padding
		// past the next day boundary.
		renderer.setPanLimits(new double[] { Long.MIN_VALUE, ChartUtils.getNextDayBoundary() + getPaddingTime(Period.fromDays(recentDay)), 0, 0 });
		renderer.setYLabels(9);
		// drawWeight replaces the label count of 9 set above with one from its own layout.
		drawWeight();
		renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(Period.fromDays(recentDay))));
	}

	/**
	 * 初始化数据集合；
	 */
	private void initDataSet() {
		// Layers 0, 1 and 2 stack the abnormal overlay over the main curve and the enlarged
		// highlight on top.
		dataset = new SeriesList();
		dataset.add(series);
		abnormalSeries.setLayer(1);
		dataset.add(abnormalSeries);
		selectedSeries.setLayer(2);
		selectedSeries.setScale(getDimension(R.dimen.trend_selected_point_size));
		dataset.add(selectedSeries);
	}

	@Override
	public ChartView getView(int recentDay, long baseTimestamp) {
		initRenderer(recentDay, baseTimestamp);
		initDataSet();

		resetData();

		convertChoosedEvent();

		view = ChartFactory.getTimeChartView(mContext, dataset, renderer, format);
		initListener();
		return view;
	}

	/***
	 * 内部方法，用于重置图表数据集
	 * */
	private void resetData() {
		// The highlight series is not cleared here; loadFirstSelected keeps it only if its
		// timestamp comes back in the reloaded first page.
		allDataList.clear();
		allData.clear();
		series.clear();
		abnormalSeries.clear();
		uploadData(true);
	}

	/**
	 * 根据用户最终选中的项目，获取将用于添加为曲线的数值；
	 */
	private float getSelectValue(WeightEntity data) {

		switch (selectItemType) {
		case 0:
			float weight = data.getWeight();
			if (weight <= 0) {
				return 0;
			}

			if (range != null) {
				if (weight > range[1]) {
					weight = (float) range[1];
				}
				if (weight < range[0]) {
					weight = (float) range[0];
				}
			}

			return weight;
		case 1:
		case 2:
			return data.getShowFactorItemList().get(selectItemType).value.floatValue();
		}
		return -1;
	}

	/**
	 * 初始化图表的监听器
	 */
	private void initListener() {
		view.addTapListener(new TapListener() {
			@Override
			public void onSingleTap(MotionEvent event) {
				// The selected range's minimum is used as the timestamp key into allData. The view
				// repaints whether or not anything was hit.
				ValueRange valueRange = view.getSelectedRange();
				if (valueRange != null) {
					selectedSeries.clear();
					WeightEntity data = allData.get(valueRange.getMinValue());
					if (getSelectValue(data) > 0) {
						selectedSeries.addPoint(valueRange.getMinValue(), getSelectValue(data));
					}
					if (isHealth(data)) {
						selectedSeries.setGroupIndex(normalColor);
					} else {
						selectedSeries.setGroupIndex(abnormalColor);
					}
					if (iConvertDataListener != null) {
						iConvertDataListener.onMeasureDataChanged(data);
					}
				}
				view.repaint();
			}
		});

		view.addPanListener(new OnPanListener() {
			@Override
			public void panApplied() {
				// A pan can expose older time, so rePaint may page in more records.
				rePaint();
			}
		});
	}

	/**
	 * 
	 * 方法描述：重新绘制图表
	 * */
	private void rePaint() {
		// Loading comes first so the highlight check and the redraw see any newly loaded records.
		uploadDataIfNecessary();
		convertChoosedEvent();
		loadFirstSelected();
		invalidate();
	}

	private void drawWeight() {
		// Finds the lowest and highest weight records over the last RECENT_DATA entries to size
		// the axis.
		WeightEntity dataMin = (WeightEntity) ((BaseMessageDao) controller.getModel()).readMin(RECENT_DATA);
		WeightEntity dataMax = (WeightEntity) ((BaseMessageDao) controller.getModel()).readMax(RECENT_DATA);
		if (dataMin == null || dataMax == null || dataMin.getWeight() == null || dataMax.getWeight() == null) {
			// Fallback layout: 0 to 140 kg with 8 labels and a step of 20.
			range = new double[] { 0, 140, 8, 20 };
		} else {
			range = computeLabels(dataMin.getWeight().floatValue(), dataMax.getWeight().floatValue(), MAX_LABELS);
		}

		renderer.clearYTextLabels();
		renderer.setYLabels((int) range[2]);
		renderer.setYAxisMin(range[0]);
		renderer.setYAxisMax(range[1]);
		// The hard limits extend one step past the axis when that stays within 0 to 150. For {50,
		// 90, 5, 10} the limits are 40 and 100. For the fallback, 0 - 20 is below 0 and 140 + 20
		// is above 150, so the limits stay at 0 and 140.
		if (range[0] - range[3] >= 0) {
			renderer.setYLimitMin(range[0] - range[3]);
			renderer.addYTextLabel(range[0] - range[3], "");
		} else {
			renderer.setYLimitMin(range[0]);
			renderer.addYTextLabel(range[0], "");
		}
		if (range[1] + range[3] <= 150) {
			renderer.setYLimitMax(range[1] + range[3]);
			renderer.addYTextLabel(range[1] + range[3], "");
		} else {
			renderer.setYLimitMax(range[1]);
			renderer.addYTextLabel(range[1], "");
		}
		renderer.setShowAxes(true);
	}

	/**
	 * Fixed 0 to 60 scale with 7 labels and a "%" marker at 56.
	 */
	private void drawFat() {
		renderer.setShowAxes(true);
		renderer.clearYTextLabels();
		renderer.setYLabels(7);
		renderer.setYAxisMin(0);
		renderer.setYLimitMin(0);
		renderer.setYAxisMax(60);
		renderer.setYLimitMax(60);
		renderer.addYTextLabel(56, "%");
	}

	/**
	 * Fixed 0 to 70 scale with 8 labels.
	 */
	private void drawMuscle() {
		renderer.clearYTextLabels();
		renderer.setYLabels(8);
		renderer.setYAxisMin(0);
		renderer.setYLimitMin(0);
		renderer.setYAxisMax(70);
		renderer.setYLimitMax(70);
		renderer.setShowAxes(true);
	}

	/**
	 * Needs the renderer from getView, since the draw methods change it. The main and abnormal
	 * series are rebuilt from allDataList for the new measure. An item outside 0 to 2 leaves the
	 * axis unchanged and both series empty.
	 */
	public void changeItem(int item) {
		series.clear();
		abnormalSeries.clear();
		this.selectItemType = item;
		WeightEntity data = null;
		if (selectedSeries.size() > 0) {
			double key = selectedSeries.getX(0);
			data = allData.get(key);
		}
		switch (item) {
		case 0:
			float weight = data == null ? 0 : data.getWeight();
			drawWeight();
			break;
		case 1:
			float fat = data == null ? 0 : data.getShowFactorItemList().get(1).value.floatValue();
			drawFat();
			break;
		case 2:
			float muscle = data == null ? 0 : data.getShowFactorItemList().get(2).value.floatValue();
			drawMuscle();
			break;
		}

		for (int i = 0; i < allDataList.size(); i++) {
			data = allDataList.get(i);
			double key = data.getMeasureTime() * 1000L;
			fillSeriesData(key, data);
		}
		// Clearing first makes loadFirstSelected pick the newest point for the new measure.
		selectedSeries.clear();
		loadFirstSelected();
		invalidate();
	}

	/**
	 * 添加一条数据；
	 * 
	 * @param data
	 */
	public void addData(WeightEntity data) {
		// The point is appended without changing the highlight. A second record with the same
		// timestamp replaces the allData entry, while allDataList keeps both.
		double key = data.getMeasureTime() * 1000L;
		allData.put(key, data);
		allDataList.add(data);
		fillSeriesData(key, data);
		invalidate();
	}

	/**
	 * 删除指定时间戳的数据点；
	 * 
	 * @param key
	 *            时间戳
	 */
	@Override
	public void removePoint(double key) {
		// Each series locates the point by its timestamp key. allDataList drops the record found
		// in allData under that key.
		WeightEntity data = allData.get(key);
		int i = series.indexOf(key);

		// The series position is looked up by the timestamp key.
		if (i >= 0) {
			series.removeAt(i);
		}
		if (selectedSeries.size() > 0 && key == selectedSeries.getX(0)) {
			selectedSeries.removeAt(0);
		}
		abnormalSeries.indexOf(key);
		int selectedIndex = selectedSeries.indexOf(key);
		if (selectedIndex >= 0) {
			selectedSeries.removeAt(selectedIndex);
		}
		int abnormalIndex = abnormalSeries.indexOf(key);
		if (abnormalIndex >= 0) {
			abnormalSeries.removeAt(abnormalIndex);
		}
		allDataList.remove(data);
		invalidate();
	}

	/**
	 * 生成Y轴坐标；
	 * 
	 * @param minValue
	 *            最小记录值
	 * @param maxValue
	 *            最大记录值
	 * @param maxLabels
	 *            最大标签显示数量
	 */
	private static double[] computeLabels(double minValue, double maxValue, int maxLabels) {
		// Returns {axis min, axis max, label count, step}; when the inputs arrive reversed, min
		// and max are swapped back and the step is negative. Example: 52.3 and 91.7 become 52 and
		// 92, a spread of 40, giving a step of roundUp(40 / 8) = 5. The axis becomes 50 to 95 with
		// (95 - 50) / 5 + 1 = 10 labels.
		double min, max;
		boolean neg;
		if (minValue > maxValue) {
			min = maxValue;
			max = minValue;
			neg = true;
		} else {
			min = minValue;
			max = maxValue;
			neg = false;
		}
		min = Math.floor(min);
		max = Math.ceil(max);
		double dist = min - max;
		// Spreads of 8 or less switch to unit steps via processLabels.
		if (Math.abs(dist) <= 8) {
			return processLabels(min, max);
		}
		double step = roundUp(Math.abs(dist) / maxLabels);
		min = Math.floor(min / step) * step;
		max = Math.ceil(max / step) * step;
		if (neg) {
			return new double[] { max, min, ((min - max) / step) + 1, -step };
		} else {
			return new double[] { min, max, ((max - min) / step) + 1, step };
		}
	}

	/**
	 * 将步长向上取整为1、2、5或10乘以10的幂。
	 * 
	 * @param step
	 */
	private static double roundUp(double step) {
		// Splits the step into a mantissa and a power of ten. For 13 the exponent is 1 and the
		// fraction 1.3, which rounds to 2, giving 20. A fraction of exactly 1 stays 1.
		int exponent = (int) Math.floor(Math.log10(step));
		double fraction = step * Math.pow(10, -exponent);
		if (fraction > 5) {
			fraction = 10;
		} else if (fraction > 2) {
			fraction = 5;
		} else if (fraction > 1) {
			fraction = 2;
		}
		return fraction * Math.pow(10, exponent);
	}

	/**
	 * 以1为步长生成Y轴坐标，交替向下、向上扩展，直到至少有5个标签；
	 * 
	 * @param minValue
	 *            最小记录值
	 * @param maxValue
	 *            最大记录值
	 */
	private static double[] processLabels(double minValue, double maxValue) {
		// Example: 70 to 72 is 3 labels. The loop lowers the minimum to 69 (4 labels), then raises
		// the maximum to 73 (5 labels), returning {69, 73, 5, 1}. The minimum never goes below 0
		// and the maximum never above 150.
		int min = (int) Math.floor(minValue);
		int max = (int) Math.ceil(maxValue);
		int count = max - min + 1;
		int absMin = min;
		int absMax = max;
		boolean decreaseMin = true;
		while (count < 5) {
			if (decreaseMin && absMin - 1 >= 0) {
				absMin = absMin - 1;
				count++;
				decreaseMin = false;
				continue;
			}
			if (absMax + 1 <= 150) {
				absMax = absMax + 1;
				count++;
			}
			decreaseMin = true;
		}
		return new double[] { absMin, absMax, count, 1 };
	}

}
