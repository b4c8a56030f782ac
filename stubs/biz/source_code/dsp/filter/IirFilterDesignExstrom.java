/*
 * Stand-in for the biz.source_code.dsp filter classes (Christian d'Heureuse's DSP collection,
 * not served by any registry): Butterworth IIR design
 * (after Exstrom Laboratories' method): the analog Butterworth poles, prewarped to the cutoff and
 * mapped by the bilinear transform, with all zeros at z = -1 and unity gain at DC.
 */
package biz.source_code.dsp.filter;

public final class IirFilterDesignExstrom {

    private IirFilterDesignExstrom() {
    }

    /**
     * @param filterOrder the order (number of poles), at least 1
     * @param fcf1        the cutoff frequency relative to the sampling rate (0 &lt; fcf1 &lt; 0.5)
     * @param fcf2        the upper cutoff of band filters; unused by the low pass
     */
    public static IirFilterCoefficients design(FilterPassType filterPassType, int filterOrder, double fcf1, double fcf2) {
        if (filterOrder < 1) {
            throw new IllegalArgumentException("Invalid filterOrder.");
        }
        if (fcf1 <= 0 || fcf1 >= 0.5) {
            throw new IllegalArgumentException("Invalid fcf1.");
        }
        int n = filterOrder;
        double warped = Math.tan(Math.PI * fcf1);
        // Denominator: product over the poles of (1 - z_k z^-1), kept as complex coefficients.
        double[] re = new double[n + 1];
        double[] im = new double[n + 1];
        re[0] = 1;
        for (int k = 0; k < n; k++) {
            double theta = Math.PI * (2 * k + n + 1) / (2.0 * n);
            double sRe = warped * Math.cos(theta);
            double sIm = warped * Math.sin(theta);
            // z = (1 + s) / (1 - s)
            double numRe = 1 + sRe;
            double numIm = sIm;
            double denRe = 1 - sRe;
            double denIm = -sIm;
            double den = denRe * denRe + denIm * denIm;
            double zRe = (numRe * denRe + numIm * denIm) / den;
            double zIm = (numIm * denRe - numRe * denIm) / den;
            for (int j = k + 1; j >= 1; j--) {
                double r = re[j] - (zRe * re[j - 1] - zIm * im[j - 1]);
                double i = im[j] - (zRe * im[j - 1] + zIm * re[j - 1]);
                re[j] = r;
                im[j] = i;
            }
        }
        // Numerator: (1 + z^-1)^n, scaled so that the gain at DC (z = 1) is 1.
        double[] b = new double[n + 1];
        b[0] = 1;
        for (int k = 1; k <= n; k++) {
            b[k] = b[k - 1] * (n - k + 1) / k;
        }
        double sumA = 0;
        double sumB = 0;
        for (int j = 0; j <= n; j++) {
            sumA += re[j];
            sumB += b[j];
        }
        for (int j = 0; j <= n; j++) {
            b[j] *= sumA / sumB;
        }
        IirFilterCoefficients coefficients = new IirFilterCoefficients();
        coefficients.a = re;
        coefficients.b = b;
        return coefficients;
    }
}
