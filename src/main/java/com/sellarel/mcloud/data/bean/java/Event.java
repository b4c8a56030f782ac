package com.sellarel.mcloud.data.bean.java;

import android.util.SparseArray;

import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.util.CompactTime;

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

	/** The last second (of the recording) the event was seen; kept while it is tracked. */
	private int previousSec;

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

	/** The type bits, in the order of getTypeList(). */
	public static final int[] ALL_TYPES = TYPE_BITS;

	/** The ventricular arrhythmias: fibrillation, rhythm, couplet, run, bigeminy, trigeminy. */
	private static final int VENTRICULAR_TYPES = 1 | 0x800000 | 0x40000000 | 0x80000000 | 0x400000 | 0x200000;

	/** English names of the type bits of ALL_TYPES, in the same order (file names). */
	private static final String[] TYPE_NAMES = { "VRun", "VF", "Arrest", "Missed", "VT", "Trigeminy", "Bigeminy",
			"VRhythm", "Brady", "Tachy", "Irregular", "RonT", "Couplet" };

	/** The size of an event in the single-lead form: time stamp (4), type (4), duration (2), feel (2). */
	public static final int EXT_SIZE = 12;

	public static boolean isVentricular(int type) {
		return (type & VENTRICULAR_TYPES) != 0;
	}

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

	/** The events of data[pos..length) in the single-lead form; null when there is none. */
	public static Event[] readExtArray(byte[] data, int pos, int length) {
		int end = Math.min(length, data == null ? 0 : data.length);
		int n = (end - pos) / EXT_SIZE;
		if (n <= 0) {
			return null;
		}
		Event[] list = new Event[n];
		for (int i = 0; i < n; i++) {
			int p = pos + i * EXT_SIZE;
			Event e = new Event();
			e.timeStamp = IOUtils.byteArrayToInt(data, p);
			e.type = IOUtils.byteArrayToInt(data, p + 4);
			e.duration = IOUtils.byteArrayToShort(data, p + 8) & 0xffff;
			e.feel = IOUtils.byteArrayToShort(data, p + 10) & 0xffff;
			list[i] = e;
		}
		return list;
	}

	/** The event in the single-lead form readExtArray reads. */
	public byte[] getExtBytes() {
		byte[] out = new byte[EXT_SIZE];
		System.arraycopy(IOUtils.intToByteArray(timeStamp), 0, out, 0, 4);
		System.arraycopy(IOUtils.intToByteArray(type), 0, out, 4, 4);
		out[8] = (byte) (duration >> 8);
		out[9] = (byte) duration;
		out[10] = (byte) (feel >> 8);
		out[11] = (byte) feel;
		return out;
	}

	/** The events of all lists in key order, count of them, in the single-lead form. */
	public static byte[] writeSparseArrayList(SparseArray<ArrayList<Event>> events, int count) {
		byte[] out = new byte[count * EXT_SIZE];
		int p = 0;
		for (int i = 0; i < events.size(); i++) {
			for (Event e : events.valueAt(i)) {
				if (p + EXT_SIZE > out.length) {
					return out;
				}
				System.arraycopy(e.getExtBytes(), 0, out, p, EXT_SIZE);
				p += EXT_SIZE;
			}
		}
		return out;
	}

	/** The type bits in English, joined by "-" (a felt mark gives "Feel" and its code). */
	public String toEnglishString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < TYPE_BITS.length; i++) {
			if ((type & TYPE_BITS[i]) != 0) {
				sb.append(sb.length() > 0 ? "-" : "").append(TYPE_NAMES[i]);
			}
		}
		if ((feel & 0xf) != 0) {
			sb.append(sb.length() > 0 ? "-" : "").append("Feel").append(feel & 0xf);
		}
		return sb.toString();
	}

	public void setPreviousSec(int second) {
		previousSec = second;
	}

	/** Still running at this second: seen within the last 5 seconds. */
	public boolean isEventRunning(int second) {
		return second - previousSec < 5;
	}

	/** The end as a time code (CompactTime), like timeStamp. */
	public int getEndTime() {
		return CompactTime.pack(CompactTime.unpack(timeStamp) + duration * 1000L);
	}

	/** Whether the event overlaps the gap seconds around the time code timeStamp. */
	public boolean isHappen(int timeStamp, int gap) {
		long at = CompactTime.unpack(timeStamp) / 1000;
		long begin = CompactTime.unpack(this.timeStamp) / 1000;
		return begin <= at + gap && begin + duration >= at - gap;
	}
}
