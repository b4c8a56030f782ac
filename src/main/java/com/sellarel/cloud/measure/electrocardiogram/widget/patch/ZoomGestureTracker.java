package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

/**
 * Follows a pinch: each time the distance between the fingers has grown (ZoomIn) or shrunk
 * (ZoomOut) by a fifth of the view's width since the last step, it reports one step.
 */
public class ZoomGestureTracker {

	public enum ZoomDirection {
		ZoomIn, ZoomOut
	}

	private final float step;

	private float lastDistance;

	public ZoomGestureTracker(int width, float distance) {
		this.step = width / 5f;
		this.lastDistance = distance;
	}

	/** The step the fingers at this distance make, or null while they moved too little. */
	public ZoomDirection detectDirection(float distance) {
		ZoomDirection direction = null;
		if (distance - lastDistance > step) {
			direction = ZoomDirection.ZoomIn;
		} else if (lastDistance - distance > step) {
			direction = ZoomDirection.ZoomOut;
		}
		if (direction != null) {
			lastDistance = distance;
		}
		return direction;
	}
}
