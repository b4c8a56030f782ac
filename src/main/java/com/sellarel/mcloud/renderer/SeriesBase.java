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
}
