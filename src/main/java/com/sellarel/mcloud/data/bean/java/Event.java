package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.background.util.IOUtils;

/**
 * One ECG event found by a recorder: its device time stamp (seconds since 2000), its type, how
 * long it lasted (s) and whether the wearer marked feeling it. On the wire an event is eight
 * bytes: time stamp (4, big-endian), type (2, big-endian), duration, feel.
 */
public class Event {

	public static final int SIZE = 8;

	public int timeStamp;

	public int type;

	public int duration;

	public int feel;

	public Event() {
	}

	public Event(int timeStamp, int type, int duration) {
		this.timeStamp = timeStamp;
		this.type = type;
		this.duration = duration;
	}

	/** The events of data[pos..length); null when there is none. */
	public static Event[] readArray(byte[] data, int pos, int length) {
		int end = Math.min(length, data == null ? 0 : data.length);
		int n = (end - pos) / SIZE;
		if (n <= 0) {
			return null;
		}
		Event[] list = new Event[n];
		for (int i = 0; i < n; i++) {
			int p = pos + i * SIZE;
			Event e = new Event();
			e.timeStamp = IOUtils.byteArrayToInt(data, p);
			e.type = IOUtils.byteArrayToShort(data, p + 4) & 0xffff;
			e.duration = data[p + 6] & 0xff;
			e.feel = data[p + 7] & 0xff;
			list[i] = e;
		}
		return list;
	}

	/** Whether the wearer marked feeling it. */
	public boolean hasFeel() {
		return feel != 0;
	}

	@Override
	public String toString() {
		return "timestamp " + timeStamp + " type " + type + " duration " + duration + " feel " + feel;
	}
}
