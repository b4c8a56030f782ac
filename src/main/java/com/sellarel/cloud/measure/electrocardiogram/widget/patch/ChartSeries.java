package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.graphics.PointF;

import java.util.Arrays;

/**
 * The values of a chart line by entry index; an entry never set is a gap (-1).
 */
public class ChartSeries {

	private final String name;

	private float[] values = new float[0];

	private int count;

	public ChartSeries(String name) {
		this.name = name;
	}

	/** Sets entries start.. to data, growing the series as needed. */
	public void setData(int start, float[] data) {
		if (start < 0 || data == null) {
			return;
		}
		int end = start + data.length;
		if (end > values.length) {
			int old = values.length;
			values = Arrays.copyOf(values, Math.max(end, old * 2));
			Arrays.fill(values, old, values.length, -1f);
		}
		System.arraycopy(data, 0, values, start, data.length);
		count = Math.max(count, end);
	}

	/** The entries first..last as points (x: index, y: value, -1 for a gap). */
	public PointF[] getPoints(int first, int last) {
		PointF[] points = new PointF[Math.max(0, last - first + 1)];
		for (int i = 0; i < points.length; i++) {
			int index = first + i;
			points[i] = new PointF(index, index >= 0 && index < count ? values[index] : -1f);
		}
		return points;
	}

	/** One past the last entry set. */
	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return name + " (" + count + ")";
	}
}
