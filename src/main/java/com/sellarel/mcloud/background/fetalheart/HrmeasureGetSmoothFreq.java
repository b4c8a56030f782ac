/*
 * Turns each audio buffer into a smoothed heart rate in beats per minute. getFreq runs the buffer
 * through one shared audio processor, takes the lag of the largest correlation value as the rate,
 * then passes that rate through smoothFrequceModify2, which decides whether to report it or hold
 * the last accepted rate. The smoothing fields carry state from one call to the next and are reset
 * by initSmoothParam. lastXcorrFreq feeds each raw rate back into the next correlation request. A
 * crest-based estimator, an unbiased rescaling and two other smoothing rules sit beside this main
 * path.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 为了获得比较平滑的心跳曲线，去掉抖动
 */
public class HrmeasureGetSmoothFreq {
	private static String TAG = "MedAudioRecord";
	/**
	 * Rates from 110 to 160 inclusive count as normal in the smoothing rules; anything else must
	 * pass extra checks before it is reported.
	 */
	public static final double minNormalFreq = 110;
	public static final double maxNormalFreq = 160;
	/**
	 * Rates below this count as near zero in smoothFrequceModify and smoothFrequceModify2.
	 */
	public static final int ZERO = 40;
	/**
	 * Sets the size of crestAllNum, so getXcorrFreq0 stops after this many crests.
	 */
	private byte maxCrestNum = 10; // 峰值数量
	private boolean isbiased = true;
	/**
	 * findCrest accepts a rise only if its top is above this value.
	 */
	private double threadhold = 0.3;
	/**
	 * The number of rising steps, and then of falling steps, that findCrest needs before it
	 * accepts a crest.
	 */
	private int lengthcrest = 80;
	private HrmeasureAudioDataProcessor hrmeasureAudioDataProcessor;
	private int sampleFreq;
	/**
	 * Correlation arrays start at this lag, so an array index plus leftBoundary gives the lag in
	 * samples.
	 */
	private int leftBoundary;
	private int rightBoundary;
	/**
	 * The previous raw rate, passed to getBetterXcorr; it starts at 100 and is set back to 100
	 * whenever the smoothed output is 0.
	 */
	private double lastXcorrFreq;

	private static HrmeasureGetSmoothFreq hrmeasureGetSmoothFreq;

	/**
	 * Builds the single instance lazily; only creation is synchronized, so the processor and the
	 * smoothing state are shared by every caller.
	 */
	public static synchronized HrmeasureGetSmoothFreq getInstance() {
		if (hrmeasureGetSmoothFreq == null)
			hrmeasureGetSmoothFreq = new HrmeasureGetSmoothFreq();
		return hrmeasureGetSmoothFreq;
	}

	private HrmeasureGetSmoothFreq() {
		hrmeasureAudioDataProcessor = new HrmeasureAudioDataProcessor(4);
		sampleFreq = hrmeasureAudioDataProcessor.getSampleFreq();
		leftBoundary = HrmeasureAudioDataProcessor.startPoint;
		rightBoundary = HrmeasureAudioDataProcessor.endPoint;
		lastXcorrFreq = 100;
		initSmoothParam();
	}

	@Override
	protected void finalize() throws Throwable {
		hrmeasureAudioDataProcessor = null;
		super.finalize();
	}

	/**
	 * The processor must take the buffer before getBetterXcorr is asked for the correlation. The
	 * smoothed result is rounded to one decimal, so 142.36 becomes 142.4.
	 */
	public double getFreq(short audioBuffer[]) {
		hrmeasureAudioDataProcessor.audioDataProcessing(audioBuffer);
		double xfreq;

		double betterXcorr[] = hrmeasureAudioDataProcessor.getBetterXcorr(lastXcorrFreq);
		xfreq = getXcorrFreq(betterXcorr);
		// The raw rate, not the smoothed one, is fed back; a raw 0 stays here unless the smoothed
		// output is also 0.
		lastXcorrFreq = xfreq;
		double freq = smoothFrequceModify2(xfreq);
		Log.i(TAG, "smoothed freq:" + freq);
		if (freq != 0) {
			// An English-locale format with pattern "0.0" always writes '.' as the decimal point,
			// so Double.valueOf can parse the text back.
			DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.ENGLISH);
			df.applyPattern("0.0");
			freq = Double.valueOf(df.format(freq));
		} else
			lastXcorrFreq = 100;

