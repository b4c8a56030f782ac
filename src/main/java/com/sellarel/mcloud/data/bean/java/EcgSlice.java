package com.sellarel.mcloud.data.bean.java;

import com.sellarel.mcloud.background.util.IOUtils;

/**
 * A stretch of stored ECG samples read back from a recorder: the device time stamp of its first
 * sample, the record type, the number of channels and the samples (channels interleaved). On the
 * wire: time stamp (4, big-endian), a flag byte (type in bits 4-7, channels in bits 0-1), then
 * 16-bit big-endian samples.
 */
public class EcgSlice {

	public int timeStamp;

	public int type;

	public int chanel = 1;

	public short[] ecgChanel;

	public static EcgSlice read(byte[] data, int pos, int length) {
		int end = Math.min(length, data == null ? 0 : data.length);
		if (end - pos < 5) {
			return null;
		}
		EcgSlice s = new EcgSlice();
		s.timeStamp = IOUtils.byteArrayToInt(data, pos);
		int flag = data[pos + 4] & 0xff;
		s.type = flag >> 4;
		s.chanel = Math.max(1, flag & 0x03);
		int count = (end - pos - 5) / 2;
		s.ecgChanel = new short[count];
		IOUtils.byteArrayToShortArray(data, pos + 5, count, s.ecgChanel, 0);
		return s;
	}

	@Override
	public String toString() {
		return "timestamp " + timeStamp + " type " + type + " channels " + chanel + " samples "
				+ (ecgChanel == null ? 0 : ecgChanel.length);
	}
}
