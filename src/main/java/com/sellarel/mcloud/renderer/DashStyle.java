package com.sellarel.mcloud.renderer;

import android.graphics.Paint;

/**
 * The stroke of a series line: cap, join, miter limit and, for a dashed line, the on/off
 * intervals (pixels) with the phase they start at.
 */
public class DashStyle {

	private final Paint.Cap cap;
	private final Paint.Join join;
	private final float miter;
	private final float[] intervals;
	private final float phase;

	public DashStyle(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
		this.cap = cap;
		this.join = join;
		this.miter = miter;
		this.intervals = intervals;
		this.phase = phase;
	}

	public Paint.Cap getCap() {
		return cap;
	}

	public Paint.Join getJoin() {
		return join;
	}

	public float getMiter() {
		return miter;
	}

	/** null for a solid line. */
	public float[] getIntervals() {
		return intervals;
	}

	public float getPhase() {
		return phase;
	}
}