		return freq;
	}

	/**
	 * Peak listing from the last getXcorrFreq call; each call overwrites it.
	 */
	public static String freqMaxLog = "";

	/**
	 * Keeps the first index of the strict maximum, so equal later values do not move it. The rate
	 * is 60*sampleFreq/lag; for example, a 4000 Hz rate and a lag of 1600 give 150.
	 */
	private double getXcorrFreq(double[] backcorr) {
		int len = backcorr.length;
		double max = 0;
		int pos = 0;
		for (int i = 0; i < len; i++) {
			if (max < backcorr[i]) {
				max = backcorr[i];
				pos = i;
			}
		}
		pos = pos + leftBoundary;
		double xfreq = 60.0 * sampleFreq / pos;
		Log.i(TAG, "output xfrequency: pos:" + pos + ", maxAmplitude:" + max);
		logMaxXcorr(backcorr);

		// Returns 0 when the top correlation is below 0.5 or the lag is under 1100 samples. This
		// also covers an array with no positive value, since max then stays 0.
		if (max < 0.5 || pos < 1100)
			return 0;
		else
			return xfreq;
	}

	/**
	 * 记录相关函数中的各个峰值，以及最大两个峰值之差
	 * 
	 * @param backcorr
	 */
	private void logMaxXcorr(double[] backcorr) {
		StringBuilder sb = new StringBuilder();
		int len = backcorr.length;
		java.util.List<Double> listValues = new ArrayList<Double>(100);
		int rising = 0;
		for (int i = 1; i < len - 1; i++) {
			if (backcorr[i] < 0.3) {
				continue;
			}
			if (backcorr[i] > backcorr[i - 1]) {
				rising++;
			} else {
				if (rising > 6) {
					listValues.add(backcorr[i - 1]);
					sb.append("\n<pos [").append((leftBoundary + i)).append("] = ");
					sb.append(String.format("%.4f> ", backcorr[i - 1]));
				}
				rising = 0;
			}
		}

		Collections.sort(listValues, new Comparator<Double>() {
			@Override
			public int compare(Double lhs, Double rhs) {
				// Sorts in descending order; values that differ by less than one millionth compare
				// as equal because of the int cast.
				return (int) (1000000 * (rhs - lhs));
			}
		});

		if (listValues.size() > 1) {
			sb.append(String.format("\nmax = %.4f, diff= %.4f", listValues.get(0),
					listValues.get(0) - listValues.get(1)));
		}
		freqMaxLog = sb.toString();
		Log.i(TAG, freqMaxLog);
	}

	/**
	 * 评估相关函数第一峰值的大小
	 * 
	 * @param backcorr
	 */
	public double getXcorrConfidence(double[] backcorr) {
		backcorr = smooth(backcorr);
		double max = backcorr[0];
		double min = backcorr[0];
		double sum = 0;
		int numb = 4410 - HrmeasureAudioDataProcessor.startPoint;
		for (int i = 0; i < numb; ++i) {

			if (backcorr[i] > max)
				max = backcorr[i];
			else if (backcorr[i] < min)
				min = backcorr[i];
			sum += backcorr[i];
		}
		return 1.0 * (max - min) / (sum / numb);
	}

	/**
	 * Walks from the end toward the start, so each window [i-80, i) still holds unsmoothed values
	 * when it is averaged. The first 80 entries use the mean from index 0; for example, index 2
	 * becomes the mean of indices 0 to 2.
	 */
	private double[] smooth(double[] backcorr) {
		int len = backcorr.length;
		for (int i = len; i > 0; i--) {
			if (i > 80) {
				backcorr[i - 1] = mean(backcorr, i - 80, i);
			} else {
				backcorr[i - 1] = mean(backcorr, 0, i);
			}
		}
		return backcorr;
	}

	/**
	 * Averages the half-open range [i, i2); equal bounds return that single element instead of
	 * dividing by zero.
	 */
	private double mean(double[] backcorr, int i, int i2) {
		if (i == i2)
			return backcorr[i];
		double sum = 0.0;
		int len = i2 - i;
		for (; i < i2; i++) {
			sum += backcorr[i];
		}
		return sum / len;
	}

	/**
	 * changeFreq is |freq - lastFreq|, and freqChangeRange is 10% of lastFreq. freqLength counts
	 * readings held or followed without being accepted outright.
	 */
	public double changeFreq;
	public double freqChangeRange;
	public int freqLength;

	/**
	 * Reads the processor's xcorrArray directly and rescales it. It does not change the smoothing
	 * state or lastXcorrFreq.
	 */
	private double getUnbasisFreq(short audioBuffer[]) {
		isbiased = false;
		lengthcrest = 80;
		hrmeasureAudioDataProcessor.audioDataProcessing(audioBuffer);
		double xfreq;
		double unbasisxorr[] = hrmeasureAudioDataProcessor.xcorrArray;
		unbasisxorr = this.getUnbiaseXorr(unbasisxorr);
		xfreq = getXcorrFreq(unbasisxorr);
		Log.d(TAG, "经过无偏后的频率" + xfreq);
		return xfreq;
	}

	/**
	 * Collects up to maxCrestNum crests, each search starting at the previous crest, and stops
	 * when findCrest returns 0. It then converts the highest crest, keeping the earliest on ties,
	 * into a rate with the same 60*sampleFreq/lag formula.
	 */
	private double getXcorrFreq0(double[] backcorr) {
		int[] crestAllNum = new int[maxCrestNum];
		int lastpos = 0;
		int pos = 0;
		int crestnum = 0;
		int length = rightBoundary - leftBoundary;
		System.out.println("是否是有偏估计" + isbiased);
		while (true) {
			pos = findCrest(backcorr, lastpos, length);
			if (pos != 0) {
				System.out.println("打印找着所以的峰点:位置：" + pos + "值" + backcorr[pos]);
				crestAllNum[crestnum] = pos;
				crestnum++;
				lastpos = pos;
				if (crestnum >= maxCrestNum) {
					break;
				}

			} else {
				break;
			}
		}
		if (crestnum != 0) {
			pos = crestAllNum[0];
			double max = backcorr[crestAllNum[0]];
			int lastState = 0;
			for (int i = 1; i < crestnum; i++) {
				if (max < backcorr[crestAllNum[i]]) {
					max = backcorr[crestAllNum[i]];
					pos = crestAllNum[i];
					lastState = i;
				}
			}
			// 这里固定按有偏估计计算
			isbiased = true;
			double xfreq;
			if (isbiased) {
				pos = pos + leftBoundary;
				xfreq = 60.0 * sampleFreq / (pos);
			} else {// 特殊无偏处理办法
				System.out.println("最高峰：" + max);
				int state = 0;
				int temp = 0;
				int tempPos = 0;
				while (state == 0) {
					while (Math.abs(max - backcorr[crestAllNum[temp]]) > 0.8 * max & temp < lastState)
						temp++;
					tempPos = crestAllNum[temp];
					int times = (pos - tempPos) / (tempPos + leftBoundary);
					int distance = Math.abs(tempPos + times * (tempPos + leftBoundary) - pos);
					if (distance < 30) {
						state = 1;
					} else if (temp < lastState) {
						temp++;
					} else {
						state = -1;
					}
				}
				if (state == 1) {
					pos = tempPos + leftBoundary;
				} else {
					pos = pos + leftBoundary;
				}
				xfreq = 60.0 * sampleFreq / (pos);
			}
			System.out.println("最后的峰点：" + (pos - leftBoundary) + "实际位置：" + pos + "估计心跳频率：" + xfreq);
			return xfreq;
		}
		return 0.0;
	}

	/**
	 * Multiplies entry i by N/(N - i - leftBoundary), where N is getXcorrNum. This undoes the
	 * shrinking of a biased estimate at larger lags; for example, N=8000, leftBoundary=1000 and
	 * i=0 give a factor of about 1.143. It returns a new array.
	 */
	private double[] getUnbiaseXorr(double[] xcorrArray) {
		double[] outputxcorr = new double[xcorrArray.length];
		int xcorrNum = hrmeasureAudioDataProcessor.getXcorrNum();
		for (int i = 0; i < outputxcorr.length; i++) {
			outputxcorr[i] = xcorrArray[i] * xcorrNum / (xcorrNum - i - leftBoundary);
		}
		System.out.println("无偏估计" + Arrays.toString(outputxcorr));
		return outputxcorr;
	}

	/**
	 * lastFreq is the previous raw input, normalFreq the last accepted rate, and finalFreq the
	 * last output. zeroFreqLength counts consecutive near-zero readings.
	 */
	public double lastFreq;
	public int zeroFreqLength;
	public double normalFreq;
	public double finalFreq;

	/**
	 * Called by the constructor; call it again to restart the smoothing, because every rule reads
	 * these values.
	 */
	public void initSmoothParam() {
		freqChangeRange = 0;
		freqLength = 0;

		normalFreq = 0;
		finalFreq = 0;
		lastFreq = 0;
		changeFreq = 0;
		zeroFreqLength = 0;
	}

	/**
	 * 经过调整之后的平滑返回数据
	 */
	public double smoothFrequceModify(double freq) {
		if (freq >= minNormalFreq && freq <= maxNormalFreq) {
			normalFreq = freq;
			lastFreq = freq;
			finalFreq = freq;
			freqLength = 0;
			zeroFreqLength = 0;
		} else {
			changeFreq = Math.abs(freq - lastFreq);
			freqChangeRange = 0.10 * lastFreq;
			if (changeFreq > freqChangeRange) {
				finalFreq = normalFreq;
				freqLength = 0;
			} else {
				freqLength++;
				if (freqLength <= 1) {
					finalFreq = normalFreq;
				} else {
					if (freq < ZERO) {
						finalFreq = 0;
					} else {
						finalFreq = freq;
						normalFreq = freq;
					}
				}
			}
			lastFreq = freq;
			zeroFreqLength = 0;
		}
		System.out.print("fetal heart= " + freq + "\t=>" + finalFreq + "\n");
		return finalFreq;
	}

	/**
	 * 加强的平滑规则：根据与上一个心跳的变化幅度以及当前心跳所处的范围，决定是否采用新的心跳。
	 */
	public double smoothFrequceModify2(double freq) {

		// Right after initSmoothParam, lastFreq is 0, so the range is 0 and changeLimited and
		// freqClosed are both false.
		changeFreq = Math.abs(freq - lastFreq);
		freqChangeRange = 0.10 * lastFreq;
		boolean changeLimited = (changeFreq < freqChangeRange);
		boolean freqClosed = (Math.abs(freq - normalFreq) < (0.1 * lastFreq));
		// A reading is usable if it moved less than 10% of lastFreq, lies within that margin of
		// normalFreq, or follows more than one held reading. After a reset, a first 140 outputs
		// normalFreq 0, and a next 141 is accepted.
		boolean useFreq = (changeLimited || freqClosed || (freqLength > 1));
		if (freq >= minNormalFreq && freq <= maxNormalFreq) {// 心跳频率在正常范围
			if (useFreq) {
				normalFreq = freq;
				lastFreq = freq;
				finalFreq = freq;
				freqLength = 0;
				zeroFreqLength = 0;
			} else {
				// A normal-range reading that fails the checks does not reset zeroFreqLength.
				finalFreq = normalFreq;
				freqLength++;
			}
			lastFreq = freq;
		} else if (freq < ZERO) {// 心跳频率在0值附近
			zeroFreqLength++;
			// The first near-zero reading still outputs normalFreq; from the second on, the output
			// is 0.
			if (zeroFreqLength <= 1) {
				finalFreq = normalFreq;
				freqLength++;
			} else {
				finalFreq = 0;
			}
			lastFreq = freq;
		} else {// 心跳频率在可疑范围
			if (lastFreq < ZERO) {// 上一个心跳为0值附近
				if (useFreq) {// 较为平滑，使用心跳
					lastFreq = freq;
					finalFreq = freq;
					normalFreq = freq;
					freqLength = 0;
				} else {
					finalFreq = normalFreq;
					freqLength++;
				}
			} else if (lastFreq >= minNormalFreq && lastFreq <= maxNormalFreq) {// 上一个心跳为正常心跳
				// For example, with lastFreq 140 and freq 170, the change is 30, which is not
				// under 14, so 140 is held. A next reading of 172 is within 17 of 170 and is
				// accepted.
				if (changeLimited) {// 保证平滑
					lastFreq = freq;
					finalFreq = freq;
					normalFreq = freq;
					freqLength = 0;
				} else {
					finalFreq = normalFreq;
					freqLength++;
				}
			} else {// 上一个心跳为可疑心跳
				if (changeLimited) {// 较为平滑
					lastFreq = freq;
					finalFreq = freq;
					normalFreq = freq;
					freqLength = 0;
				} else {
					if (freqLength <= 1) {
						finalFreq = normalFreq;
						freqLength++;
					} else {
						finalFreq = freq;
					}
					lastFreq = freq;
					zeroFreqLength = 0;
				}
			}
			lastFreq = freq;
			zeroFreqLength = 0;
		}
		System.out.println("fetal heart postprocess: freq=" + freq + "=>" + finalFreq + ", freqLeng="
				+ freqLength);
		return finalFreq;
	}

	/**
	 * 平滑计算出的数据
	 */
	public double smoothFrequence(double freq) {
		if (freq >= minNormalFreq && freq <= maxNormalFreq) {
			normalFreq = freq;
			lastFreq = freq;
			finalFreq = freq;
			freqLength = 0;
			zeroFreqLength = 0;
		} else if (freq == 0) {
			zeroFreqLength++;
			if (zeroFreqLength <= 2) {
				finalFreq = normalFreq;
			} else {
				finalFreq = freq;
			}
			lastFreq = freq;
			freqLength = 0;
		} else {
			changeFreq = Math.abs(freq - lastFreq);
			freqChangeRange = 0.10 * lastFreq;
			if (changeFreq > freqChangeRange) {
				finalFreq = normalFreq;
				freqLength = 0;
			} else {
				freqLength++;
				if (freqLength <= 2) {
					finalFreq = normalFreq;
				} else {
					finalFreq = freq;
					normalFreq = freq;
				}
			}
			lastFreq = freq;
			zeroFreqLength = 0;
		}
		System.out.print("fetal heart= " + freq + "\t=>" + finalFreq + "\n");
		return finalFreq;
	}

	/**
	 * Scans forward from lastpos+1 for a rise of more than lengthcrest steps topping above
	 * threadhold, then needs more than lengthcrest falling steps. It returns the index of the top,
	 * or 0 once the scan passes length-10; the top is always at least 1, so 0 only means nothing
	 * was found.
	 */
	private int findCrest(double[] backcorr, int lastpos, int length) {
		boolean state = false;
		boolean findUp = false;
		int pos = lastpos;
		int crestPos = 0;
		int crestnum = 0;
		int descendingnum = 0;
		double crestHigh = 0;
		while (!state) {
			if (!findUp) {
				pos++;
				if (pos <= (length - 10)) {
					// 寻找上升沿
					while (backcorr[pos] < backcorr[pos + 1]) {
						crestHigh = backcorr[pos + 1];
						crestnum++;
						pos++;
						crestPos = pos;
						if (pos > (length - 10))
							break;
					}
					// A rise that is too short or too low is dropped, and scanning resumes where
					// it ended.
					if (crestPos != 0) {
						if ((crestHigh > threadhold) & (crestnum > lengthcrest)) {
							findUp = true;
						} else {
							findUp = false;
							crestHigh = 0;
							crestPos = 0;
							crestnum = 0;
						}
					}
				} else {
					crestPos = 0;
					break;
				}
			} else {
				pos++;
				if (pos <= (length - 10)) {
					// 寻找下降沿
					while (backcorr[pos] > backcorr[pos + 1]) {
						descendingnum++;
						pos++;
						if ((descendingnum > lengthcrest) || (pos > (length - 10)))
							break;
					}
					if (descendingnum > lengthcrest) {
						state = true;
					} else {
						// A fall that is too short discards the crest and restarts the rise search
						// from where the fall stopped.
						state = false;
						findUp = false;
						crestPos = 0;
						crestnum = 0;
						descendingnum = 0;
					}
				} else {
					break;
				}
			}
		}
		return crestPos;
	}
}
