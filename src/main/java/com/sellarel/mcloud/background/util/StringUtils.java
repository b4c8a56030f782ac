package com.sellarel.mcloud.background.util;

/**
 * Hex strings and the XOR check byte (BCC) of the welfare card frames.
 */
public class StringUtils {

	public static byte[] hexStringToByteArray(String hex) {
		return IOUtils.hexStringToBytes(hex);
	}

	/** XOR of all bytes, as two hex digits. */
	public static String getBCC(byte[] data) {
		int x = 0;
		for (byte b : data) {
			x ^= b & 0xff;
		}
		return String.format("%02X", x);
	}
}
