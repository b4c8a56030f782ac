/*
 * Resets a chart's visible range to fit its data. For a series chart that has data, auto-fit mode
 * writes each visible series' current viewport bounds back unchanged. Otherwise it takes, for each
 * series index, the smallest and largest X and Y over all series carrying that index, pads each
 * side and stores the result. Any other chart is treated as a label chart, and its label scale is
 * put back to its default.
 */
package com.sellarel.mcloud.chart2;

import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.graph.Chart;
import com.sellarel.mcloud.graph.LabelChart;
import com.sellarel.mcloud.graph.SeriesChart;
import com.sellarel.mcloud.renderer.LabelSeries;

public class AutoFitPlugin extends ChartPlugin {

	public AutoFitPlugin(Chart chart) {
		super(chart);
	}

	public void autoFit() {
		if (this.chart instanceof SeriesChart) {
			final SeriesChart zoomChart = (SeriesChart) this.chart;
			// With no series data there is nothing to fit, so the viewport is left as it is.
			if (zoomChart.getSeriesData() == null) {
				return;
			}

			int seriesNum = this.viewport.getSeriesCount();
			if (this.viewport.isAutoFit()) {
				for (int i = 0; i < seriesNum; i++) {
					if (this.viewport.isSeriesVisible(i)) {
						double[] bounds = this.viewport.getSeriesBounds(i);
						this.viewport.setSeriesBounds(bounds, i);
					}
				}
			} else {
				Series[] allSeries = zoomChart.getSeriesData().toArray();
				int numSeries = allSeries.length;
				if (numSeries > 0) {
					for (int i = 0; i < seriesNum; i++) {
						// The layout is [minX, maxX, minY, maxY]. Each entry starts at the
						// opposite extreme so that the first matching series sets it outright.
						double[] limits = new double[] { Double.MAX_VALUE,
								-Double.MAX_VALUE, Double.MAX_VALUE,
								-Double.MAX_VALUE };
						for (int j = 0; j < numSeries; j++) {
							if (i == allSeries[j].getSeriesIndex()) {
								limits[0] = Math.min(limits[0],
										allSeries[j].getMinX());
								limits[1] = Math.max(limits[1],
										allSeries[j].getMaxX());
								limits[2] = Math.min(limits[2],
										allSeries[j].getMinY());
								limits[3] = Math.max(limits[3],
										allSeries[j].getMaxY());
							}
						}

						// 四周各留出 1/40 的边距
						double extraX = Math.abs(limits[1] - limits[0]) / 40d;
						// The padding is 1/40 of each span on both sides. For example, X from 0 to
						// 80 gives extraX = 2, so the stored range becomes -2 to 82.
						double extraY = Math.abs(limits[3] - limits[2]) / 40d;
						limits[0] -= extraX;
						limits[1] += extraX;
						limits[2] -= extraY;
						limits[3] += extraY;

						this.viewport.setSeriesBounds(limits, i);
					}
				}
			}
		} else {
			LabelSeries labelSeries = ((LabelChart) chart).getLabelSeries();
			labelSeries.setScale(labelSeries.getDefaultScale());
		}
	}

}
