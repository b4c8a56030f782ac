/*
 * Draws a horizontally pannable time chart of ear-temperature records with three series: every
 * record, only the abnormal records, and one enlarged selected point. Records come from a
 * BodyTemperatureController in batches and go both into allData, keyed by measure time in
 * milliseconds, and into the series, with temperatures clamped to the 35.5 to 39.5 band. getView
 * builds the renderer and chartView and has to run before setInterval or removePoint, which use
 * chartView. When the interval changes or a pan ends, older batches are loaded until the visible
 * start is covered. updateSelected then keeps the current selection or picks the newest record and
 * passes it to iConvertDataListener.
 */
package com.sellarel.cloud.measure.eartemperature.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.util.ChartUtils;
import com.sellarel.mcloud.util.ChartUtils.Period;

import java.util.List;

public class EarTemperatureScalableTrend extends CloudChart<EarTemperature> {
	/**
	 * Series order in dataSet (full, abnormal, selected) matches the colour and style arrays in
	 * getView, so index 0 draws healthy, 1 abnormal, 2 healthy until setGroupIndex recolours it.
	 */
	private Series fullSeries = new Series("matrix");
	private Series abnormalSeries = new Series("matrix", 1);
	/**
	 * Holds at most one point, because every writer clears it before adding a point.
	 */
	private Series selectedSeries = new Series("", 2);
	private int healthyColor = Color.parseColor("#28a8e7"),
			abnormalColor = Color.parseColor("#fa8b28");
	private String timePattern = "HH:mm";
	private ChartView chartView;
	private SeriesList dataSet;

	/**
	 * 将体温限制在 35.5 ~ 39.5 之间以便绘制，为空时取 35.5
	 * 
	 */
	public double clampTemperature(Float temperature) {
		if (temperature == null) {
			return 35.5;
		}
		double temp = 0;
		// Worked values: 40.2 gives 39.5, 34.0 gives 35.5, and 37.1 is returned unclamped as the
		// float widened to double.
		if ((temp = temperature.floatValue()) >= 39.5) {
			temp = 39.5;
		} else if ((temp = temperature.floatValue()) <= 35.5) {
			temp = 35.5;
		}
		return temp;
	}

	@Override
	protected void initController() {
		controller = new BodyTemperatureController();
		// The current account is bound here, so loadRecords returns only that account's records.
		controller.setAccount(AccountProxy.getInstance().getCurrentAccount());		
	}

	public EarTemperatureScalableTrend(Context context) {
		super(context);
	}

	/**
	 * Drops all loaded records and series points, then reloads from the first cached batch.
	 */
	private void reset() {
		allData.clear();
		fullSeries.clear();
		abnormalSeries.clear();
		loadData(true);
	}

	private boolean loadData(boolean isCache) {
		// Each call appends one more batch. A null or empty batch returns false, which
		// uploadDataIfNecessary treats as the end of local data.
		List<EarTemperature> results = controller.loadRecords(isCache);
		for (int i = 0; i < (results == null ? 0 : results.size()); i++) {
			EarTemperature item = results.get(i);
			// Measure time is multiplied by 1000 into milliseconds so x matches the millisecond
			// axis and the keys of allData used by taps and removePoint.
			double x = item.getMeasureTime() * 1000l;
			allData.put(x, item);
			fullSeries.addPoint(x, clampTemperature(item.getTemperature()));
			if (!item.isHealthState()) {
				abnormalSeries
						.addPoint(x, clampTemperature(item.getTemperature()));
			}
		}
		updateSelected();
		return !(results == null || results.size() == 0);
	}

	private void updateSelected() {
		// A selection that still exists in allData, such as a tapped point, is kept; otherwise the
		// record at the largest x (the newest) becomes the selection.
		if (selectedSeries.size() != 0
				&& allData.containsKey(selectedSeries.getX(0)))
			return;
		selectedSeries.clear();
		EarTemperature selected = allData.get(fullSeries.getMaxX());
		if (selected == null) {
			// With no records the listener gets null so it can clear its display.
			if (iConvertDataListener != null) {
				iConvertDataListener.onMeasureDataChanged(null);
			}
			return;
		}
		double x = selected.getMeasureTime() * 1000l;
		selectedSeries.addPoint(x, clampTemperature(selected.getTemperature()));
		if (selected.isHealthState()) {
			selectedSeries.setGroupIndex(healthyColor);
		} else {
			selectedSeries.setGroupIndex(abnormalColor);
		}
		if (iConvertDataListener != null) {
			iConvertDataListener.onMeasureDataChanged(selected);
		}
	}

	@Override
	public void setInterval(Period period) {
		// Order matters: super moves the axis range, the load then fills that range, and only
		// afterwards can the selection be re-picked from the loaded data.
		super.setInterval(period);
		uploadDataIfNecessary();
		updateSelected();
		chartView.invalidate();
	}

	/**
	 * 每一次新的时间范围都在此循环加载本地数据，直到数据源覆盖显示的范围或已全部加载
	 */
	@Override
	protected void uploadDataIfNecessary() {
		double start = renderer.getXAxisMin(), end = renderer.getXAxisMax();
		boolean hasMore = true;
		// Each loadData(false) pushes the earliest loaded x further back. The loop stops once the
		// visible start lies after it or a batch comes back empty.
		while (start <= fullSeries.getMinX()) {
			hasMore = loadData(false);
			if (!hasMore) {
				Log.d("matrix", "本地数据已经全部加载");
				break;
			}
		}
		// hasMore stays true when the loop body never ran, meaning the loaded data already covered
		// the view.
		if (hasMore)
			Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
		super.uploadDataIfNecessary();
	}

