package com.sellarel.mcloud.chart2;

/**
 * Follows one pinch gesture: the product of its scale factors tells whether the fingers spread
 * (ZoomIn) or closed (ZoomOut) by more than the threshold by the time it ends.
 */
public class MatrixZoom {

	public enum ZoomState {
		ZoomIn, ZoomOut
	}

	private static final float THRESHOLD = 1.2f;

	private float factor = 1f;

	public void begin() {
		factor = 1f;
	}

	public void scale(float scaleFactor) {
		factor *= scaleFactor;
	}

	/** The state the pinch ended in, or null when it moved too little to count. */
	public ZoomState end() {
		ZoomState state = null;
		if (factor >= THRESHOLD) {
			state = ZoomState.ZoomIn;
		} else if (factor <= 1f / THRESHOLD) {
			state = ZoomState.ZoomOut;
		}
		factor = 1f;
		return state;
	}
}
