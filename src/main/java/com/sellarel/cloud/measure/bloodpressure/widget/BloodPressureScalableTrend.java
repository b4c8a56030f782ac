/*
 * Draws a pannable trend of blood pressure readings as nine point series: three with the high, low
 * and rate value of every loaded reading, three repeating only readings whose isHealthState is
 * false, and three holding the one selected reading. getView configures the renderer, adds the
 * series, fills them from the controller and wires tap and pan listeners. It must run before
 * setInterval, which uses the chart view it creates. Readings are shared through allData, keyed by
 * measure time in milliseconds, and the selection and tap paths look readings up there. Each pan
 * or interval change pulls further records through uploadDataIfNecessary and then re-picks the
 * selected point.
 */
package com.sellarel.cloud.measure.bloodpressure.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureRecordController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.util.ChartUtils;
import com.sellarel.mcloud.util.ChartUtils.Period;

import java.util.List;

/**
 * 血压 可伸缩
 */
public class BloodPressureScalableTrend extends CloudChart<BloodPressure> {

	/**
	 * Created in getView; setInterval and the listeners use it.
	 */
	private ChartView chartView;
	private SeriesList seriesCollection;

	/**
	 * Holds a point for every loaded reading. getView adds the nine series in the same order as
	 * its colors array, so each series takes the renderer at its index.
	 */
	private Series highSeries = new Series("matrix");
	private Series lowSeries = new Series("series2");
	private Series rateSeries = new Series("heart");

	/**
	 * Same values as the series above, but only for readings whose isHealthState is false. These
	 * sit on a higher layer and use the abnormal color.
	 */
	private Series abnormalHighSeries = new Series("matrix");
	private Series abnormalLowSeries = new Series("series2");
	private Series abnormalRateSeries = new Series("heart");

	/**
	 * Holds at most one point, the selected reading. updateSelectedPoint or a tap sets its group
	 * index to a color.
	 */
	private Series selectedHighSeries = new Series("");
	private Series selectedLowSeries = new Series("");
	private Series selectedRateSeries = new Series("");

	private int colorNormal = Color.parseColor("#00aeff"); // 正常
	private int colorSecondary = Color.parseColor("#44d9de");
	private int colorHigh = Color.parseColor("#ec4c54");
	private int colorAbnormal = Color.parseColor("#fa8b28"); // 异常

	private String timeFormat = "HH:mm";

	public BloodPressureScalableTrend(Context context) {
		super(context);
	}
	
