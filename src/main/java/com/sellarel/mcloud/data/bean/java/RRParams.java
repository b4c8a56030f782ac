package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.util.ByteCodec;

/**
 * The RR-interval analysis of an ECG record (command 59): the QRS count (4, big-endian), then
 * 16-bit big-endian values: ventricular rate (/min), mean, longest and shortest RR interval (ms),
 * the max/min ratio, the standard deviation (ms) and the coefficient of variation, the last three
 * in hundredths.
 */
public class RRParams {

	public static final int SIZE = 18;

	public int QRSTimes;

	public float ventricularRate;

	public float RRIntervalAvg;

	public float RRIntervalMax;

	public float RRIntervalMin;

	public float maxMinIndex;

	public float standDev;

	public float variationCoeff;

	/** The analysis in data[pos..length); null when it is too short. */
	public static RRParams read(byte[] data, int pos, int length) {
		int end = Math.min(length, data == null ? 0 : data.length);
		if (end - pos < SIZE) {
			return null;
		}
		RRParams p = new RRParams();
		p.QRSTimes = ByteCodec.readInt(data, pos);
		p.ventricularRate = value(data, pos + 4);
		p.RRIntervalAvg = value(data, pos + 6);
		p.RRIntervalMax = value(data, pos + 8);
		p.RRIntervalMin = value(data, pos + 10);
		p.maxMinIndex = value(data, pos + 12) / 100f;
		p.standDev = value(data, pos + 14) / 100f;
		p.variationCoeff = value(data, pos + 16) / 100f;
		return p;
	}

	private static int value(byte[] data, int pos) {
		return ByteCodec.readShortBigEndian(data, pos) & 0xffff;
	}
}
