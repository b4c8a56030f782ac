/*
 * Draws blood oxygen and heart rate history on one time chart, where each value is scaled into its
 * own band, and lets the user pan back in time and tap a point to select it. getView builds the
 * renderer and six series, loads the newest batch, and installs tap and pan listeners. Older
 * batches are then loaded whenever the visible window's left edge reaches the earliest loaded
 * point. Records live in the inherited allData map, keyed by measure time in milliseconds. Every
 * series uses that same time as its x, so tap, selection and removal look records up by x. The
 * selection is held in two one-point series and is reported to iConvertDataListener.
 */
package com.sellarel.cloud.measure.bloodoxygen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenHistoryController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.ChartRenderer.Orientation;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;
import com.sellarel.mcloud.util.ChartUtils.Period;

import java.util.List;

/**
 * 血氧可交互折线图
 */
public class BloodOxygenScalableTrend extends CloudChart<BloodOxygen> {

	private ChartView chartView;

	private SeriesList chartData;
	/**
	 * Holds every loaded record as an oxygen point. The abnormal series hold only unhealthy
	 * records, which are drawn again on layer 1 over the full series.
	 */
	private Series oxygenSeries = new Series("matrix");
	private Series rateSeries = new Series("series2");
	private Series abnormalOxygenSeries = new Series("matrix");
	private Series abnormalRateSeries = new Series("series2");
	/**
	 * Each holds at most one point, the current selection, drawn on layer 2. setGroupIndex is
	 * given the color for that point.
	 */
	private Series selectedOxygenSeries = new Series("");
	private Series selectedRateSeries = new Series("");

	/**
	 * The domain and range arrays pair up position by position, and the axis labels in getView
	 * repeat these pairs. For example, level 3 reads 75 for rate and level 7 reads 85 for oxygen.
	 */
	public final static double[] rateDomain = new double[] { 0, 1, 2, 3, 4 };
	
	public final static double[] rateRange = new double[] { 0, 25, 50, 75,
			100 };

	public final static double[] oxygenDomain = new double[] { 5, 6, 7, 8, 9, 10 };
	
	public final static double[] oxygenRange = new double[] { 75, 80, 85, 90,
			95, 100 };

	private String timeFormat = "HH:mm";

	private int abnormalColor = Color.parseColor("#fa8b28");
	private int heartNormalColor;
	private int oxygenNormalColor;

	public BloodOxygenScalableTrend(Context context) {
		super(context);
		heartNormalColor = context.getResources().getColor(
				R.color.chart_heart_trend_nomal);
		oxygenNormalColor = context.getResources().getColor(
				R.color.chart_ox_trend_nomal);
	}

