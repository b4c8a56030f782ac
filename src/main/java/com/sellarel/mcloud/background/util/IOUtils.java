/*
 * Stateless static helpers that turn bytes into spaced uppercase hex text and back, pack and
 * unpack big- and little-endian ints and shorts, join arrays, and make a two's-complement checksum
 * byte. The readers that take pos read two or four bytes starting there and throw if the array is
 * too short.
 */
package com.sellarel.mcloud.background.util;

import com.sellarel.mcloud.util.ByteCodec;

import java.util.Date;

/**
 * Byte codecs used by the device protocols. Multi-byte values are big-endian unless the name says
 * Le (little-endian).
 */
public class IOUtils {

	/**
	 * Null gives an empty string; each byte becomes two hex digits and a space, and the final
	 * space is trimmed, so {0x0A, -1} gives "0A FF".
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// Masking with 0xff stops a negative byte from sign-extending, so -1 prints as FF and
			// not FFFFFFFF.
			sb.append(String.format("%02X ", b & 0xff));
		}
		return sb.toString().trim();
	}

	/**
	 * Only the low 8 bits of each element are printed, so 0x1FF prints as FF.
	 */
	public static String bytesToHexString(int[] src) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int b : src) {
			sb.append(String.format("%02X ", b & 0xff));
		}
		return sb.toString().trim();
	}

	/** The first len bytes as hex. */
	public static String cmdToString(byte[] src, int len) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Stops at len or at the array's end, whichever comes first; a len past the end is not an
		// error.
		for (int i = 0; i < len && i < src.length; i++) {
			sb.append(String.format("%02X ", src[i] & 0xff));
		}
		return sb.toString().trim();
	}

	/**
	 * Spaces are removed first, so output from bytesToHexString parses back; an odd last digit is
	 * dropped by the halving, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.replace(" ", "");
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// The cast wraps values over 7F: "FF" parses to 255 and is stored as -1.
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	public static byte[] intToByteArray(int value) {
		// Most significant byte first, so 0x12345678 gives 12 34 56 78.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static byte[] intToLeBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static int byteArrayToInt(byte[] b, int pos) {
		// The inverse of intToByteArray. Each byte is masked so its sign bits do not spill into
		// the higher bytes.
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}

	public static byte[] shortToByteArray(int value) {
		// Only the low 16 bits are kept.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static short byteArrayToShort(byte[] b, int pos) {
		return (short) (((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff));
	}

	public static short byteArrayToLeShort(byte[] b, int pos) {
		// The low byte comes first, so the bytes 34 12 give 0x1234.
		return (short) (((b[pos + 1] & 0xff) << 8) | (b[pos] & 0xff));
	}

	public static short signedConvertToUnsigned(byte b) {
		return (short) (b & 0xff);
	}

	public static int byteToUnsignInt(byte b) {
		return b & 0xff;
	}

	/** Two's complement of a checksum byte. */
	public static byte getComplement(byte b) {
		// ~b + 1 equals -b, so 0x05 gives 0xFB, and the two add to 0 modulo 256.
		return (byte) (~b + 1);
	}

	public static byte[] concat(byte[] a, byte[] b) {
		// With one side null, the other array itself is returned; with both null, the result is
		// null.
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** a followed by len bytes of b from pos. */
	public static byte[] concat(byte[] a, byte[] b, int pos, int len) {
		// Throws if pos + len runs past the end of b.
		byte[] part = new byte[len];
		System.arraycopy(b, pos, part, 0, len);
		return concat(a, part);
	}

	public static double[] concat(double[] a, double[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		double[] out = new double[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	public static byte[] shortArrayToByteArray(short[] src, int pos, int count) {
		byte[] out = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			out[2 * i] = (byte) (src[pos + i] >> 8);
			out[2 * i + 1] = (byte) src[pos + i];
		}
		return out;
	}

	public static byte[] shortArrayToLeByteArray(short[] src, int pos, int count) {
		byte[] out = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			out[2 * i] = (byte) src[pos + i];
			out[2 * i + 1] = (byte) (src[pos + i] >> 8);
		}
		return out;
	}

	public static void byteArrayToShortArray(byte[] src, int pos, int count, short[] dst, int dstPos) {
		for (int i = 0; i < count; i++) {
			// dst needs room for dstPos + count values; 2 * count bytes are read from pos.
			dst[dstPos + i] = byteArrayToShort(src, pos + 2 * i);
		}
	}

	public static void byteArrayLeToShortArray(byte[] src, int pos, int count, short[] dst) {
		for (int i = 0; i < count; i++) {
			// Writes from index 0 of dst, unlike byteArrayToShortArray.
			dst[i] = byteArrayToLeShort(src, pos + 2 * i);
		}
	}

	/** A recorder's date code (four bytes, as ByteCodec packs it) as a date. */
	public static Date bytesToDate(byte[] b, int pos) {
		// The four bytes at pos are read big-endian, and ByteCodec turns that int into a date.
		return ByteCodec.decodeDate(byteArrayToInt(b, pos));
	}
}
