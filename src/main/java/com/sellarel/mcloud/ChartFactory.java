package com.sellarel.mcloud;

import android.content.Context;

import com.sellarel.mcloud.chart.BarChart;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.graph.CombinedChart;
import com.sellarel.mcloud.graph.SeriesChart;
import com.sellarel.mcloud.renderer.ChartRenderer;

/**
 * Builds chart views.
 */
public final class ChartFactory {

	private ChartFactory() {
	}

	/** A line chart of the series over time; X labels in the given pattern (e.g. "HH:mm"). */
	public static ChartView getTimeChartView(Context context, SeriesList data, ChartRenderer renderer, String format) {
		return new ChartView(context, new SeriesChart(data, renderer, format));
	}

	/** A line chart of the series over a plain number X axis. */
	public static ChartView createChartView(Context context, SeriesList data, ChartRenderer renderer) {
		return new ChartView(context, new SeriesChart(data, renderer, null));
	}

	/**
	 * A chart over a plain number X axis that draws the i-th series as the i-th type: "Line",
	 * "Cubic", "InContinue" or "Scatter" (see CombinedChart).
	 */
	public static ChartView create(Context context, SeriesList data, ChartRenderer renderer, String[] types) {
		return new ChartView(context, new CombinedChart(data, renderer, null, types));
	}

	/** A bar chart of the series over a plain number X axis (bars side by side, or stacked). */
	public static ChartView getBarChartView(Context context, SeriesList data, ChartRenderer renderer, BarChart.ChartType type) {
		return new ChartView(context, new BarChart(data, renderer, type));
	}
}
