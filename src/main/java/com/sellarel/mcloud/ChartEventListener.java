package com.sellarel.mcloud;

import com.sellarel.mcloud.chart2.MatrixZoom;

/**
 * Told when a pinch on a chart view asks for a wider or a narrower time range.
 */
public interface ChartEventListener {
	void onZoomChanged(MatrixZoom.ZoomState state);
}
