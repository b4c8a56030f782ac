package com.sellarel.mcloud.data.bean.java;

import android.util.SparseArray;

import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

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

	/** The events of a recorder's event-list reply: a 2-byte start time, then the events; never null. */
	public static Event[] readBTArray(byte[] data, int pos, int length) {
		Event[] events = readArray(data, pos + 2, length);
		return events == null ? new Event[0] : events;
	}

	/** Whether the wearer marked feeling it. */
	public boolean hasFeel() {
		return feel != 0;
	}

	@Override
	public String toString() {
		return "timestamp " + timeStamp + " type " + type + " duration " + duration + " feel " + feel;
	}

	/** What the wearer felt, by feel code 1..6. */
	public static final String[] FEEL_DISCRIPTION = { "胸闷", "胸痛", "心悸", "头晕", "头痛", "其他感受" };

	/** The type bits a recorder reports, in ascending (signed) order. */
	private static final int[] TYPE_BITS = { 0x80000000, 1, 2, 0x20, 0x80000, 0x200000, 0x400000, 0x800000,
			0x2000000, 0x4000000, 0x10000000, 0x20000000, 0x40000000 };

	/** The serious arrhythmias: arrest, ventricular tachycardia, tachy-/bradycardia, R-on-T. */
	private static final int WARNING_TYPES = 2 | 0x80000 | 0x2000000 | 0x4000000 | 0x20000000;

	public static boolean isWarning(int type) {
		return (type & WARNING_TYPES) != 0;
	}

	public static List<Integer> getTypeList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int bit : TYPE_BITS) {
			list.add(bit);
		}
		return list;
	}

	/** The type bits set in type. */
	public static ArrayList<Integer> getTypeOccurList(int type) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int bit : TYPE_BITS) {
			if ((type & bit) != 0) {
				list.add(bit);
			}
		}
		return list;
	}

	/** The events in key order, in the wire form readArray reads. */
	public static byte[] writeSparseArray(SparseArray<Event> events) {
		byte[] out = new byte[events.size() * SIZE];
		for (int i = 0; i < events.size(); i++) {
			Event e = events.valueAt(i);
			int p = i * SIZE;
			System.arraycopy(IOUtils.intToByteArray(e.timeStamp), 0, out, p, 4);
			out[p + 4] = (byte) (e.type >> 8);
			out[p + 5] = (byte) e.type;
			out[p + 6] = (byte) e.duration;
			out[p + 7] = (byte) e.feel;
		}
		return out;
	}
}
