/*
 * Decodes fixed 10-byte device records: a 2-byte id followed by two 4-byte times. Each time is
 * kept both as a raw integer and as a Date built from the same bytes. readArray walks a buffer in
 * 10-byte steps and calls read for each slot. toString prints the raw times as bytes next to the
 * dates.
 */
package com.sellarel.mcloud.background.ecg.data;

import com.sellarel.mcloud.background.util.IOUtils;

import java.util.Date;

public class Record {
	public String info;
	public short recordId;

	public int eventCount;
	public int ecgCount;
	public int heartRateCount;
	public int heartRateDetailCount;

	public Date startDate;
	public Date endDate;

	public long startTime;
	public long endTime;

	public Record() {
	}

	public Record(short id, long beg, long end) {
		this.recordId = id;
		this.startTime = beg;
		this.endTime = end;
	}

	public long getStartMilli() {
		return startDate.getTime();
	}

	public long getEndMilli() {
		return endDate.getTime();
	}

	/**
	 * Result is in milliseconds, since both values come from Date.getTime; it throws
	 * NullPointerException if either date is unset, as after the no-argument constructor.
	 */
	public long getGapSeconds() {
		return (endDate.getTime() - startDate.getTime());
	}

	public static Record read(byte[] data, int pos) {
		// Returns null when the buffer has under 2 bytes, or has more than 2 bytes with under 2
		// left after pos; no further bounds are checked before the 4-byte reads.
		if ((data.length < 2)|| ((data.length > 2) && (data.length - pos) < 2)) return null;
		Record r = new Record();
		int p = pos;

		r.recordId = IOUtils.byteArrayToShort(data, p);
		p += 2;

		r.startTime = IOUtils.byteArrayToInt(data, p);
		p += 4;
		
		r.endTime = IOUtils.byteArrayToInt(data, p);
		p += 4;
		
		// Offsets pos+2 and pos+6 are the same bytes just read into startTime and endTime, decoded
		// a second time as dates.
		r.startDate = IOUtils.bytesToDate(data, pos + 2);
		r.endDate = IOUtils.bytesToDate(data, pos + 6);

		return r;
	}

	public static Record[] readArray(byte[] data, int pos, int total) {
		// Record count is min(data.length, total) / 10, rounded down; for example 25 bytes give 2
		// records, read at pos and pos+10.
		int len = data.length <= total ? data.length : total;
		int dataLen = len/10;
		if (dataLen < 0) {
			return null;
		}
		
		Record[] re = new Record[dataLen];
		for (int i=0; i<dataLen; i++){
			re[i] = read(data, i * 10 + pos);
		}
		
		return re;
	}

	@Override
	public String toString() {
		// Times are cast to int and shown as 4 raw bytes by cmdToString, and either date prints as
		// "null" when unset.
		byte[] _from = IOUtils.intToByteArray((int) startTime);
		byte[] _to = IOUtils.intToByteArray((int) endTime);

		StringBuffer sbuff = new StringBuffer();
		sbuff.append("ID " + recordId + ":");
		sbuff.append(IOUtils.cmdToString(_from, 4) + "~"
				+ IOUtils.cmdToString(_to, 4) + "\r\n" + (startDate == null ? "null" : startDate.toLocaleString()) 
				+ "~" + (endDate == null ? "null" : endDate.toLocaleString())
				+ "\r\n");

		return sbuff.toString();
	}
}
