/*
 * Big-endian conversions between int or long values and byte arrays.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.util;

public class ByteUtils {

    /**
     * Fills only the significant bytes from the end; the rest stay 0, or 0xFF for negatives.
     * 0x1234 gives {0,0,0x12,0x34} and -2 gives {0xFF,0xFF,0xFF,0xFE}.
     */
    public static byte[] intToBytes(final int value) {
        final byte[] bytes = value < 0 ? new byte[]{-1, -1, -1, -1} : new byte[4];
        int i = value;
        if (i < 0) {
            i = i ^ 0xffffffff;
        }
        for (int k = (40 - Integer.numberOfLeadingZeros(i)) / 8 - 1; ; k -= 1) {
            if (k >= 0) {
                bytes[(3 - k)] = ((byte) (value >>> k * 8));
            } else {
                return bytes;
            }
        }
    }

    /**
     * For non-negative values only the significant low bytes are written, from offset+3 downward,
     * so higher bytes keep what the array held; negatives write all four.
     */
    public static byte[] writeInt(int value, byte[] bytes, int offset) {
        int magnitude = value;
        if (magnitude < 0) {
            magnitude = magnitude ^ 0xffffffff;
        }
        int k = value < 0 ? 4 : (40 - Integer.numberOfLeadingZeros(magnitude)) / 8;
        for (int i = k - 1; i >= 0; i--) {
            final byte b = (byte) (value >>> i * 8);
            bytes[offset + (3 - i)] = b;
        }
        return bytes;
    }

    /**
     * Reads four bytes big-endian; masking with 0xff stops sign extension.
     */
    public static int readInt(byte[] bytes, final int offset) {
        int result = 0;
        for( int i = 0; i < 4; i++ ) {
            result += (bytes[i + offset] & 0xff) << (3 - i) * 8;
        }
        return result;
    }

    /**
     * Writes all eight bytes, most significant first.
     */
    public static byte[] writeLong(long value, byte[] bytes, int offset) {
        int k = 8;
        for (int i = k - 1; i >= 0; i--) {
            final byte b = (byte) (value >>> i * 8);
            bytes[offset + (7 - i)] = b;
        }
        return bytes;
    }

    public static long readLong(byte[] bytes, final int offset) {
        long result = 0;
        for( int i = 0; i < 8; i++ ) {
            result += (long) (bytes[i + offset] & 0xff) << (7 - i) * 8;
        }
        return result;
    }

}
