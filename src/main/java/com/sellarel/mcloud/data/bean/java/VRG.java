package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.util.ByteCodec;

/**
 * The latest value block of an ECG recorder (command 54): time code (4, big-endian) at 0, the
 * count of felt-symptom marks (4) at 4, the heart rate (2, big-endian) at 8, the event found
 * (1) at 10, flags (1) at 11 with the electrode-off bit 0, the battery power (1) at 12, then every
 * third wave sample as 16-bit little-endian values from 13. The single-lead monitor builds the
 * same frame from its own analysis and sets quality, event, electrodeDrop and power itself.
 */
public class VRG {

	public int timeStamp;

	public int feelCount;

	public short heartRate;

	public int event;

	public boolean electrodeDrop;

	public int power;

	/** The recorder flags its battery low (flags bit 1). */
	public boolean powerLow;

	/** The wave samples as a slice at the block's time stamp. */
	public EcgSlice slice = new EcgSlice();

	public int quality;

	public short[] wave;

	public VRG(byte[] data, int pos, int length) {
		int end = Math.min(length, data == null ? 0 : data.length);
		if (end - pos < 13) {
			wave = new short[0];
			return;
		}
		timeStamp = ByteCodec.readInt(data, pos);
		feelCount = ByteCodec.readInt(data, pos + 4);
		heartRate = ByteCodec.readShortBigEndian(data, pos + 8);
		event = data[pos + 10] & 0xff;
		electrodeDrop = (data[pos + 11] & 0x01) != 0;
		powerLow = (data[pos + 11] & 0x02) != 0;
		power = data[pos + 12] & 0xff;
		wave = new short[(end - pos - 13) / 2];
		for (int i = 0; i < wave.length; i++) {
			wave[i] = ByteCodec.readShortLittleEndian(data, pos + 13 + 2 * i);
		}
		slice.timeStamp = timeStamp;
		slice.ecgChanel = wave;
	}

	@Override
	public String toString() {
		return "timestamp " + timeStamp + " heart rate " + heartRate + " event " + event + " drop "
				+ electrodeDrop + " power " + power + " samples " + wave.length;
	}
}
