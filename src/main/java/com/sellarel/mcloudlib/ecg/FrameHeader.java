/*
 * Builds a fixed 26-byte header. The six single-byte fields go in declaration order at offsets 0
 * to 5, then deviceName's UTF-8 bytes from offset 6, cut to 20 bytes. toBytes writes none of the
 * other string fields.
 */
package com.sellarel.mcloudlib.ecg;


import java.io.UnsupportedEncodingException;

public class FrameHeader {
    public String deviceName = null;
    public byte version = 1;
    public byte type = 0x23;
    public byte command = (byte)0xB6;
    public byte flag = 0x53;
    public byte status = (byte)0;
    public byte reserved = (byte)0;
    public String serialNumber = null;
    public String model = null;
    public String manufacturer = null;
    public String firmware = null;
    public String hardware = null;
    public String macAddress = null;

    private static FrameHeader instance;

    public FrameHeader() {

    }

    public static FrameHeader getInstance() {
        if (instance == null) {
            instance = new FrameHeader();
        }

        return instance;
    }

    public byte[] toBytes() {
        byte[] ret = new byte[26];
        ret[0] = version;
        ret[1] = type;
        ret[2] = command;
        ret[3] = flag;
        ret[4] = status;
        ret[5] = reserved;
        try {
            // A null deviceName throws NullPointerException, which this catch does not handle; a
            // 3-byte name like "ECG" fills offsets 6 to 8 and leaves 9 to 25 zero.
            byte[] temp = deviceName.getBytes("UTF-8");
            System.arraycopy(temp, 0, ret, 6, Math.min(
                    temp.length,
                    20));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
