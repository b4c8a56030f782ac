/*
 * Computes a real-input DFT through a full complex transform, then packs the half-spectrum back
 * into the input array. The inverse unpacks the array, rebuilds the conjugate-symmetric bins and
 * divides by n. The radix-2 path runs when n is a power of two, and any other n falls back to
 * direct O(n²) summation. Arrays must hold at least n values; the object itself only stores n.
 */
package com.dalravik.signal.fft.real;

/**
 * 实数序列的快速傅里叶变换，结果就地存放（打包格式）：
 * a[0] = Re[0]；n 为偶数时 a[1] = Re[n/2]，a[2k] = Re[k]、a[2k+1] = Im[k] (0 < k < n/2)；
 * n 为奇数时 a[1] = Im[(n-1)/2]，a[n-1] = Re[(n-1)/2]。
 * n 为 2 的幂时按基 2 计算，否则直接按定义计算。
 */
public class RealFft {
	private final int n;

	public RealFft(int n) {
		this.n = n;
	}

	/** 正变换。 */
	public void transform(double[] a) {
		transform(a, true);
	}

	/** forward 为 false 时做逆变换（除以 n），逆变换的输入为正变换的打包格式。 */
	public void transform(double[] a, boolean forward) {
		// Fresh scratch arrays are made on each call, so nothing carries over between transforms.
		double[] re = new double[n];
		double[] im = new double[n];
		int h = n / 2;
		if (forward) {
			System.arraycopy(a, 0, re, 0, n);
			fft(re, im, -1);
			a[0] = re[0];
			for (int k = 1; k < h; k++) {
				a[2 * k] = re[k];
				a[2 * k + 1] = im[k];
			}
			if (n % 2 == 0) {
				// For even n the Nyquist bin is real, and it takes the slot that Im[0], always
				// zero, would use.
				a[1] = re[h];
			} else if (n > 1) {
				a[1] = im[h];
				a[n - 1] = re[h];
			}
		} else {
			re[0] = a[0];
			for (int k = 1; k < h; k++) {
				re[k] = a[2 * k];
				im[k] = a[2 * k + 1];
			}
			if (n % 2 == 0) {
				re[h] = a[1];
			} else if (n > 1) {
				re[h] = a[n - 1];
				im[h] = a[1];
			}
			// Fills the upper half by symmetry, X[n-k] = conj(X[k]), so the complex inverse gives
			// a real signal.
			for (int k = 1; k < n - k; k++) {
				re[n - k] = re[k];
				im[n - k] = -im[k];
			}
			fft(re, im, 1);
			for (int i = 0; i < n; i++) {
				a[i] = re[i] / n;
			}
		}
	}

	/** 复数变换，sign 为指数的符号。 */
	private void fft(double[] re, double[] im, int sign) {
		if (Integer.bitCount(n) != 1) {
			double[] r = new double[n];
			double[] m = new double[n];
			for (int k = 0; k < n; k++) {
				for (int t = 0; t < n; t++) {
					// k*t is reduced mod n in a long, which keeps the angle small and avoids int
					// overflow when n is large.
					double w = sign * 2 * Math.PI * ((long) k * t % n) / n;
					r[k] += re[t] * Math.cos(w) - im[t] * Math.sin(w);
					m[k] += re[t] * Math.sin(w) + im[t] * Math.cos(w);
				}
			}
			System.arraycopy(r, 0, re, 0, n);
			System.arraycopy(m, 0, im, 0, n);
			return;
		}
		// Bit-reversal permutation in which j tracks the reversed index of i; for n = 8, i = 1
		// swaps with 4 and i = 3 with 6.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j |= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		// Butterflies over block lengths that double each pass; the twiddle advances by
		// multiplying with the step root, not by calling cos and sin for each element.
		for (int len = 2; len <= n; len <<= 1) {
			double ang = sign * 2 * Math.PI / len;
			double wr = Math.cos(ang), wi = Math.sin(ang);
			for (int i = 0; i < n; i += len) {
				double cr = 1, ci = 0;
				for (int k = 0; k < len / 2; k++) {
					int p = i + k, q = i + k + len / 2;
					double tr = re[q] * cr - im[q] * ci;
					double ti = re[q] * ci + im[q] * cr;
					re[q] = re[p] - tr; im[q] = im[p] - ti;
					re[p] += tr; im[p] += ti;
					double nr = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = nr;
				}
			}
		}
	}
}
