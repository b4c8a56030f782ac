/*
 * Draws a pannable time chart of blood sugar readings, loaded page by page from a
 * BloodSugarCacheController. The chart has three series: every reading, the readings that are not
 * healthy on a higher layer, and one enlarged selected point. toChartValue maps sugar values onto
 * an uneven Y scale so the 0–12 chart axis covers values up to 30. getView builds the renderer and
 * series, loads data, creates the ChartView and attaches tap and pan listeners; a pan calls
 * refresh, which loads more pages and picks the selection again. allData maps millisecond X values
 * to readings and links series points, taps and the selection. getView must run before
 * setInterval, refresh or removePoint, which use chartView.
 */
package com.sellarel.cloud.measure.bloodsugar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarCacheController;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.util.ChartUtils;

import java.util.List;

/**
 * <p>
 * 血糖的可伸缩趋势控件
 * </p>
 */
public class BloodSugarScalableTrend extends CloudChart<BloodSugar> {

	/**
	 * Built in getView; its order of series must match the renderer colors.
	 */
	private SeriesList seriesSet;

	public BloodSugarScalableTrend(Context context) {
		super(context);
	}

	/**
	 * Holds every loaded reading that passes the filter; its min and max X drive paging, and its
	 * max X picks the default selection.
	 */
	private Series normalSeries = new Series("matrix");
	/**
	 * Despite its name, holds only readings whose isHealthState is false, drawn on layer 1 in the
	 * abnormal color.
	 */
	private Series healthSeries = new Series("");
	/**
	 * Holds at most one point; setMeasureStateFilter leaves a (-1, -1) point, which has no allData
	 * entry, so the next updateSelectedPoint replaces it.
	 */
	private Series selectedSeries = new Series("");

	/**
	 * Used for series 0 and 2 and as the selected point's group index for healthy readings.
	 */
	private int healthyColor = Color.parseColor("#28a8e7");

	/**
	 * Used for series 1, as the renderer accent and as the selected point's group index for
	 * readings that are not healthy.
	 */
	private int abnormalColor = Color.parseColor("#fa8b28");

	/**
	 * Passed to ChartFactory as the time label format.
	 */
	private String timeFormat = "HH:mm";
	/**
	 * -1 disables filtering; any other value keeps only readings whose measure state equals it.
	 */
	private int measureStateFilter = -1;
	private ChartView chartView;

	/** 血糖值的缩放比例 */
	public static final double[] sugarScaleLevels = { 0, 1.5, 3.0, 4.5, 6.0,
			7.5, 9.0, 10.5, 12.0 };

	/** 血糖值缩放标签 */
	public static final double[] sugarScaleValues = { 0, 5, 6, 7, 8, 9, 10, 15,
			30 };

