/*
 * Stand-in for the biz.source_code.dsp filter classes (Christian d'Heureuse's DSP collection,
 * not served by any registry): the coefficients of an IIR filter,
 * y[n] = (b[0]x[n] + ... + b[N]x[n-N] - a[1]y[n-1] - ... - a[N]y[n-N]) / a[0], with a[0] = 1.
 */
package biz.source_code.dsp.filter;

public class IirFilterCoefficients {
    /** Feedback (denominator) coefficients; a[0] is 1. */
    public double[] a;
    /** Feed-forward (numerator) coefficients. */
    public double[] b;
}