	@Override
	public ChartView getView(final int days, final long currentMillis) {
		int[] mColors = new int[] { healthyColor, abnormalColor, healthyColor };
		PointShape[] mStyles = new PointShape[] { PointShape.POINT,
				PointShape.POINT, PointShape.POINT };
		renderer = new ChartRenderer();
		configureRenderer(mContext, renderer, mColors, mStyles);
		int length = renderer.getSeriesRendererCount();
		// Overrides the setFillPoints(true) that configureRenderer applies to every series
		// renderer.
		for (int i = 0; i < length; i++) {
			((SeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
		}
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowGrid(true);
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
		// The reference band equals the clamp range, while the axis shows 35 to 40 so clamped
		// points are not drawn on the edge.
		renderer.setReferenceRange(39.5, 35.5);
		renderer.setYAxisMax(40d);
		renderer.setYAxisMin(35d);
		renderer.setYLimitMax(45d);
		renderer.setYLimitMin(0d);
		renderer.setLabelsPadding(getDimension(R.dimen.trend_label_padding_et));
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
		renderer.setXAxisMax((double) (currentMillis + this
				.getPaddingTime(Period.fromDays(days))));
		// For days = 7 the view spans currentMillis minus 604800000 ms minus padding, up to
		// currentMillis plus padding.
		renderer.setXAxisMin((double) (currentMillis - days * 86400000L - getPaddingTime(Period
				.fromDays(days))));
		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));
		// Panning left is unbounded, and panning right stops at the next day boundary plus the
		// same padding.
		renderer.setPanLimits(new double[] { Long.MIN_VALUE,
				ChartUtils.getNextDayBoundary() + getPaddingTime(Period.fromDays(days)),
				0, 0 });
		renderer.setShowLabels(true);
		renderer.setXLabels(9);
		renderer.setXInterval(
				Double.valueOf(ChartUtils.getPeriodMillis(Period.fromDays(days))));
		renderer.addYTextLabel(39.5, "");
		renderer.addYTextLabel(35.5, "");
		// Adds labels 36.0, 37.0, 38.0 and 39.0; 35.5 and 39.5 get blank labels.
		for (int i = 36; i < 40; i++) {
			renderer.addYTextLabel(i, i + ".0");
		}
		dataSet = new SeriesList();
		dataSet.add(fullSeries);
		// 异常数据点
		dataSet.add(abnormalSeries);

		selectedSeries.setScale(getDimension(R.dimen.trend_selected_point_size));
		dataSet.add(selectedSeries);
		// Series are filled before the chart view is created, so the first draw already has data.
		reset();
		convertChoosedEvent();
		chartView = ChartFactory.getTimeChartView(mContext, dataSet, renderer, timePattern);
		chartView.addTapListener(new TapListener() {
			@Override
			public void onSingleTap(MotionEvent e) {
				// The minimum of the tapped range is used as the x key into allData and as the new
				// selected point.
				ValueRange r = chartView.getSelectedRange();
				if (r != null) {
					selectedSeries.clear();
					EarTemperature item = allData.get(r.getMinValue());
					selectedSeries.addPoint(r.getMinValue(),
							clampTemperature(item.getTemperature()));
					if (item.isHealthState()) {
						selectedSeries.setGroupIndex(healthyColor);
					} else {
						selectedSeries.setGroupIndex(abnormalColor);
					}
					if (iConvertDataListener != null) {
						iConvertDataListener.onMeasureDataChanged(item);
					}
				}
				chartView.repaint();
			}
		});
		chartView.addPanListener(new OnPanListener() {

			@Override
			public void panApplied() {
				// Same order as setInterval: cover the new visible range, then re-pick the
				// selection, then redraw.
				uploadDataIfNecessary();
				convertChoosedEvent();
				updateSelected();
				chartView.repaint();
			}

		});
		return chartView;
	}

	protected void configureRenderer(Context context, ChartRenderer renderer,
			int[] colors, PointShape[] styles) {
		renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
		renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
		renderer.setAxesColor(abnormalColor);

		renderer.setMargins(new int[] { 0, (int) getDimension(R.dimen.trend_left_margin), 0, 0 });
		renderer.setPointSize(getDimension(R.dimen.trend_point_size));
		int r = colors.length;
		for (int i = 0; i < r; i++) {
			SeriesRenderer mSeries = new SeriesRenderer();
			mSeries.setColor(colors[i]);
			mSeries.setFillPoints(true);
			if (styles != null) {
				mSeries.setPointStyle(styles[i]);
			}
			mSeries.setLineWidth(getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(mSeries);
		}
	}

	@Override
	public void removePoint(double targetTime) {
		// Removes the time from all three series and from allData. No new selection is picked
		// here, so the chart shows none until updateSelected runs again.
		int index = fullSeries.indexOf(targetTime);
		if (index >= 0)
			fullSeries.removeAt(index);
		index = selectedSeries.indexOf(targetTime);
		if (index >= 0)
			selectedSeries.removeAt(index);
		index = abnormalSeries.indexOf(targetTime);
		if (index >= 0)
			abnormalSeries.removeAt(index);
		allData.remove(targetTime);
		chartView.repaint();
	}

}