	@Override
	protected void initController() {
		controller = new BloodOxygenHistoryController();
		controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Clamps the rate into 30..200 before interpolating and treats null as 30, so a missing rate
	 * is drawn like the lowest one. For example, 250 is drawn as 200 and 12 is drawn as 30.
	 */
	public double scaleRate(Integer rate) {

		if (null == rate) {
			return ChartUtils.interpolate(rateDomain, rateRange, 30);
		}

		if (rate >= 200) {
			return ChartUtils.interpolate(rateDomain, rateRange, 200);
		} else if (rate <= 30) {
			return ChartUtils.interpolate(rateDomain, rateRange, 30);
		} else {
			return ChartUtils.interpolate(rateDomain, rateRange, rate);
		}

	}

	/**
	 * Clamps oxygen into 75..99 and treats null as 75. For example, 100 is drawn as 99 and 60 is
	 * drawn as 75.
	 */
	public double scaleOxygen(Integer oxygen) {

		if (null == oxygen) {
			return ChartUtils.interpolate(oxygenDomain, oxygenRange, 75);
		}

		if (oxygen >= 99) {
			return ChartUtils.interpolate(oxygenDomain, oxygenRange, 99);
		} else if (oxygen <= 75) {
			return ChartUtils.interpolate(oxygenDomain, oxygenRange, 75);
		} else {
			return ChartUtils.interpolate(oxygenDomain, oxygenRange, oxygen);
		}

	}

	/**
	 * The selection series are not cleared here, so updateSelectedPoint can keep the current
	 * selection if its time is reloaded.
	 */
	private void resetData() {
		allData.clear();
		oxygenSeries.clear();
		rateSeries.clear();
		abnormalOxygenSeries.clear();
		abnormalRateSeries.clear();
		loadData(true);
	}

	/**
	 * Appends one batch from the controller to the map and the series. It returns false for a null
	 * or empty batch, which ends the loading loop in uploadDataIfNecessary.
	 */
	private boolean loadData(boolean operateOnClear) {
		
		List<BloodOxygen> list = controller.loadRecords(operateOnClear);
		int len = list == null ? 0 : list.size();
		for (int i = 0; i < len; i++) {
			BloodOxygen temp = list.get(i);
			// Measure time is in seconds and the chart x is in milliseconds, so 90 becomes 90000.
			double time = temp.getMeasureTime() * DateUtils.SECOND_IN_MILLIS;
			allData.put(time, temp);
			oxygenSeries.addPoint(time, scaleOxygen(temp.getOxygen()));
			rateSeries.addPoint(time, scaleRate(temp.getRate()));
			// An unhealthy record stays in the full series as well, so the lines remain continuous
			// beneath the highlighted points.
			if (!temp.isHealthState()) {
				abnormalOxygenSeries.addPoint(time,
						scaleOxygen(temp.getOxygen()));
				abnormalRateSeries.addPoint(time, scaleRate(temp.getRate()));
			}
		}

		updateSelectedPoint();

		return null != list && list.size() != 0;

	}

	private void updateSelectedPoint() {

		// Keeps the existing selection while its x is still a key in allData. Otherwise it falls
		// back to the record at the largest loaded x, which is the newest one.
		if (selectedOxygenSeries.size() == 0
				|| !allData.containsKey(selectedOxygenSeries.getX(0))) {
			selectedOxygenSeries.clear();
			selectedRateSeries.clear();

			BloodOxygen entity = allData.get(oxygenSeries.getMaxX());
			// With no records loaded, the listener is told null and both selection series stay
			// empty.
			if (null == entity) {
				if (null != iConvertDataListener) {
					iConvertDataListener.onMeasureDataChanged(null);
				}
				return;
			}
			double time = entity.getMeasureTime() * DateUtils.SECOND_IN_MILLIS;
			selectedOxygenSeries.addPoint(time,
					scaleOxygen(entity.getOxygen()));
			selectedRateSeries.addPoint(time, scaleRate(entity.getRate()));

			if (entity.isHealthState()) {
				selectedOxygenSeries.setGroupIndex(oxygenNormalColor);
				selectedRateSeries.setGroupIndex(heartNormalColor);
			} else {
				selectedOxygenSeries.setGroupIndex(abnormalColor);
				selectedRateSeries.setGroupIndex(abnormalColor);
			}

			if (null != iConvertDataListener) {
				iConvertDataListener.onMeasureDataChanged(entity);
			}
		}

	}

	@Override
	public void setInterval(Period interval) {
		// chartView is assigned only in getView, so this must be called after getView has run.
		super.setInterval(interval);

		uploadDataIfNecessary();
		updateSelectedPoint();
		chartView.invalidate();
	}

	@Override
	public ChartView getView(int currentRang, final long maxDate) {

		// The six colors and shapes map by index to the six series added below, in the same order.
		// Reordering either list paints series in the wrong color.
		int[] colors = new int[] { oxygenNormalColor, heartNormalColor,
				abnormalColor, abnormalColor, oxygenNormalColor,
				heartNormalColor };
		PointShape[] shapes = new PointShape[] { PointShape.POINT, PointShape.POINT,
				PointShape.POINT, PointShape.POINT, PointShape.POINT,
				PointShape.POINT };
		renderer = new ChartRenderer();
		configureRenderer(mContext, renderer, colors, shapes);
		int length = renderer.getSeriesRendererCount();
		// configureRenderer turns fill on for every series, and this turns it back off so they are
		// drawn as lines and points only.
		for (int i = 0; i < length; i++) {
			((SeriesRenderer) renderer.getSeriesRendererAt(i)).setFilled(false);
		}

		renderer.setBackgroundColor(-1);
		renderer.setMarginsColor(-1);
		renderer.setOrientation(Orientation.HORIZONTAL);
		renderer.setApplyBackgroundColor(true);
		renderer.setShowAxes(true);
		renderer.setShowLabels(true);
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax(10.0d);
		renderer.setYLimitMax(11.0);
		renderer.setYLimitMin(0.0);
		renderer.setReferenceRange(100.0, 0.0);
		renderer.setLabelsPadding(getDimension(R.dimen.trend_label_padding));
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		// The window ends at maxDate and starts currentRang days earlier, with padding added on
		// both sides. With currentRang 7, it spans seven days plus twice the padding.
		renderer.setXAxisMax(maxDate
				+ getPaddingTime(Period.fromDays(currentRang)));
		renderer.setXAxisMin(maxDate - currentRang * DateUtils.DAY_IN_MILLIS
				- getPaddingTime(Period.fromDays(currentRang)));
		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));
		// Panning left is unbounded, and panning right stops at the next day boundary plus
		// padding. The two y entries are zero because vertical pan is disabled above.
		renderer.setPanLimits(new double[] {
				Long.MIN_VALUE,
				ChartUtils.getNextDayBoundary()
						+ getPaddingTime(Period.fromDays(currentRang)), 0, 0 });
		renderer.setShowGrid(true);
		renderer.setYLabels(11);
		renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(Period.fromDays(currentRang))));

		// Y axis labels: heart rate on 2..4, oxygen on 6..10
		for (int i = 0; i <= 10; i++) {
			if (i > 1 && i < 5) {
				renderer.addYTextLabel(i, "" + (25 * i));
			} else if (i > 5 && i <= 10) {
				renderer.addYTextLabel(i, "" + (75 + 5 * (i - 5)));
			} else {
				renderer.addYTextLabel(i, "");
			}

		}

		chartData = new SeriesList();

		chartData.add(oxygenSeries);
		chartData.add(rateSeries);
		abnormalOxygenSeries.setLayer(1);
		chartData.add(abnormalOxygenSeries);
		abnormalRateSeries.setLayer(1);
		chartData.add(abnormalRateSeries);

		selectedOxygenSeries.setLayer(2);
		selectedOxygenSeries
				.setScale(getDimension(R.dimen.trend_selected_point_size));
		chartData.add(selectedOxygenSeries);
		selectedRateSeries.setLayer(2);
		selectedRateSeries
				.setScale(getDimension(R.dimen.trend_selected_point_size));
		chartData.add(selectedRateSeries);

		// This must come after the series are added to chartData and after renderer is assigned,
		// because uploadDataIfNecessary reads the renderer's x minimum.
		resetData();
		uploadDataIfNecessary();
		convertChoosedEvent();

		chartView = ChartFactory.getTimeChartView(mContext, chartData, renderer,
				timeFormat);

		chartView.addTapListener(new TapListener() {

			@Override
			public void onSingleTap(MotionEvent e) {
				// The minimum of the tapped range is used as the allData key, matching the
				// millisecond times stored in loadData.
				ValueRange selectRange = chartView.getSelectedRange();
				if (null != selectRange) {
					selectedOxygenSeries.clear();
					selectedRateSeries.clear();

					BloodOxygen entity = allData.get(selectRange.getMinValue());
					selectedOxygenSeries.addPoint(selectRange.getMinValue(),
							scaleOxygen(entity.getOxygen()));
					selectedRateSeries.addPoint(selectRange.getMinValue(),
							scaleRate(entity.getRate()));
					if (entity.isHealthState()) {
						selectedOxygenSeries.setGroupIndex(oxygenNormalColor);
						selectedRateSeries.setGroupIndex(heartNormalColor);
					} else {
						selectedOxygenSeries.setGroupIndex(abnormalColor);
						selectedRateSeries.setGroupIndex(abnormalColor);
					}

					if (null != iConvertDataListener) {
						iConvertDataListener.onMeasureDataChanged(entity);
					}
				}
				
				// Repaints even when the tap selected nothing.
				chartView.repaint();
			}

		});

		chartView.addPanListener(new OnPanListener() {

			@Override
			public void panApplied() {

				// A pan moves the window, so older records are loaded before the selection is
				// rechecked.
				uploadDataIfNecessary();
				convertChoosedEvent();
				updateSelectedPoint();
				chartView.repaint();

			}
		});

		return chartView;
	}

	/**
	 * 超过图表显示范围，需要加载更多数据
	 */
	@Override
	protected void uploadDataIfNecessary() {

		final double minX = renderer.getXAxisMin();

		// The window's left edge is read once. Older batches are loaded until the data reaches
		// past it, or until the controller runs dry.
		while (true) {
			// Loading continues while the window's left edge is at or before the earliest loaded
			// x. For example, a window that starts on day 1 while the earliest point is on day 5
			// triggers another batch.
			if (minX <= oxygenSeries.getMinX()) {

				if (!loadData(false)) {
					Log.d("matrix", "本地数据已经全部加载");
					break;
				}
			} else {
				Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
				break;
			}
		}
		super.uploadDataIfNecessary();
	}

	/**
	 * Adds one series renderer per color, so colors must have one entry per series. When styles is
	 * given, it must be at least as long as colors.
	 */
	protected void configureRenderer(Context context,
			ChartRenderer renderer, int[] colors, PointShape[] styles) {
		renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
		renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
		renderer.setAccentColor(abnormalColor);
		renderer.setMargins(new int[] { 0, (int) getDimension(R.dimen.trend_left_margin), 0, 0 });
		renderer.setPointSize(getDimension(R.dimen.trend_point_size));
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SeriesRenderer r = new SeriesRenderer();
			r.setColor(colors[i]);
			r.setFilled(true);
			if (styles != null) {
				r.setPointStyle(styles[i]);
			}
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(r);
		}
	}

	@Override
	public void removePoint(double key) {
		// Removes the point at key from all six series and repaints. allData still keeps the
		// record.
		oxygenSeries.removeAt(oxygenSeries.indexOf(key));
		rateSeries.removeAt(rateSeries.indexOf(key));

		selectedOxygenSeries
				.removeAt(selectedOxygenSeries.indexOf(key));
		selectedRateSeries.removeAt(selectedRateSeries.indexOf(key));

		abnormalOxygenSeries.removeAt(abnormalOxygenSeries.indexOf(key));
		abnormalRateSeries.removeAt(abnormalRateSeries.indexOf(key));
		chartView.repaint();
	}
}
