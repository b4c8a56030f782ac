/*
 * Turns 16-bit audio samples into a window of normalized correlation values. audioDataProcessing
 * median-decimates the samples in blocks of multiple, takes a forward moving mean of their
 * absolute values, correlates that envelope and keeps lags startPoint to endPoint - 1 in
 * xcorrArray. getBetterXcorr then rescales that same array in place, by a lag-dependent factor
 * whose strength setControlArg derives. Buffers built in the constructor are reused across calls
 * without locking, and audioDataProcessing must run before getBetterXcorr.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.util.Log;

import com.dalravik.signal.fft.real.RealFft;

import com.sellarel.mcloud.background.abHelper.Decode;

import java.util.Arrays;

public class HrmeasureAudioDataProcessor {
    static String TAG = "MedAudioRecord";

    /**
     * Equals audioFreq / multiple, the rate after decimation.
     */
    public static final int sampleFreq = 4410;
    /**
     * Decimation block size, fixed at 10; the constructor argument only scales buffer sizes.
     */
    private static int multiple = 10;
    public static int audioFreq = 44100;
    /**
     * Result index i holds lag startPoint + i, giving 6450 values for lags 900 to 7349.
     */
    public static int startPoint = 900;
    public static int endPoint = 7350;
    /**
     * Static, and overwritten by every constructor call. All instances see the value of the last
     * one built.
     */
    private static int POOL_SIZE = audioFreq * 2;
    private double[] processingPool;
    private double[] processedPool;
    private double[] preprocessPool;
    private double[] resultPool;
    private double[] audioDouble;
    private double[] audioImage;
    private int len = 16384;
    private RealFft fft;
    public double[] xcorrArray;
    /**
     * Envelope length of the last correlation, used as N in getBetterXcorr.
     */
    private int xcorrNum;
    /**
     * Starts at 0 and stays unchanged when setControlArg gets 0, so an earlier value carries over.
     */
    private double controlArg;

    public int getXcorrNum() {
        return xcorrNum;
    }

    /**
     * Moving-mean window; the last offsetNum decimated values lack a full window and are dropped.
     */
    private static final int offsetNum = 80;

    /**
     * With mutiple = 2: POOL_SIZE 88200, processingPool 8820, processedPool 8740, resultPool 6450
     * and len 16384, so an 8740-value envelope fits in the correlation buffer.
     */
    public HrmeasureAudioDataProcessor(int mutiple) {
        POOL_SIZE = audioFreq * mutiple;
        processingPool = new double[POOL_SIZE / multiple];
        processedPool = new double[POOL_SIZE / multiple - offsetNum];
        preprocessPool = new double[POOL_SIZE];
        resultPool = new double[endPoint - startPoint];
        len = 8192 * mutiple;
        audioDouble = new double[len];
        audioImage = new double[len];
        fft = new RealFft(len);
    }

    @Override
    protected void finalize() throws Throwable {
        processingPool = null;
        processedPool = null;
        preprocessPool = null;
        resultPool = null;
        audioDouble = null;
        super.finalize();
    }

    /**
     * The caller's array is sorted in place block by block; null leaves xcorrArray unchanged.
     */
    public void audioDataProcessing(short[] data) {
        if (data == null) {
            return;
        }
        double[] noiseReducedArray = preliminaryHanding(data);
        xcorrArray = biasedXcorr(noiseReducedArray);
        Log.i(TAG, "xfrequency xcorrArray[0] = " + xcorrArray[0] + "xcorrArray[1]" + xcorrArray[1]);

    }

    /**
     * Scales each value by N / (N - c·k), with N = xcorrNum, k = startPoint + i and c =
     * controlArg. For N = 8740 and c = 1 the first entry gets 8740 / 7840 ≈ 1.115, and c = 0
     * changes nothing. It works in place, so repeating it without new audio compounds the factor.
     */
    public double[] getBetterXcorr(double controlArg) {
        setControlArg(controlArg);
        for (int i = 0; i < xcorrArray.length; i++) {
            xcorrArray[i] = xcorrArray[i] * xcorrNum / (xcorrNum - this.controlArg * (startPoint + i));
        }
        return xcorrArray;
    }

    /**
     * Each block of 10 yields the mean of its 5th and 6th sorted values, and each result then
     * becomes the mean absolute value of itself and the next 79. Only index i is overwritten and
     * the j = 0 term is zero, so the window still reads original values. 88200 samples give 8820
     * decimated and 8740 output values; under 800 samples the output size is negative.
     */
    private double[] preliminaryHanding(short[] data) {
        double[] tempData = new double[data.length / multiple];
        double[] noiseReducedData = new double[data.length / multiple - offsetNum];
        for (int i = 0; i < data.length / multiple; i++) {
            Arrays.sort(data, multiple * i, multiple * (i + 1));
        }
        if (multiple % 2 == 0) {
            int m = multiple / 2 - 1;
            int n = multiple / 2;
            for (int i = 0; i < data.length / multiple; i++) {
                tempData[i] = (data[multiple * i + m] + data[multiple * i + n]) / 2.0;
            }
        } else {
            int p = multiple / 2;
            for (int i = 0; i < data.length / multiple; i++) {
                tempData[i] = data[multiple * i + p];
            }
        }
        for (int i = 0; i < tempData.length - offsetNum; i++) {
            double v = 0.0;
            for (int j = 0; j < offsetNum; j++) {
                v += Math.abs(tempData[i + j]) - Math.abs(tempData[i]);
            }
            tempData[i] = v / offsetNum + Math.abs(tempData[i]);
        }
        System.arraycopy(tempData, 0, noiseReducedData, 0, noiseReducedData.length);
        return noiseReducedData;
    }

    /**
     * Same median decimation, written into processingPool when the length equals POOL_SIZE. It
     * logs data[200], so input needs over 200 samples.
     */
    private double[] unbiasMedian(short[] data) {
        double[] reducedData;
        if (data.length == POOL_SIZE) {
            reducedData = processingPool;
        } else {
            reducedData = new double[data.length / multiple];
        }
        double[] tempData;
        if (data.length == POOL_SIZE) {
            tempData = preprocessPool;
        } else {
            tempData = new double[data.length];
        }
        Log.i(TAG, "audioData multiple =" + multiple);
        Log.i(TAG, "audioData origin: [0]" + data[0] + ", [100]" + data[100] + ", [200]" + data[200]);
        for (int i = 0; i < data.length / multiple; i++) {
            Arrays.sort(data, multiple * i, multiple * (i + 1));
        }
        if (multiple % 2 == 0) {
            int m = multiple / 2 - 1;
            int n = multiple / 2;
            for (int i = 0; i < data.length / multiple; i++) {
                reducedData[i] = (data[multiple * i + m] + data[multiple * i + n]) / 2.0;
            }
        } else {
            int p = multiple / 2;
            for (int i = 0; i < data.length / multiple; i++) {
                reducedData[i] = data[multiple * i + p];
            }
        }
        return reducedData;
    }

    /**
     * Runs the same in-place moving mean on data, copies it out (into processedPool when the
     * length equals POOL_SIZE) and logs min, max and sum.
     */
    private double[] absMean(double[] data) {
        double[] abs;
        if (data.length == POOL_SIZE) {
            abs = processedPool;
        } else {
            abs = new double[data.length];
        }
        double min;
        double max;
        double sum = 0;
        for (int i = 0; i < data.length - offsetNum; i++) {
            double J = 0.0;
            for (int j = 0; j < offsetNum; j++) {
                J += Math.abs(data[i + j]) - Math.abs(data[i]);
            }
            data[i] = J / offsetNum + Math.abs(data[i]);
        }
        System.arraycopy(data, 0, abs, 0, abs.length);
        min = max = abs[0];
        for (int i = 0; i < abs.length; i++) {
            if (abs[i] > max) {
                max = abs[i];
            } else if (abs[i] < min) {
                min = abs[i];
            }
            sum += abs[i];
        }
        Log.i(TAG, "audioData statistic min =" + min + ", max=" + max + ", sum = " + sum);
        return abs;
    }

    /**
     * Zero-fills both buffers, copies at most len envelope values into the real one and passes
     * them to Decode.biasedXcorr. Values are divided by xcorr[0] when it is positive, making it 1;
     * otherwise they stay raw and a message is printed. The len-entry statistics are only logged.
     */
    private double[] biasedXcorr(double[] data) {
        double[] result;
        if (endPoint - startPoint == this.resultPool.length) {
            result = resultPool;
        } else {
            result = new double[endPoint - startPoint];
        }
        double[] xcorr;
        xcorrNum = data.length;
        Arrays.fill(audioDouble, 0);
        Arrays.fill(audioImage, 0);
        for (int i = 0; i < Math.min(data.length, len); i++) {
            audioDouble[i] = data[i];
        }
        xcorr = Decode.biasedXcorr(audioDouble, audioImage, 1);
        if (xcorr[0] > 0) {
            double xcorMax = xcorr[0];
            for (int i = 0; i < xcorr.length; i++) {
                xcorr[i] /= xcorMax;
            }
        } else {
            System.out.println("归一化失败");
        }
        double min, max, sum = 0;
        min = max = xcorr[0];
        for (int i = 0; i < len; i++) {
            if (xcorr[i] > max) {
                max = xcorr[i];
            } else if (xcorr[i] < min) {
                min = xcorr[i];
            }
            sum += xcorr[i];
        }
        Log.i(TAG, "audioData biasedXcorr min =" + min + ", max=" + max + ", sum = " + sum);
        System.arraycopy(xcorr, startPoint, result, 0, result.length);
        return result;
    }

    /**
     * With b = bodyMovement, 0 keeps the old value, up to 60 (negatives too) gives 1, and above 60
     * gives a ratio clamped to [0, 1]. For N = 8740 and b = 100 the numerator is about 1.514e11
     * and the denominator 1.829e11, giving about 0.828.
     */
    private void setControlArg(double bodyMovement) {
        double frequency = xcorrNum;
        if (bodyMovement == 0) {
            return;
        } else if (bodyMovement > 60) {
            controlArg = (0.85 * frequency * bodyMovement * (frequency * bodyMovement - 60 * sampleFreq) + frequency * bodyMovement * (120 * sampleFreq - frequency * bodyMovement)) /
                    (42 * frequency * sampleFreq * bodyMovement + 18 * 0.6 * 10 * 10 * sampleFreq * sampleFreq);
        } else {
            controlArg = 1;
        }
        if (controlArg > 1) {
            controlArg = 1;
        } else if (controlArg < 0) {
            controlArg = 0;
        }
        System.out.println("控制参数： " + controlArg);
    }

    /**
     * Copies at most len / 2 values, forward transforms, replaces each bin with its squared
     * magnitude times 2 / len and zeroes its imaginary slot, then inverse transforms. By the
     * Wiener–Khinchin relation this gives the autocorrelation. Slots 0 and 1 are treated as
     * real-only values. The lag window is copied out before logging, then divided by
     * audioDouble[0] if positive.
     */
    private double[] biasedXcorrJava(double[] data) {
        double[] result;
        if (endPoint - startPoint == this.resultPool.length) {
            result = resultPool;
        } else {
            result = new double[endPoint - startPoint];
        }
        xcorrNum = data.length;
        Arrays.fill(audioDouble, 0);
        for (int i = 0; i < Math.min(data.length, len / 2); i++) {
            audioDouble[i] = data[i];
        }
        System.out.println("frequency(length) 1:" + data.length + ", 2:" + len);
        fft.transform(audioDouble);
        if (len % 2 == 0) {
            for (int i = 1; i < len / 2; i++) {
                audioDouble[i * 2] = Math.pow(audioDouble[i * 2], 2) + Math.pow(audioDouble[i * 2 + 1], 2);
                audioDouble[i * 2] = audioDouble[i * 2] * 2 / len;
                audioDouble[i * 2 + 1] = 0;
            }

            audioDouble[0] = Math.pow(audioDouble[0], 2);
            audioDouble[0] = audioDouble[0] * 2 / len;
            audioDouble[1] = Math.pow(audioDouble[1], 2);
            audioDouble[1] = audioDouble[1] * 2 / len;
        } else {
            for (int i = 1; i < (len - 1) / 2; i++) {
                audioDouble[i * 2] = Math.pow(audioDouble[i * 2], 2) + Math.pow(audioDouble[i * 2 + 1], 2);
                audioDouble[i * 2] = audioDouble[i * 2] * 2 / len;
                audioDouble[i * 2 + 1] = 0;
            }

            audioDouble[0] = Math.pow(audioDouble[0], 2);
            audioDouble[0] = audioDouble[0] * 2 / len;
            audioDouble[1] = Math.pow(audioDouble[1], 2);
            audioDouble[1] = audioDouble[1] * 2 / len;
            audioDouble[len - 1] = Math.pow(audioDouble[len - 1], 2);
            audioDouble[len - 1] = audioDouble[len - 1] * 2 / len;
        }
        System.out.println("frequency(mod) 1:" + audioDouble[0] + ", 2:" + audioDouble[2]);
        fft.transform(audioDouble, false);
        System.arraycopy(audioDouble, startPoint, result, 0, result.length);
        double max, min, sum = 0;
        min = max = audioDouble[0];
        for (int i = 0; i < len; i++) {
            if (audioDouble[i] > max) {
                max = audioDouble[i];
            } else if (audioDouble[i] < min) {
                min = audioDouble[i];
            }
            sum += audioDouble[i];
        }
        Log.i(TAG, "audioData biasedXcorr min =" + min + ", max=" + max + ", sum = " + sum);
        if (audioDouble[0] > 0) {
            double xcorMax = audioDouble[0];
            for (int i = 0; i < result.length; i++) {
                result[i] /= xcorMax;
            }
        }
        return result;
    }

    public int getSampleFreq() {
        return sampleFreq;
    }
}
