/*
 * Scores how usable an audio buffer is by combining a coefficient-of-variation score and a
 * correlation score, both computed by Decode. The buffer is reduced to block medians, scaled by
 * 1/32767, and smoothed into a moving mean of absolute values. The pools are reused, so each call
 * overwrites the previous data. Quiet buffers with low scores are scaled down further.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;

import java.util.Arrays;

public class HrmeasureQuality {
	private static final String TAG = "FHR_QUALITY";
	public static final int SAMPLE_FREQUNCE = 4410;
	private static final int SAMPLE_BOX = 10;
	private static final int SMOOTH_WIN = 80;
	/**
	 * processingPool holds one value per 10-sample block. processedPool is shorter by the
	 * 80-sample window.
	 */
	private static int POOL_SIZE = 8820;
	private double[] processingPool = new double[POOL_SIZE];
	private double[] processedPool = new double[POOL_SIZE - SMOOTH_WIN];
	private static int FFT_LEN = 8192;
	private double[] audioDouble = new double[FFT_LEN];
	private double[] audioImg = new double[FFT_LEN];

	public HrmeasureQuality(int freq) {
	}

	public double getQuality(short[] input) {
		double quality = 0.0f;
		double quf = 0;
		double qua = 0;
		// The input length must equal 2*audioFreq, and desample sorts the caller's array in place.
		double[] absmeanpool = desample(input);// 降低信号采样
		normalize1(absmeanpool);// 归一化数据到[-1,1]

		double[] pool = absMean(absmeanpool);// 封装数字为平均值
		qua = this.qualifyCvs(absmeanpool);
		quf = this.qualifyXcorr(pool);

		if (quf > 0)
			quality = (0.4 * qua / 0.18 + 0.60 * quf / 1.6);
		quality = postQuality(input, quality);
		Log.i("HR_QUALITY", "xcor quality = " + quf + ", cv quality = " + qua + ", quality =" + quality);
		return quality;
	}

	/**
	 * Scores above 0.3 pass unchanged; lower ones are scaled by loudness. For example, 0.2 with a
	 * mean of 900 becomes 0.1.
	 */
	private double postQuality(short[] input, double quality) {
		if (quality > 0.3)
			return quality;
		int meanValue = getAbsMean(input);
		double ratio = getRadio(meanValue);
		quality = quality * ratio;
		return quality;
	}

	private int getAbsMean(short[] input) {
		// Summing in a long avoids int overflow; the division truncates.
		long sum = 0;
		for (short s : input)
			sum += Math.abs(s);

		return (int) (sum / input.length);
	}

	private double[] desample(short[] inputdata) {
		if (inputdata.length != 2 * HrmeasureAudioDataProcessor.audioFreq)
			return null;

		double[] result = processingPool;
		for (int i = 0; i < inputdata.length / 10; i++) {
			Arrays.sort(inputdata, 10 * i, 10 * (i + 1));
		}

		for (int i = 0; i < inputdata.length / SAMPLE_BOX; i++) {
			// The mean of the 5th and 6th sorted values is the median of each 10-sample block.
			result[i] = 0.5 * (inputdata[4 + 10 * i] + inputdata[5 + 10 * i]);
		}
		return result;
	}

	private void normalize1(double[] bufferData) {
		for (int i = 0; i < bufferData.length; i++)
			bufferData[i] = bufferData[i] / 32767;

		double max = bufferData[0], min = bufferData[0];
		double sum = 0;
		for (int i = 0; i < bufferData.length; i++) {
			if (bufferData[i] > max)
				max = bufferData[i];
			else if (bufferData[i] < min)
				min = bufferData[i];
			sum += bufferData[i];
		}
		Log.i(TAG, "audioData normalized data: [0]" + bufferData[0] + ", [100]" + bufferData[100] + ", [200]" + bufferData[200] + ", [end]" + bufferData[8739]);
		Log.i(TAG, "audioData normalized min =" + min + ", max=" + max + ", sum = " + sum);
	}

	/**
	 * Centers the data on its mean and divides by half the range, so [0, 2] becomes [-1, 1].
	 */
	private void normalize(double[] bufferData) {
		double max = bufferData[0], min = bufferData[0];
		double sum = 0;
		for (int i = 0; i < bufferData.length; i++) {
			if (bufferData[i] > max)
				max = bufferData[i];
			else if (bufferData[i] < min)
				min = bufferData[i];
			sum += bufferData[i];
		}

		double mean = sum / bufferData.length;
		for (int i = 0; i < bufferData.length; i++) {
			bufferData[i] = (bufferData[i] - mean) * 2 / (max - min);
		}
	}

	private double[] absMean(double[] inputdata) {
		if (inputdata.length != POOL_SIZE)
			return null;

		double[] result = processedPool;
		// Entry i is the mean of |x| over indices i to i+79, which gives 8740 values.
		for (int i = 0; i < inputdata.length - SMOOTH_WIN; i++) {
			double sum = 0;
			for (int j = 0; j < SMOOTH_WIN; j++)
				sum += Math.abs(inputdata[i + j]);
			result[i] = (sum / SMOOTH_WIN);
		}

		double max = result[0], min = result[0];
		double sum = 0;
		for (int i = 0; i < FFT_LEN; i++) {
			if (result[i] > max)
				max = result[i];
			else if (result[i] < min)
				min = result[i];
			sum += result[i];
		}
		Log.i(TAG, "audioData normalized median: [0]" + result[0] + ", [100]" + result[100] + ", [200]" + result[200] + ", [end]" + result[8739]);
		Log.i(TAG, "audioData statistic min =" + min + ", max=" + max + ", sum = " + sum);
		return result;
	}

	/**
	 * Copies the first 8192 smoothed values as the real part with a zero imaginary part, then lets
	 * Decode produce and score the correlation.
	 */
	private double qualifyXcorr(double[] inputdata) {
		for (int i = 0; i < FFT_LEN; i++)
			audioDouble[i] = inputdata[i];
		Arrays.fill(audioImg, 0.0f);
		double[] xcorr = Decode.biasedXcorr(audioDouble, audioImg, 0);
		double max = xcorr[0], min = xcorr[0];
		for (int i = 0; i < xcorr.length; i++) {
			if (xcorr[i] > max)
				max = xcorr[i];
			else if (xcorr[i] < min)
				min = xcorr[i];
			double value = xcorr[i];

		}
		return Decode.qualifyXcorr(xcorr);
	}

	private double qualifyCvs(double[] inputdata) {
		return Decode.qualifyCvs(inputdata);
	}

	private double getRadio(int absMeanValue) {
		// The mean absolute sample sets the factor: below 655 it is 0.25, below 1310 it is 0.5,
		// and otherwise 1.
		if (absMeanValue < 655)
			return 0.25;
		else if (absMeanValue < 1310)
			return 0.5;

		return 1.0;
	}

}
