/*
 * Builds fixed-size byte records on one shared builder. The header record is 26 bytes: four header
 * bytes, two reserved bytes, then up to 20 bytes of the device id. Each item record is 21 bytes:
 * the item number, then up to 20 bytes of that item's text. Callers set the public fields on the
 * instance from getInstance before reading any bytes.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;


import java.io.UnsupportedEncodingException;

/**
 * 报文头，直接设定。
 */
public class EcgPacketBuilder {
	public static EcgPacketBuilder getInstance() {
		if (instance == null) {
			instance = new EcgPacketBuilder();
		}
		return instance;
	}

	public String deviceId = null;
	public byte headerA = 1;
	public byte headerB = 0x23;
	public byte headerC = -0x4A;
	public byte headerD = 0x53;
	public byte reserved1 = 0;
	public byte reserved2 = 0;

	public String item1Text = null;
	public String item2Text = null;
	public String item3Text = null;
	public String item4Text = null;
	public String item5Text = null;

	/**
	 * deviceId must be non-null before this call. Its UTF-8 bytes fill positions 6 to 25: longer
	 * ids are cut at 20 bytes, and shorter ones leave the remaining bytes zero.
	 */
	public byte[] toHeaderBytes() {
		byte[] b = new byte[26];
		b[0] = headerA;
		b[1] = headerB;
		b[2] = headerC;
		b[3] = headerD;
		b[4] = reserved1;
		b[5] = reserved2;

		try {
			byte[] temp = deviceId.getBytes("UTF-8");
			System.arraycopy(temp, 0, b, 6, Math.min(temp.length, 20));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * An index outside 1 to 5, or an item whose text is unset, returns null. For example, index 2
	 * gives byte 0 = 2, then up to 20 bytes of item2Text, with the rest zero.
	 */
	public byte[] getItemBytes(int index) {
		String itemText = null;
		switch (index) {
		case 1:
			itemText = item1Text;
			break;
		case 2:
			itemText = item2Text;
			break;
		case 3:
			itemText = item3Text;
			break;
		case 4:
			itemText = item4Text;
			break;
		case 5:
			itemText = item5Text;
			break;
		}
		if (itemText == null)
			return null;

		byte[] b = new byte[21];
		b[0] = (byte) index;
		byte[] temp = itemText.getBytes();
		System.arraycopy(temp, 0, b, 1, Math.min(temp.length, 20));
		return b;
	}

	private EcgPacketBuilder() {
	}

	private static EcgPacketBuilder instance = null;

}
