/*
 * Zooms a chart about the centre of each series' range by a fixed factor. For series charts it
 * keeps each centre and divides (zoom in) or multiplies (zoom out) the width and height on the
 * axes chosen by type and enabled in the viewport. Steps that would grow the range past the zoom
 * limits are skipped. Label charts scale their labels instead, and every call ends by sending a
 * ZoomEvent to the listeners.
 */
package com.sellarel.mcloud.chart2;

import com.sellarel.mcloud.graph.Chart;
import com.sellarel.mcloud.graph.LabelChart;
import com.sellarel.mcloud.graph.SeriesChart;
import com.sellarel.mcloud.renderer.LabelSeries;

import java.util.ArrayList;
import java.util.List;

public class ZoomHandler extends ChartPlugin {

	private List<ZoomListener> listeners = new ArrayList<ZoomListener>();
	/**
	 * 是否放大缩小
	 */
	private boolean zoomIn;

	/**
	 * The factor for each step. When zooming in, width / scale means a scale above 1 narrows the
	 * range.
	 */
	private float scale;

	private boolean xAtLimit = false;
	private boolean yAtLimit = false;

	public ZoomHandler(Chart chart, boolean in, float scale) {
		super(chart);
		this.zoomIn = in;
		this.setScale(scale);
	}

	/**
	 * 设置比例
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public void zoom(int type) {
		if (this.chart instanceof SeriesChart) {
			int seriesNum = this.viewport.getSeriesCount();
			for (int i = 0; i < seriesNum; i++) {
				// 获取当前序列的X和Y坐标值
				double[] bounds = this.getBounds(i);
				this.setBounds(bounds, i);
				double[] limits = this.viewport.getZoomLimits();
				// newXY is the centre of the range. axis rebuilds the same bounds from it, apart
				// from rounding.
				double newXY[] = new double[] { (bounds[0] + bounds[1]) / 2,
						(bounds[2] + bounds[3]) / 2 };
				double width = bounds[1] - bounds[0];
				double height = bounds[3] - bounds[2];
				double axis[] = new double[] { newXY[0] - width / 2,
						newXY[0] + width / 2,
						newXY[1] - height / 2,
						newXY[1] + height / 2 };
				// The limit flags come from series 0 only and are reused for every series in this
				// call.
				if (i == 0) {
					xAtLimit = limits != null
							&& (axis[0] <= limits[0] || axis[1] >= limits[1]);
					yAtLimit = limits != null
							&& (axis[2] <= limits[2] || axis[3] >= limits[3]);
				}
				// Type 0 acts on both axes, 1 on X only and 2 on Y only. Zooming in at the limit
				// is allowed only when scale is at least 1, since a smaller scale would widen the
				// range. For example, width 10 with scale 2 becomes 5.
				if (this.zoomIn) {
					if (this.viewport.isXZoomEnabled() && (type == 1 || type == 0)
							&& (!xAtLimit || !(scale < 1))) {
						width /= scale;
					}
					if (this.viewport.isYZoomEnabled() && (type == 2 || type == 0)
							&& (!yAtLimit || !(scale < 1))) {
						height /= scale;
					}
				} else {
					// Zooming out at the limit is always skipped. Otherwise width 10 with scale 2
					// becomes 20.
					if (this.viewport.isXZoomEnabled() && !xAtLimit
							&& (type == 1 || type == 0)) {
						width *= scale;
					}
					if (this.viewport.isYZoomEnabled() && !yAtLimit
							&& (type == 2 || type == 0)) {
						height *= scale;
					}
				}
				// The range is reset even when the width did not change, which re-centres it on
				// the same centre.
				if (this.viewport.isXZoomEnabled() && (type == 1 || type == 0)) {
					this.setXRange(newXY[0] - width / 2,
							newXY[0] + width / 2, i);
				}
				if (this.viewport.isYZoomEnabled() && (type == 2 || type == 0)) {
					this.setYRange(newXY[1] - height / 2,
							newXY[1] + height / 2, i);
				}
			}
		} else {
			LabelSeries series = ((LabelChart) this.chart).getLabelSeries();
			if (this.zoomIn) {
				series.setScale(series.getScale() * scale);
			} else {
				series.setScale(series.getScale() / scale);
			}
		}

		notifyZoom(new ZoomEvent(this.zoomIn, this.scale));
	}

	// ============ listeners =================

	public synchronized void addZoomListener(ZoomListener listener) {
		listeners.add(listener);
	}

	private synchronized void notifyZoom(ZoomEvent event) {
		for (ZoomListener listener : listeners) {
			listener.onZoomChanged(event);
		}
	}

	/**
	 * zoom() does not call this. Only onZoomApplied is sent.
	 */
	public synchronized void notifyZoomApplied() {
		for (ZoomListener listener : listeners) {
			listener.onZoomApplied();
		}
	}

}
