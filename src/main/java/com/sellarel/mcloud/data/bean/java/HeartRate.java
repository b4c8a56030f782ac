package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.background.util.IOUtils;

/**
 * One heart-rate value of an ECG recorder: its device time stamp (seconds since 2000), the step
 * the recorder averages over (1 s detail or 60 s abstract) and the rate (/min). On the wire an
 * entry is six bytes: time stamp (4, big-endian), step, rate.
 */
public class HeartRate {

	public static final int SIZE = 6;

	public int timeStamp;

	public int step;

	public int heartRate;

	public HeartRate() {
	}

	public static HeartRate read(byte[] data, int pos) {
		if (data == null || data.length - pos < SIZE) {
			return null;
		}
		HeartRate hr = new HeartRate();
		hr.timeStamp = IOUtils.byteArrayToInt(data, pos);
		hr.step = data[pos + 4] & 0xff;
		hr.heartRate = data[pos + 5] & 0xff;
		return hr;
	}

	/** The entries of data[pos..length); null when there is none. */
	public static HeartRate[] readArray(byte[] data, int pos, int length) {
		int end = Math.min(length, data == null ? 0 : data.length);
		int n = (end - pos) / SIZE;
		if (n <= 0) {
			return null;
		}
		HeartRate[] list = new HeartRate[n];
		for (int i = 0; i < n; i++) {
			list[i] = read(data, pos + i * SIZE);
		}
		return list;
	}

	@Override
	public String toString() {
		return "timestamp " + timeStamp + " step " + step + " rate " + heartRate;
	}
}
