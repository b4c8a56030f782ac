package com.sellarel.mcloud.util;

import java.util.Date;

public class ByteCodec {

	/**
	 * Writes the low numBytes bytes into the tail of a 4-byte big-endian slot and fills the upper
	 * bytes with the sign, so readInt gives the value back. Example: 0xFF gives (40 - 24) / 8 = 2,
	 * so buffer[offset+3] = 0xFF and buffer[offset+2] = 0x00; -1 gives 0xFF in all four.
	 */
	public static byte[] writeInt(int value, byte[] buffer, int offset) {
		int numBytes = (8 * 5 - Integer.numberOfLeadingZeros(value < 0 ? ~value : value))
				/ 8;
		for (int i = 0; i < numBytes; i++) {
			int shift = 8 * i;
			buffer[offset + 3 - i] = (byte) (value >>> shift);
		}
		for (int i = numBytes; i < 4; i++) {
			buffer[offset + 3 - i] = (byte) (value >> 31);
		}

		return buffer;
	}

	public static byte[] writeShort(short value, byte[] buffer, int offset) {
        // mask 0x000000ff residue
        // it must have 2 bytes
		for (int i = 0; i < 2; i++) {
			int shift = 8 * i;
			buffer[offset + 1 - i] = (byte) (value >>> shift);
		}

		return buffer;
	}

	public static Date decodeDate(int dateAtoms) {
        // Field bits: 31-26 year, 25-22 month (1-based), 21-17 day, 16-12 hour, 11-6 minute, 5-0
        // second. 112 is added because Date counts years from 1900. The date is read in local
        // time.
        return new Date(((dateAtoms & 0xfc000000) >> 26) + 112,
				(((dateAtoms & 0x03c00000) >> 22) - 1), (dateAtoms & 0x003e0000) >> 17,
				(dateAtoms & 0x0001f000) >> 12, (dateAtoms & 0x00000fc0) >> 6, (dateAtoms & 0x0000003f));

	}

	public static Date readDate(byte[] packet, int offset) {
		int dateAtoms = readInt(packet, offset);
		return decodeDate(dateAtoms);
    }

	public static int readInt(byte[] packet, int offset) {
		int r = 0;
		int i = 0;
		while (i < 4) {
			// Big-endian; & 0xff stops each byte from sign-extending.
			r += (packet[i + offset] & 0xff) << (8 * (3 - i));
			i++;
		}
		return r;
	}

	//高字节在前
	public static short readShortBigEndian(byte[] buf, int offset) {
		short start = 0;// 第0个字节
		// The sum is cast to short, so values above 32767 wrap negative. Example: {0x80, 0x01}
		// gives -32767.
		short s = ((short) (start + (buf[0 + offset] & 0xff) * 256));
		s += (buf[1 + offset] & 0xff);
		return s;
	}

	//高字节在后
	public static short readShortLittleEndian(byte[] buf, int offset) {
		short start = 0;// 第0个字节
		// Low byte first: {0x01, 0x80} gives the same -32767.
		short s = ((short) (start + (buf[0 + offset] & 0xff)));
		s += (buf[1 + offset] & 0xff) * 256;
		return s;
	}

	public static String toHex(byte[] data) {
		StringBuilder buffer = new StringBuilder();
		// Null or empty input returns null, not "". Each byte becomes two lowercase hex digits.
		if (data != null && data.length > 0) {
			for (final byte element : data) {
				String str = Integer.toHexString(element & 255);
				if (str.length() < 2) {
					buffer.append(0);
				}
				buffer.append(str);
			}
		} else {
			return null;
		}
		return buffer.toString();
	}

}
