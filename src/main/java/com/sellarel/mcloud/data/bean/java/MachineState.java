package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.util.ByteCodec;

/**
 * The state of an ECG recorder (command 55): the start of the current record as a date code (4)
 * at 0, the time code of the latest data (4) at 4, the time code up to which the data is filtered
 * (4) at 8, the current record id (2, big-endian) at 12 and the battery power (1) at 14.
 */
public class MachineState {

	public static final int SIZE = 15;

	public int startTime;

	public int timeStamp;

	public int filterTimeStamp;

	public int currentRecord;

	public int power;

	/** The state at pos; null when data is too short. */
	public static MachineState read(byte[] data, int pos) {
		if (data == null || data.length - pos < SIZE) {
			return null;
		}
		MachineState s = new MachineState();
		s.startTime = ByteCodec.readInt(data, pos);
		s.timeStamp = ByteCodec.readInt(data, pos + 4);
		s.filterTimeStamp = ByteCodec.readInt(data, pos + 8);
		s.currentRecord = ByteCodec.readShortBigEndian(data, pos + 12) & 0xffff;
		s.power = data[pos + 14] & 0xff;
		return s;
	}

	@Override
	public String toString() {
		return "start " + startTime + " timestamp " + timeStamp + " filtered " + filterTimeStamp
				+ " record " + currentRecord + " power " + power;
	}
}