	@Override
	protected void initController() {
		controller = new BloodPressureRecordController();
		controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Hands the value on to the Float overload. A null stays null, so it maps to the floor of 10.
	 */
	public double clampValue(Integer value) {
		return clampValue(value == null ? null : value.floatValue());
	}

	/**
	 * Clamps into [10, 200] so out-of-range readings stay on the plot, and null gives 10. For
	 * example 250 gives 200, 5 gives 10, and 120.5 stays 120.5.
	 */
	public double clampValue(Float value) {
		if (value == null) {
			return 10d;
		}
		if (value >= 200) {
			return 200d;
		} else if (value <= 10) {
			return 10d;
		}
		return value;
	}

	/**
	 * Clears the map and the six data series, then reloads with isOrder true. The selected series
	 * are not cleared here; updateSelectedPoint drops them if their date is no longer in allData.
	 */
	private void resetData() {
		allData.clear();
		highSeries.clear();
		lowSeries.clear();
		rateSeries.clear();

		abnormalHighSeries.clear();
		abnormalLowSeries.clear();
		abnormalRateSeries.clear();
		loadData(true);
	}

	/**
	 * After the superclass applies the period, loads any records the new axis range needs, keeps
	 * or replaces the selection and redraws.
	 */
	@Override
	public void setInterval(Period period) {
		super.setInterval(period);
		uploadDataIfNecessary();
		updateSelectedPoint();
		chartView.invalidate();
	}

	/**
	 * Appends one batch from the controller to the map and the series. It returns false when the
	 * batch is null or empty, and that result ends the loop in uploadDataIfNecessary.
	 */
	@SuppressWarnings("unchecked")
	private boolean loadData(boolean isOrder) {
		List<BloodPressure> l = controller.loadRecords(isOrder);
		int size = l == null ? 0 : l.size();
		for (int i = 0; i < size; i++) {
			BloodPressure originalObj = l.get(i);
			// The measure time is multiplied by 1000 to give the millisecond x value used by the
			// axis, the map and every series.
			double date = originalObj.getMeasureTime() * 1000l;

			// A later record with the same time replaces the map entry, but the series still gain
			// a second point.
			allData.put(date, originalObj);

			highSeries.addPoint(date, clampValue(originalObj.getHigh()));
			lowSeries.addPoint(date, clampValue(originalObj.getLow()));
			// Adding 0f turns the int rate into a float, so the Float overload is chosen.
			rateSeries.addPoint(date,
					clampValue(originalObj.getRate().intValue() + 0f));

			if (!originalObj.isHealthState()) {
				abnormalHighSeries.addPoint(date,
						clampValue(originalObj.getHigh()));
				abnormalLowSeries
						.addPoint(date, clampValue(originalObj.getLow()));
				abnormalRateSeries.addPoint(date,
						clampValue(originalObj.getRate().intValue() + 0f));
			}
		}
		updateSelectedPoint();
		return (l != null && l.size() != 0);
	}
	
	
	/**
	 * 选中点集。需要在其它地方刷新选中点。
	 */
	public void updateSelectedPoint() {
		// Keeps the current selection while its date is still in allData. Otherwise it selects the
		// reading at the largest x in highSeries, which is the latest one loaded, and reports it.
		// When no reading is found there, it reports null.
		if (selectedHighSeries.size() != 0
				&& allData.containsKey(selectedHighSeries.getX(0))) {
			return;
		}
		selectedHighSeries.clear();
		selectedLowSeries.clear();
		selectedRateSeries.clear();

		BloodPressure item = allData.get(highSeries.getMaxX());

		if (item == null) {
			if (iConvertDataListener != null) {
				iConvertDataListener.onMeasureDataChanged(null);
			}
			return;
		}
		double date = item.getMeasureTime() * 1000l;
		selectedHighSeries.addPoint(date, clampValue(item.getHigh()));
		selectedLowSeries.addPoint(date, clampValue(item.getLow()));
		selectedRateSeries.addPoint(date,
				clampValue(item.getRate().intValue() + 0f));

		// A healthy reading takes the three normal colors, one per value, while an unhealthy one
		// takes the abnormal color for all three.
		if (item.isHealthState()) {
			selectedHighSeries.setGroupIndex(colorNormal);
			selectedLowSeries.setGroupIndex(colorSecondary);
			selectedRateSeries.setGroupIndex(colorHigh);
		} else {
			selectedHighSeries.setGroupIndex(colorAbnormal);
			selectedLowSeries.setGroupIndex(colorAbnormal);
			selectedRateSeries.setGroupIndex(colorAbnormal);
		}
		if (iConvertDataListener != null) {
			iConvertDataListener.onMeasureDataChanged(item);
		}

	}

	@Override
	public ChartView getView(int availableHeight, long currentDay) {

		// Nine colors, one per series, in the order the series are added below: all readings, then
		// abnormal, then selected.
		int[] colors = new int[] { colorNormal, colorSecondary, colorHigh,
				colorAbnormal, colorAbnormal, colorAbnormal, colorNormal,
				colorSecondary, colorHigh };
		PointShape[] styles = new PointShape[] { PointShape.POINT,
				PointShape.POINT, PointShape.POINT, PointShape.POINT ,PointShape.POINT,PointShape.POINT,PointShape.POINT,PointShape.POINT,PointShape.POINT };

		renderer = new ChartRenderer();
		configRenderer(mContext, renderer, colors, styles);

		// configRenderer turns point fill on, and this pass turns it off again for every series
		// renderer.
		for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
			SeriesRenderer r = (SeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setFillPoints(false);
		}
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		
		renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
		
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowAxes(true);
		
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);

		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
		// The visible y range is 20 to 180, the y limits are 20 and 206, and 70 to 130 is passed
		// as the reference range.
		renderer.setYAxisMin(20d);
		renderer.setYAxisMax(180d);

		renderer.setYLimitMax(206d);
		renderer.setYLimitMin(20d);
		renderer.setReferenceRange(130d, 70d);

		renderer.setLabelsPadding(getDimension(R.dimen.trend_label_padding));
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);

		
		// availableHeight is used as a day count. The x axis spans that many days before
		// currentDay and is padded on both sides by the period's padding time. For example, 7
		// gives currentDay − 7 × 86400000 ms − padding up to currentDay + padding.
		renderer.setXAxisMax((double) (currentDay + getPaddingTime(Period.fromDays(availableHeight))));
		renderer.setXAxisMin((double) (currentDay - availableHeight * 86400000L - 
				getPaddingTime(Period.fromDays(availableHeight))));
		

		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));
		// The lower pan limit is about −9.2e18, so panning back is practically unbounded. The
		// upper limit is the next day boundary plus the same padding.
		renderer.setPanLimits(new double[] { -9.223372036854776E18,
				ChartUtils.getNextDayBoundary() + getPaddingTime(Period.fromDays(availableHeight)), 0, 0 });
		renderer.setShowLabels(true);
		renderer.setXLabels(9);
		renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(Period.fromDays(availableHeight))));
		renderer.addYTextLabel(20, "");

		seriesCollection = new SeriesList();

		seriesCollection.add(highSeries);
		seriesCollection.add(lowSeries);
		seriesCollection.add(rateSeries);

		// Layers draw abnormal points above the others. The selected points, which also get an
		// enlarged scale, share the top layer with the abnormal rate points.
		abnormalHighSeries.setLayer(1);
		seriesCollection.add(abnormalHighSeries);
		abnormalLowSeries.setLayer(1);
		seriesCollection.add(abnormalLowSeries);
		abnormalRateSeries.setLayer(2);
		seriesCollection.add(abnormalRateSeries);

		selectedHighSeries.setLayer(2);
		selectedHighSeries
				.setScale(getDimension(R.dimen.trend_selected_point_size));
		seriesCollection.add(selectedHighSeries);
		selectedLowSeries.setLayer(2);
		selectedLowSeries
				.setScale(getDimension(R.dimen.trend_selected_point_size));
		seriesCollection.add(selectedLowSeries);
		selectedRateSeries.setLayer(2);
		selectedRateSeries
				.setScale(getDimension(R.dimen.trend_selected_point_size));
		seriesCollection.add(selectedRateSeries);

		// Data is loaded only after all nine series are in the list, so the chart built next sees
		// them filled.
		resetData();
		uploadDataIfNecessary();

		convertChoosedEvent();

		chartView = ChartFactory.getTimeChartView(mContext, seriesCollection, renderer,
				timeFormat);
		// A tap that hits a point replaces the selection with the reading stored under the hit
		// range's minimum x. It colors that reading by health state and reports it, and every tap
		// repaints.
		chartView.addTapListener(new TapListener() {
			@Override
			public void onSingleTap(MotionEvent e) {
				ValueRange range = chartView.getSelectedRange();
				if (range != null) {
					selectedHighSeries.clear();
					selectedLowSeries.clear();
					selectedRateSeries.clear();

					BloodPressure item = allData.get(range.getMinValue());

					selectedHighSeries.addPoint(range.getMinValue(),
							clampValue(item.getHigh()));
					selectedLowSeries.addPoint(range.getMinValue(),
							clampValue(item.getLow()));
					selectedRateSeries.addPoint(range.getMinValue(),
							clampValue(item.getRate().intValue()+0f));

					if (item.isHealthState()) {
						selectedHighSeries.setGroupIndex(colorNormal);
						selectedLowSeries.setGroupIndex(colorSecondary);
						selectedRateSeries.setGroupIndex(colorHigh);
					} else {
						selectedHighSeries.setGroupIndex(colorAbnormal);
						selectedLowSeries.setGroupIndex(colorAbnormal);
						selectedRateSeries.setGroupIndex(colorAbnormal);
					}
					if (iConvertDataListener != null) {
						iConvertDataListener.onMeasureDataChanged(item);
					}
				}

				chartView.repaint();
			}
		});

		// After each pan, loads data for the new axis range, keeps or replaces the selection and
		// repaints.
		chartView.addPanListener(new OnPanListener() {
			@Override
			public void panApplied() {
				uploadDataIfNecessary();
				updateSelectedPoint();
				convertChoosedEvent();
				chartView.repaint();
			}
		});
		return chartView;
	}

	/**
	 * Loads batches until the earliest loaded x lies before the axis minimum and the latest lies
	 * before the axis maximum, or until a batch comes back empty. For example, an axis of
	 * 1000–2000 with data spanning 500–1500 stops at once, while data spanning 1200–1500 loads
	 * another batch.
	 */
	@Override
	protected void uploadDataIfNecessary() {
		double start = renderer.getXAxisMin();
		double stop = renderer.getXAxisMax();

		while (true) {
			if (!(start <= highSeries.getMinX()) && !(highSeries.getMaxX() >= stop)) {
				Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
				break;
			}
			if (!loadData(false)) {
				Log.d("matrix", "本地数据已经全部加载");
				break;
			}
		}
		super.uploadDataIfNecessary();
	}

	/**
	 * Adds one series renderer per color, in array order. When styles is given, it needs at least
	 * as many entries as colors.
	 */
	protected void configRenderer(Context context, ChartRenderer renderer,
			int[] colors, PointShape[] styles) {
		renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
		renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
		renderer.setAccentColor(colorAbnormal);
		renderer.setMargins(new int[] { 0, (int) getDimension(R.dimen.trend_left_margin), 0, 0 });
		renderer.setPointSize(getDimension(R.dimen.trend_point_size));

		for (int size = colors.length, i = 0; i < size; i++) {
			SeriesRenderer r = new SeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			if (styles != null) {
				r.setPointStyle(styles[i]);
			}
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * Removes the reading at this date from the three data series, and from the selected and
	 * abnormal ones where present. An exception from any step is caught and printed, which skips
	 * the steps after it and the repaint.
	 */
	@Override
	public void removePoint(double date) {
		try {
			highSeries.removeAt(highSeries.indexOf(date));
			lowSeries.removeAt(lowSeries.indexOf(date));
			rateSeries.removeAt(rateSeries.indexOf(date));

			removeIfPresent(selectedHighSeries, date);
			removeIfPresent(selectedLowSeries, date);
			removeIfPresent(selectedRateSeries, date);

			removeIfPresent(abnormalHighSeries, date);
			removeIfPresent(abnormalLowSeries, date);
			removeIfPresent(abnormalRateSeries, date);
			chartView.repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * indexOf gives a negative index when the date is absent, so only present points are removed.
	 */
	private static void removeIfPresent(Series series, double date) {
		int index = series.indexOf(date);
		if (index >= 0) {
			series.removeAt(index);
		}
	}

}
