package com.sellarel.mcloud.background.fetalheart;

/**
 * An IIR filter in direct form I: y[n] = (sum b[k] x[n-k] - sum a[k] y[n-k], k >= 1) / a[0].
 */
public class HrIirFilter {

	private final double[] a;
	private final double[] b;
	private final double[] x;
	private final double[] y;

	public HrIirFilter(double[] a, double[] b) {
		this.a = a;
		this.b = b;
		this.x = new double[b.length];
		this.y = new double[a.length];
	}

	/** Filters one sample. */
	public double step(double in) {
		System.arraycopy(x, 0, x, 1, x.length - 1);
		x[0] = in;
		double out = 0;
		for (int k = 0; k < b.length; k++) {
			out += b[k] * x[k];
		}
		for (int k = 1; k < a.length; k++) {
			out -= a[k] * y[k - 1];
		}
		out /= a[0];
		System.arraycopy(y, 0, y, 1, y.length - 1);
		y[0] = out;
		return out;
	}
}
