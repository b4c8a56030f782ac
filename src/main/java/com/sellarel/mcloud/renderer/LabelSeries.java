package com.sellarel.mcloud.renderer;

/**
 * The labels of a label chart, drawn at a scale that zooming changes and auto-fit resets.
 */
public class LabelSeries {

	private final float defaultScale;
	private float scale;

	public LabelSeries(float defaultScale) {
		this.defaultScale = defaultScale;
		this.scale = defaultScale;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getDefaultScale() {
		return defaultScale;
	}
}
