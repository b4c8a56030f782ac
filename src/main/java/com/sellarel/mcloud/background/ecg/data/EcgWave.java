/*
 * Parses ECG packets made of a 5-byte header (a timestamp, then a flag byte) followed by 16-bit
 * samples. read1Channel builds a whole wave from one packet. read3Channel joins six numbered
 * packets into one 750-sample wave and keeps the partly filled wave in the static mLastWave
 * between calls, so a group's packets must arrive in order, starting at index 0.
 */
package com.sellarel.mcloud.background.ecg.data;

import com.sellarel.mcloud.background.util.IOUtils;

/**
 * 
-----------------------------------------------------------------------------------------------------------------                                                
|   0  |   1  |   2  |   3  |   4  |   5  |   6  |   7  |   8  |   9  |  10  |............................|  248  |  249  |                         
|--------------01--------------||--------------02--------------||--------------03--------------|            |--------------|--------------|                            
|--------------------timestamp----------------------------||flge||----------------------ecgdata-------------------------------------|   
 * 
 */
public class EcgWave {
	public short[] ecgData = null;
	public int timeStamp = 0;

	public boolean drop; // flag bit7 是否掉包 true:掉包 false:不掉包
	public byte mode = 0;// flag bit4~6 模式位
	public byte speed; // flag bit3 频率位
	public byte accurcy = 1;// flag bit2 精度
	public byte chanel = 1; // flag bit0~1 通道

	public static final int INTERVAL = 250;

	public static final int MIN_LEN = 25;

	/**
	 * Samples are read little-endian from pos+5. The count is (length-5)/2, capped at 250: a
	 * length of 505 gives 250 samples and a length of 25 gives 10.
	 */
	public static EcgWave read1Channel(byte[] src, int pos, int length) {
		// A buffer shorter than MIN_LEN is rejected; a buffer longer than MIN_LEN also needs the
		// given length to reach MIN_LEN.
		if (src.length < MIN_LEN || src.length > MIN_LEN && length < MIN_LEN) {
			return null;
		} else {

			EcgWave value = new EcgWave();
			value.chanel = 1;

			value.timeStamp = IOUtils.byteArrayToInt(src, pos);

			// Masking with 0xff stops sign extension from affecting the bit tests.
			int mab = src[pos + 4] & 0xff;
			value.drop = ((mab & 0x80) != 0);
			value.mode = (byte) ((mab & 0x70) >> 4);
			value.speed = (byte) ((mab & 0x08) >> 3);
			value.accurcy = (byte) ((mab & 0x04) >> 2);
			value.chanel = (byte) (mab & 0x03);

			// 要求不能超过250个
			int dataCount = (length - 5) / 2;
			dataCount = Math.min(dataCount, 250);

			value.ecgData = new short[dataCount];
			IOUtils.byteArrayLeToShortArray(src, pos + 5, dataCount, value.ecgData);
			return value;
		}

	}

	/**
	 * Holds the group being built across read3Channel calls; a packet with index 0 replaces it.
	 */
	private static EcgWave mLastWave;

	public static EcgWave read3Channel(byte[] src, int pos, int length) {

		if (src.length < MIN_LEN || src.length > MIN_LEN && length < MIN_LEN) {
			return null;
		} else {

			EcgWave value = null;
			// 包序号，为0时开始新的一组
			int index = src[pos + 3];
			if (index < 0 || index > 5) {
				return null;
			}
			if (index == 0) {
				value = new EcgWave();
			} else {
				value = mLastWave;
				if (value == null) {
					return null;
				}
			}

			value.chanel = 3;
			// Zeroing the index byte in the caller's array makes the timestamp read as if that
			// byte were 0, which changes src.
			src[pos + 3] = 0;
			value.timeStamp = IOUtils.byteArrayToInt(src, pos);

			int mab = src[pos + 4] & 0xff;
			value.mode = (byte) ((mab & 0x70) >> 4);
			value.speed = (byte) ((mab & 0x08) >> 3);
			value.accurcy = (byte) ((mab & 0x04) >> 2);
			value.chanel = (byte) (mab & 0x03);

			// Each packet adds at most 125 samples at offset index*125, so index 3 fills from
			// position 375.
			int dataCount = Math.min(length - 5, 250);
			dataCount = dataCount >> 1;// 用byte来表示short时，字节数要减半

			if (index == 0) {
				value.ecgData = new short[(6 * EcgWave.INTERVAL) >> 1];
			}

			IOUtils.byteArrayToShortArray(src, pos + 5, dataCount, value.ecgData, (index * EcgWave.INTERVAL) >> 1);
			mLastWave = value;
			// Only the sixth packet returns the finished wave; earlier packets return null.
			return index == 5 ? value : null;
		}
	}

	@Override
	public String toString() {

		final StringBuffer sb = new StringBuffer();
		sb.append("timestamp   " + timeStamp + "\r\n");

		// The accuracy and speed lines are printed only when their flag bit is 0.
		if (accurcy == 0) {
			sb.append("accurcy     " + "16bit" + "\r\n");
		}

		if (speed == 0) {
			sb.append("speed     " + "250S/S" + "\r\n");
		}

		sb.append("mode        " + mode + "\r\n");
		sb.append("chanel      " + chanel + "\r\n");
		return sb.toString();
	}
}