	@Override
	protected void initController() {
		// The controller is bound to the current account; loadData pages through its records.
		controller = new BloodSugarCacheController();
		controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Null returns 0.6 as is, without going through the scale; other values are clamped to
	 * 0.6..33.8 and interpolated between the paired table entries, where for example 5 pairs with
	 * 1.5 and 6 with 3.0.
	 */
	public double toChartValue(Float value) {
		if (value == null) {
			return 0.6;
		}

		if (value >= 33.8) {
			return ChartUtils.interpolate(sugarScaleLevels, sugarScaleValues,
					33.8);
		} else if (value <= 0.6) {
			return ChartUtils.interpolate(sugarScaleLevels, sugarScaleValues,
					0.6);
		} else {
			return ChartUtils.interpolate(sugarScaleLevels, sugarScaleValues,
					value);
		}
	}

	public void setMeasureStateFilter(int state) {
		this.measureStateFilter = state;
		reloadData();

		// The point set by reloadData's selection is replaced by a (-1, -1) marker, so the next
		// updateSelectedPoint picks the newest reading under the new filter.
		selectedSeries.clear();
		selectedSeries.addPoint(-1, -1);
	}

	/** 清除数据 */
	private void reloadData() {
		// allData is cleared along with the series, so readings hidden by a new filter no longer
		// resolve from taps or selection.
		allData.clear();
		normalSeries.clear();
		healthSeries.clear();

		loadData(true);
	}

	private boolean loadData(boolean firstLoad) {
		// reloadData passes true and paging passes false; the flag goes straight to the
		// controller.
		List<BloodSugar> bloodSugars = controller.loadRecords(firstLoad);
		int length = bloodSugars == null ? 0 : bloodSugars.size();

		BloodSugar sugar;
		for (int i = 0; i < length; i++) {
			sugar = bloodSugars.get(i);

			// Filtered readings are skipped before they reach allData or any series.
			if (measureStateFilter != -1
					&& measureStateFilter != sugar.getMeasureState()) {
				continue;
			}

			// Seconds become milliseconds, for example 1700000000 becomes 1.7e12, and this double
			// is both the allData key and the series X.
			double timestamp = sugar.getMeasureTime() * 1000L;
			allData.put(timestamp, sugar);

			normalSeries.addPoint(timestamp, toChartValue(sugar.getSugar()));

			// The abnormal flag is recomputed on every load, before the health check and before
			// the reading is shown.
			sugar.setAbnormal(BloodSugarModule.requireDiabeteState(sugar));

			if (!sugar.isHealthState()) {
				healthSeries.addPoint(timestamp, toChartValue(sugar.getSugar()));
			}
		}

		updateSelectedPoint();
		// Returns true whenever the controller gave any records, even if the filter dropped all of
		// them, so paging keeps going until a page comes back empty.
		return !(bloodSugars == null || bloodSugars.size() == 0);
	}

	/*
	 * 更新突出显示点
	 */
	private void updateSelectedPoint() {
		// An existing selection stays while its X is still a key in allData; otherwise the reading
		// at normalSeries' max X, the newest loaded, is selected, or the listener gets null when
		// there is none.
		if ((selectedSeries.size() == 0)
				|| (!allData.containsKey(selectedSeries.getX(0)))) {
			selectedSeries.clear();
			BloodSugar bloodSugar = allData.get(normalSeries.getMaxX());
			if (bloodSugar == null) {
				if (iConvertDataListener != null) {
					iConvertDataListener.onMeasureDataChanged(null);
				}
				return;
			}
			double timestamp = bloodSugar.getMeasureTime() * 1000L;

			bloodSugar.setAbnormal(BloodSugarModule
					.requireDiabeteState(bloodSugar));

			selectedSeries.addPoint(timestamp,
					toChartValue(bloodSugar.getSugar()));

			if (bloodSugar.isHealthState()) {
				selectedSeries.setGroupIndex(healthyColor);
			} else {
				selectedSeries.setGroupIndex(abnormalColor);
			}

			if (iConvertDataListener != null) {
				iConvertDataListener.onMeasureDataChanged(bloodSugar);
			}
		}
	}

	@Override
	public void setInterval(ChartUtils.Period period) {
		// A new period can widen the visible range, so more pages may be loaded before the
		// selection is checked and the chart is redrawn.
		super.setInterval(period);

		uploadDataIfNecessary();
		updateSelectedPoint();
		chartView.invalidate();
	}

	@Override
	protected void uploadDataIfNecessary() {
		// Pages are loaded while the visible min is at or before the loaded min X, or the loaded
		// max X is at or beyond the visible max; the loop ends on an empty page or once neither
		// holds.
		double curMin = renderer.getXAxisMin();
		double curMax = renderer.getXAxisMax();
		while (true) {
			Log.d("seriesRange", "min:" + DateUtils.formatTime((long) curMin) + ",max:"
					+ DateUtils.formatTime((long) curMax) + ","
					+ DateUtils.formatTime((long) normalSeries.getMinX()) + ","
					+ DateUtils.formatTime((long) normalSeries.getMaxX()));
			if ((curMin <= normalSeries.getMinX())
					|| (normalSeries.getMaxX() >= curMax)) {
				if (!loadData(false)) {
					Log.d("matrix", "本地数据已经全部加载");
					break;
				}
			} else {
				Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
				break;
			}
		}

		// The base class's own loading runs after the local pages are in place.
		super.uploadDataIfNecessary();
	}

	@Override
	public ChartView getView(int period, long metaTimestamp) {
		// Index 0 is for all points, 1 for abnormal points and 2 for the selection. The order must
		// match the order the series are added below.
		final int[] colors = new int[] { healthyColor, abnormalColor,
				healthyColor };
		final PointShape[] styles = new PointShape[] { PointShape.POINT,
				PointShape.POINT, PointShape.POINT };
		renderer = new ChartRenderer();
		configureRenderer(mContext, renderer, colors, styles);
		// configureRenderer adds one series renderer per color and turns point fill on; this loop
		// then turns it off again for every series.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((SeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
		}

		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);

		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowGrid(true);

		// X轴
		renderer.setPanEnabled(true, false);

		renderer.setZoomEnabled(false, false);

