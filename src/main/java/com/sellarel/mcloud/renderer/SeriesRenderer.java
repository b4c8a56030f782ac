package com.sellarel.mcloud.renderer;

import com.sellarel.mcloud.style.PointShape;

/**
 * How one series is drawn: line width, point marker, and whether the area under the line is
 * filled.
 */
public class SeriesRenderer extends SeriesBase {

	private float lineWidth = 1;
	private boolean filled;
	private boolean fillPoints = true;
	private boolean visible = true;
	private PointShape pointStyle = PointShape.POINT;
	private boolean displayLabels;
	private float textSize = 10;
	private boolean lineVisible = true;

	/** Whether the points are joined by a line (else only the points are drawn). */
	public boolean isLineVisible() {
		return lineVisible;
	}

	public void setLineVisible(boolean lineVisible) {
		this.lineVisible = lineVisible;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	/** The fill under the line: the line's colour at a quarter of its opacity. */
	public int getFillColor() {
		return (getColor() & 0x00ffffff) | (((getColor() >>> 24) / 4) << 24);
	}

	/** Whether the point markers are filled discs (else rings). */
	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	/** Whether the series is drawn at all. */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public PointShape getPointShape() {
		return pointStyle;
	}

	public void setPointStyle(PointShape pointStyle) {
		this.pointStyle = pointStyle;
	}

	/** Whether each point's value is written at it, in the chart's text colour. */
	public boolean isDisplayLabels() {
		return displayLabels;
	}

	public void setDisplayLabels(boolean displayLabels) {
		this.displayLabels = displayLabels;
	}

	/** The text size of the values written at the points. */
	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	private android.graphics.Paint.Align labelAlign = android.graphics.Paint.Align.CENTER;

	/** How the values written at the points are aligned to them. */
	public android.graphics.Paint.Align getLabelAlign() {
		return labelAlign;
	}

	public void setLabelAlign(android.graphics.Paint.Align labelAlign) {
		this.labelAlign = labelAlign;
	}
}
