/*
 * Draws the hemodialysis trend with the chart library. getView builds the renderer with three
 * series renderers (value, low and selected) in the same order as the series list. It then loads
 * the records into allData, keyed by measure time in milliseconds, fills the series and creates
 * the time chart. fillSeries rebuilds all three series from allData for the current trend type,
 * scales the Y axis, and selects the latest record that has a value. select marks that point and
 * hands the record to the listener. setTrendType and removePoint need getView to have run first,
 * because chartView is created there.
 */
package com.sellarel.cloud.measure.hemodialysis.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.hemodialysis.controller.HemodialysisCacheController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.util.ChartUtils;

import java.util.List;

/**
 * The hemodialysis trend: one item of the records over time (trend type 0 blood pressure, high and
 * low; 1 blood flow; 2 venous pressure; 3 weight; 4 dehydration). A tap selects a record and
 * tells the listener; at first the latest record is selected.
 */
public class HemodialysisTrendChart extends CloudChart<Hemodialysis> {

	/**
	 * These three series are added to the SeriesList in this order, which matches the colors array
	 * in getView.
	 */
	private final Series valueSeries = new Series("value");
	private final Series lowSeries = new Series("low");
	private final Series selectedSeries = new Series("selected");

	private final int valueColor = Color.parseColor("#28a8e7");
	private final int lowColor = Color.parseColor("#fa8b28");

	/**
	 * Types 0 to 3 pick their own field in valueOf. Any other value falls through to value2.
	 */
	private int trendType = 0;

	private ChartView chartView;

	public HemodialysisTrendChart(Context context) {
		super(context);
	}

	@Override
	protected void initController() {
		controller = new HemodialysisCacheController();
		// The controller reads the account that is current when the chart is built.
		controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	/** The value of the item shown (for blood pressure the high one); null without one. */
	private Number valueOf(Hemodialysis record) {
		switch (trendType) {
			case 0:
				return record.getValue_bp2();
			case 1:
				return record.getValue1();
			case 2:
				return record.getValue3();
			case 3:
				return record.getValue_weight();
			default:
				// Trend type 4, and any type outside 0 to 3, lands here.
				return record.getValue2();
		}
	}

	/** Shows another item of the same records. */
	public void setTrendType(int trendType) {
		this.trendType = trendType;
		fillSeries();
		// chartView must already exist, so getView has to be called before this method.
		chartView.repaint();
	}

	private void fillSeries() {
		// All three series are cleared first, so points from the previous trend type do not
		// remain.
		valueSeries.clear();
		lowSeries.clear();
		selectedSeries.clear();
		// Starting at 0 means negative values never raise the axis. latest uses -1 to mean no
		// record has a value yet.
		double maxY = 0;
		double latest = -1;
		for (java.util.Map.Entry<Double, Hemodialysis> entry : allData.entrySet()) {
			Number value = valueOf(entry.getValue());
			if (value != null) {
				valueSeries.addPoint(entry.getKey(), value.doubleValue());
				maxY = Math.max(maxY, value.doubleValue());
				latest = Math.max(latest, entry.getKey());
			}
			Integer low = entry.getValue().getValue_bp1();
			// The low series is filled only for blood pressure (type 0), so every other type draws
			// a single line.
			if (trendType == 0 && low != null) {
				lowSeries.addPoint(entry.getKey(), low);
			}
		}
		renderer.setYAxisMin(0);
		// For example, a highest value of 150 gives an axis of 0 to 180. With no positive value,
		// the axis becomes 0 to 100.
		renderer.setYAxisMax(maxY <= 0 ? 100 : maxY * 1.2);
		// When no record has a value, select(null) is called and the listener receives null.
		select(latest < 0 ? null : latest);
	}

	private void select(Double x) {
		selectedSeries.clear();
		Hemodialysis record = x == null ? null : allData.get(x);
		// A record without a value for this type gets no marker, but the listener still receives
		// it.
		if (record != null && valueOf(record) != null) {
			selectedSeries.addPoint(x, valueOf(record).doubleValue());
		}
		if (iConvertDataListener != null) {
			iConvertDataListener.onMeasureDataChanged(record);
		}
	}

	@Override
	public void removePoint(double x) {
		// The key must equal the point's X exactly, as stored in milliseconds.
		allData.remove(x);
		fillSeries();
		chartView.repaint();
	}

	@Override
	public ChartView getView(int days, long end) {
		renderer = new ChartRenderer();
		// Value and selected share one colour, and low is drawn in orange.
		int[] colors = { valueColor, lowColor, valueColor };
		for (int color : colors) {
			SeriesRenderer r = new SeriesRenderer();
			r.setColor(color);
			r.setPointStyle(PointShape.POINT);
			r.setFillPoints(true);
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(r);
		}
		renderer.setPointSize(getDimension(R.dimen.trend_point_size));
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
		renderer.setShowAxes(true);
		renderer.setShowLabels(true);
		renderer.setShowGrid(true);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		ChartUtils.Period period = ChartUtils.Period.fromDays(days);
		renderer.setXAxisMax(end + getPaddingTime(period));
		// The visible window runs from days before end up to end, with the period's padding added
		// on both sides.
		renderer.setXAxisMin(end - days * DateUtils.DAY_IN_MILLIS - getPaddingTime(period));
		// Panning left has no limit. Panning right stops at the next day boundary plus the
		// padding.
		renderer.setPanLimits(new double[] { Long.MIN_VALUE, ChartUtils.getNextDayBoundary() + getPaddingTime(period), 0, 0 });
		renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(period)));

		allData.clear();
		// Records are loaded from 0 up to end, not only for the visible window, so earlier points
		// appear when panning left.
		List<Hemodialysis> records = ((HemodialysisCacheController) controller).queryRange(0, end);
		if (records != null) {
			for (Hemodialysis record : records) {
				// Measure times are converted from seconds to milliseconds to match the X axis.
				// Two records in the same second share one key, and the later one in the list
				// wins.
				allData.put(record.getMeasureTime() * 1000d, record);
			}
		}
		SeriesList dataSet = new SeriesList();
		dataSet.add(valueSeries);
		dataSet.add(lowSeries);
		selectedSeries.setLayer(2);
		// The selected series gets its own layer and a larger point size, set before fillSeries
		// fills it.
		selectedSeries.setScale(getDimension(R.dimen.trend_selected_point_size));
		dataSet.add(selectedSeries);
		fillSeries();
		convertChoosedEvent();

		chartView = ChartFactory.getTimeChartView(mContext, dataSet, renderer, "MM-dd");
		chartView.addTapListener(new TapListener() {
			@Override
			public void onSingleTap(MotionEvent event) {
				ValueRange range = chartView.getSelectedRange();
				// A tap selects only when the picked range starts exactly at a record's key. Any
				// other tap changes nothing.
				if (range != null && allData.containsKey(range.getMinValue())) {
					select(range.getMinValue());
					chartView.repaint();
				}
			}
		});
		return chartView;
	}
}
