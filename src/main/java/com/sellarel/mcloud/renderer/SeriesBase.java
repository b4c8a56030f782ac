package com.sellarel.mcloud.renderer;

/**
 * What every series renderer has: its colour.
 */
public class SeriesBase {

	private int color = 0xff0000ff;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	private DashStyle dashStyle;

	/** Whether the series is drawn (and listed in a legend); the base series always is. */
	public boolean isVisible() {
		return true;
	}

	/** The stroke of the series' line; null: the paint's own. */
	public DashStyle getDashStyle() {
		return dashStyle;
	}

	public void setDashStyle(DashStyle dashStyle) {
		this.dashStyle = dashStyle;
	}
}
