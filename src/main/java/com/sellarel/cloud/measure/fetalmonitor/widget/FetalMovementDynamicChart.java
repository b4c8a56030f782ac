/*
 * Draws a live time chart of fetal-movement marks over a ten-minute window and scrolls it forward
 * one second at a time. getView builds the chart once and starts a Timer that posts an empty
 * message to RefreshHandler every second, after a one-second delay. The handler runs on the Looper
 * of the thread that created it, and it calls advance while the newest mark lies within ten
 * minutes of the right edge. addPoint appends marks whose heights cycle through fixed sample
 * values, and onTimeout stops the timer.
 */
package com.sellarel.cloud.measure.fetalmonitor.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.TimeSeries;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 胎动实时
 * 
 */
public class FetalMovementDynamicChart {

	private Context context;

	private ChartView view;

	private ChartRenderer timeAxis = new ChartRenderer();

	/**
	 * Cancelled by onTimeout; a cancelled Timer rejects new schedules, so getView must run before
	 * onTimeout.
	 */
	private Timer timer = new Timer();

	private RefreshHandler refreshHandler = new RefreshHandler(this);

	private TimeSeries series = new TimeSeries("series ");

	private static final int[] SAMPLE_VALUES = new int[] { 30, 0, 12, 48, 4, 22, 36, 14, 42, 16 };

	public FetalMovementDynamicChart(Context context) {
		this.context = context;
	}

	/**
	 * The chart, ten minutes wide from now; once a movement is marked it moves on each second.
	 */
	public View getView() {
		if (view == null) {
			long now = System.currentTimeMillis();
			timeAxis.setXAxisMin(now);
			timeAxis.setXAxisMax(now + 60 * 10 * 1000L);
			timeAxis.setYAxisMin(0);
			timeAxis.setYAxisMax(60);
			SeriesRenderer marks = new SeriesRenderer();
			marks.setColor(Color.rgb(0xE9, 0x1E, 0x63));
			timeAxis.addSeriesRenderer(marks);
			SeriesList data = new SeriesList();
			data.add(series);
			view = ChartFactory.getTimeChartView(context, data, timeAxis, "HH:mm");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshHandler.sendEmptyMessage(0);
				}
			}, 1000, 1000);
		}
		return view;
	}

	/**
	 * 添加一次胎动, at the given time (ms); the marks take their heights from SAMPLE_VALUES in turn.
	 */
	public void addPoint(long millis) {
		// The height is chosen by the series size modulo 10, so the first and the eleventh marks
		// both get 30.
		series.addPoint(millis, SAMPLE_VALUES[series.size() % SAMPLE_VALUES.length]);
		if (view != null) {
			view.invalidate();
		}
	}

	/**
	 * The recording reached its time limit, or the chart's screen is closed: the chart stops moving.
	 */
	public void onTimeout() {
		timer.cancel();
	}

	/**
	 * 推进图表
	 */
	public void advance() {
		// Both bounds move by 1000 ms, which keeps the window ten minutes wide; view must already
		// exist, which holds when the call comes from the timer started in getView.
		timeAxis.setXAxisMax(timeAxis.getXAxisMax() + 1000);
		timeAxis.setXAxisMin(timeAxis.getXAxisMin() + 1000);
		view.invalidate();
	}

	/**
	 * 刷新图表
	 * 
	 */
	protected static class RefreshHandler extends Handler {

		/**
		 * Held weakly so that queued messages do not keep the chart alive; once the chart is
		 * collected, handleMessage returns without doing anything.
		 */
		private WeakReference<FetalMovementDynamicChart> chartRef;

		private FetalMovementDynamicChart chart;

		protected RefreshHandler(FetalMovementDynamicChart chart) {
			chartRef = new WeakReference<FetalMovementDynamicChart>(chart);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chart = chartRef.get();
			if (chart == null) {
				return;
			}
			long lastPoint = (long) chart.series.getMaxX();
			// 最新数据点距右侧边界不足十分钟时推进
			if ((long) chart.timeAxis.getXAxisMax() - lastPoint < 60 * 10 * 1000L) {
				chart.advance();
			}
		}
	}
}
