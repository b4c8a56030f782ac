/*
 * Packs ints and shorts into arrays with the high byte first, reads ints back low byte first and
 * shorts high byte first, unpacks a bit-packed timestamp into a Date, and renders bytes as hex.
 */
package com.sellarel.cloud.measure.electrocardiogram.graph;

import java.util.Date;

/**
 * 字节数组小工具类。
 * 返回byte数组时，数组前面部分存放数据的高位。
 */
public class ByteUtil {

	public static byte[] toBytes(int value){
		// bitlen is the significant bits plus 8, so bytelen is floor(bits/8)+1. For example, 300
		// has 9 bits, giving 17 and then 2, so the result is {0,0,1,44}. The unwritten leading
		// bytes stay 0, or -1 for negatives to keep the sign.
		int bitlen = 40-Integer.numberOfLeadingZeros(value < 0 ? ~value : value);
        int bytelen = bitlen / 8;
        byte[] bs = value < 0 ? new byte[]{-1, -1, -1, -1} : new byte[4];
        for (int i = 0; i < bytelen; i++) {
            bs[3-i] = (byte)(value >>> (8*i));
        }
        return bs;
	}
	
	/**
	 * Same layout at pos..pos+3; leading bytes it skips are set to 0.
	 */
	public static byte[] writeInt(int value, byte[] bs, int pos){
		int bitlen = 40-Integer.numberOfLeadingZeros(value < 0 ? ~value : value);
        // Negative values write all four bytes. For others, the trailing loop clears the leading
        // slots so that stale bytes in bs are overwritten.
        int bytelen = value < 0 ? 4 : bitlen / 8;
        for (int i = 0; i < bytelen; i++) {
            bs[pos+3-i] = (byte)(value >>> (8*i));
        }
        for (int i = bytelen; i < 4; i++) {
            bs[pos+3-i] = 0;
        }
        return bs;
	}

    public static byte[] shortToBytes(short value){
        int bytelen = 2;
        byte[] bs = new byte[2];
        for (int i = 0; i < bytelen; i++) {
            bs[1-i] = (byte)(value >>> (8*i));
        }
        return bs;
    }

    public static byte[] writeShort(short value, byte[] bs, int pos){
        int bytelen = 2;
        for (int i = 0; i < bytelen; i++) {
            bs[pos+1-i] = (byte)(value >>> (8*i));
        }
        return bs;
    }
	
	public static byte[] byteToBytes(byte b){
		return new byte[]{b};
	}
	
	public static Date toDate(int value) {
		// The layout from the top is 6 bits of year, 4 bits of 1-based month, then 5 bits of day,
		// 5 of hour, 6 of minute and 6 of second. The Date constructor takes years since 1900 and
		// a zero-based month, hence the offset and the -1.
		int year = ((0xFC000000 & value) >> 26) + 112;
		int month=((0x03C00000 & value) >> 22) -1;
		int day=(0x003E0000 & value) >> 17;
		int hours=(0x0001F000 & value) >> 12;
		int minutes=(0x00000FC0 & value) >> 6;
		int seconds=0x0000003F & value;
		return new Date(year, month, day, hours, minutes, seconds);
	}
	
	/**
	 * 先读低位再读高位
	 */
	public static int readInt(byte[] bytes, int pos){
		int val=0;
		for(int i=0; i<4; i++){
			// bytes[pos] is the lowest byte, so {44,1,0,0} reads as 300.
			val+=(bytes[i+pos] & 0xFF) << 8*i;
		}
		return val; 
	}

    /**
     * 先读高位再读低位
     */
    public static short readShort(byte[] bytes, int pos){
        // {1,44} reads as 300. Results above 32767 wrap to negative through the short cast.
        return (short) ((short) ((bytes[pos] & 0xFF) * 256) + (bytes[pos+1] & 0xFF));
    }

    public static String toHexString(byte[] b) {
    	StringBuilder sb = new StringBuilder();
        if (b != null && b.length > 0) {
        	for (int i = 0; i < b.length; i++) {
        		 String s = Integer.toHexString(b[i] & 0xFF);
        		 // Pads single hex digits to two so that each byte takes exactly two characters.
        		 if(s.length()<2){
        			sb.append(0);
        		 }
        		 sb.append(s);
      		}
        	return sb.toString();
        } 
        // Both null and empty arrays return null, not an empty string.
        return null;
      }
}
