package com.sellarel.mcloud.chart2;

import com.sellarel.mcloud.graph.Chart;
import com.sellarel.mcloud.graph.SeriesChart;
import com.sellarel.mcloud.renderer.ChartRenderer;

/**
 * A tool that changes what a chart shows (pan, zoom, fit): it works on the visible range held by
 * the chart's renderer, the viewport.
 */
public abstract class ChartPlugin {

	protected Chart chart;
	protected ChartRenderer viewport;

	public ChartPlugin(Chart chart) {
		this.chart = chart;
		if (chart instanceof SeriesChart) {
			viewport = ((SeriesChart) chart).getRenderer();
		}
	}

	/** The visible range minX, maxX, minY, maxY of a scale (NaN where the renderer has none). */
	public double[] getBounds(int scale) {
		return viewport.getSeriesBounds(scale);
	}

	/** Fixes the ends of the range that are open to the data's and writes it to the viewport. */
	public void setBounds(double[] bounds, int scale) {
		double[] data = ((SeriesChart) chart).getDataBounds(scale);
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(bounds[i])) {
				bounds[i] = data[i];
			}
		}
		viewport.setSeriesBounds(bounds, scale);
	}

	protected void setXRange(double min, double max, int scale) {
		viewport.setXAxisMin(min);
		viewport.setXAxisMax(max);
	}

	protected void setYRange(double min, double max, int scale) {
		viewport.setYAxisMin(min);
		viewport.setYAxisMax(max);
	}
}
