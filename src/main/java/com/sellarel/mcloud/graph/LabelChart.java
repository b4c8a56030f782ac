package com.sellarel.mcloud.graph;

import com.sellarel.mcloud.renderer.LabelSeries;

/**
 * A chart of labels, moved by a pixel offset rather than by a data range.
 */
public abstract class LabelChart extends Chart {

	private int offsetX;
	private int offsetY;

	public abstract LabelSeries getLabelSeries();

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