		renderer.setShowLegend(false);

		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));

		// The 0..12 Y range matches the ends of sugarScaleLevels, and the limits allow a small
		// overshoot from -0.3 to 13.
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax(12.0);
		renderer.setYLimitMax(13.0);

		renderer.setYLimitMin(-0.3);
		renderer.setZoomLimits(100.0, 0.0);

		renderer.setLabelsPadding(getDimension(R.dimen.trend_label_padding_et));
		renderer.setYLabelsAlign(Paint.Align.LEFT, 0);

		// The window ends at metaTimestamp plus padding and starts period days earlier, at
		// 86,400,000 ms per day, minus the same padding; for 7 days that is 604,800,000 ms plus
		// twice the padding.
		renderer.setXAxisMax((double) (metaTimestamp + getPaddingTime(ChartUtils.Period
				.fromDays(period))));
		renderer.setXAxisMin((double) (metaTimestamp - period * 86400000L
				- getPaddingTime(ChartUtils.Period.fromDays(period))));

		Log.d("seriesRange",
				">>>getView min:" + DateUtils.formatTime((long) renderer.getXAxisMin())
						+ ",max:" + DateUtils.formatTime((long) renderer.getXAxisMax()));

		// text
		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));
		// Panning has no left bound, and the right edge stops at the next day boundary plus the
		// period's padding.
		renderer.setPanLimits(new double[] {
				Long.MIN_VALUE,
				ChartUtils.getNextDayBoundary()
						+ getPaddingTime(ChartUtils.Period.fromDays(period)), 0, 0 });
		renderer.setShowLabels(true);

		renderer.setXLabels(9);

		renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(ChartUtils.Period.fromDays(period))));

		// 动态主标签
		for (float i = 1.5f; i <= 10.5; i += 1.5) {
			// i runs 1.5, 3.0 ... 10.5, giving labels "5.0" up to "11.0"; the fixed labels below
			// add 0, 15.0 at 10.5 and 30.0 at 12.0.
			renderer.addYTextLabel((double) i, "" + (4 + i / 1.5));
		}

		renderer.addYTextLabel(0.0, "0");
		renderer.addYTextLabel(10.5, "15.0");
		renderer.addYTextLabel(12.0, "30.0");

		// Series are added as all, not healthy, then selected, matching colors 0, 1 and 2 and
		// layers 0, 1 and 2.
		seriesSet = new SeriesList();

		seriesSet.add(normalSeries);

		/*
		 * 异常颜色设置
		 */
		healthSeries.setLayer(1);
		seriesSet.add(healthSeries);

		selectedSeries.setLayer(2);
		selectedSeries.setScale(getDimension(R.dimen.trend_selected_point_size));
		seriesSet.add(selectedSeries);

		/*
		 * 加载数据
		 */
		reloadData();
		// Loading runs only after the X range is set, since uploadDataIfNecessary compares loaded
		// X values against it.
		uploadDataIfNecessary();

		/*
		 * 给图例添加手势
		 */
		chartView = ChartFactory.getTimeChartView(mContext, seriesSet, renderer, timeFormat);
		// A tap takes the selected range's min value as the X key and looks the reading up in
		// allData by that key.
		chartView.addTapListener(new TapListener() {

			@Override
			public void onSingleTap(MotionEvent e) {
				ValueRange cssValueRange = chartView.getSelectedRange();

				if (cssValueRange != null) {
					selectedSeries.clear();

					BloodSugar sugar = allData
							.get(cssValueRange.getMinValue());
					selectedSeries.addPoint(cssValueRange.getMinValue(),
							toChartValue(sugar.getSugar()));

					if (sugar.isHealthState()) {
						selectedSeries.setGroupIndex(healthyColor);
					} else {
						selectedSeries.setGroupIndex(abnormalColor);
					}
					if (iConvertDataListener != null) {
						iConvertDataListener.onMeasureDataChanged(sugar);
					}
				}

				// The chart is repainted even when the tap selected no range.
				chartView.repaint();
			}
		});

		chartView.addPanListener(new OnPanListener() {

			@Override
			public void panApplied() {
				// Every applied pan runs the same loading and reselection as refresh.
				refresh();
			}
		});
		return chartView;
	}

	/**
	 * More data is loaded before the base class's chosen-event conversion and the selection
	 * update, so both see the newly loaded readings.
	 */
	public void refresh() {
		uploadDataIfNecessary();
		convertChoosedEvent();
		updateSelectedPoint();

		chartView.repaint();
	}

	/**
	 * Adds one SeriesRenderer per color entry; styles, when given, must be at least as long as
	 * colors.
	 */
	protected void configureRenderer(Context context,
			ChartRenderer renderer, int[] colors, PointShape[] styles) {
		renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
		renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
		renderer.setAccentColor(abnormalColor);
		renderer.setMargins(new int[] { 0, (int) getDimension(R.dimen.trend_left_margin),
				0, 0 });
		renderer.setPointSize(getDimension(R.dimen.trend_point_size));

		int length = colors.length;
		SeriesRenderer r;
		for (int i = 0; i < length; i++) {
			r = new SeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			if (styles != null) {
				r.setPointStyle(styles[i]);
			}
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(r);
		}
	}

	@Override
	public void removePoint(double value) {
		int normalSeriesIndex = normalSeries.indexOf(value);
		normalSeries.removeAt(normalSeriesIndex);

		int selectedSeriesIndex = selectedSeries.indexOf(value);
		if (selectedSeriesIndex >= 0) {
			selectedSeries.removeAt(selectedSeriesIndex);
		}

		int healSeriesIndex = healthSeries.indexOf(value);
		if (healSeriesIndex >= 0) {
			healthSeries.removeAt(healSeriesIndex);
		}

		chartView.repaint();
	}
}
