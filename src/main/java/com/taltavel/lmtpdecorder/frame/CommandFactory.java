/*
 * Builds the byte commands sent to the device. Every command starts with 0x55 0xaa and a command
 * code. The 9-byte channel and mode commands end with a checksum over the bytes from index 3
 * through 7. The 8-byte start/stop and read commands carry a 16-bit little-endian length and end
 * with the low byte of the sum of the first seven bytes.
 */
package com.taltavel.lmtpdecorder.frame;

import android.util.Log;

/**
 * Builds the commands sent to the device.
 */
public class CommandFactory {
    /**
     * 设置通道(0-3)
     */
	public static byte[] channelCommand(int channel) {
        byte[] cmd = new byte[9];
        // An out-of-range channel falls back to 0, not an error.
        byte c = channel > 3 || channel < 0 ? 0 : (byte) channel;

        cmd[0] = (byte)0x55;
        cmd[1] = (byte)0xaa;
        cmd[2] = (byte)0x0a;
        cmd[3] = (byte)0xff;
        cmd[4] = c;
        cmd[5] = 1;
        cmd[6] = (byte)0xff;
        cmd[7] = (byte)0xff;
        cmd[8] = checksum(cmd);

        return cmd;
    }

    /**
     * 设置模式(0-7)
     */
	public static byte[] modeCommand(int mode) {
        byte[] cmd = new byte[9];
        // An out-of-range mode falls back to 0.
        byte m = mode > 7 || mode < 0 ? 0 : (byte) mode;

        cmd[0] = (byte)0x55;
        cmd[1] = (byte)0xaa;
        cmd[2] = (byte)0x0a;
        cmd[3] = m;
        cmd[4] = (byte)0xff;
        cmd[5] = (byte)0xff;
        cmd[6] = (byte)0xff;
        cmd[7] = (byte)0xff;
        cmd[8] = checksum(cmd);

        return cmd;
    }

    /**
     * Sums bytes[3] through bytes[length-5] modulo 256; for a 9-byte command that is five bytes.
     * For example, channel 2 sums 0xff+2+1+0xff+0xff = 768, which gives 0.
     */
    private static byte checksum(byte[] bytes) {
        byte sum = 0;
        for (int i = 0, len = bytes.length - 4; i < len; i++)
            sum = (byte)((sum + bytes[3 + i]) & 0xff);
        return sum;
    }
	public static byte[] startStopCommand(boolean start,int totallenth){
		byte[] cmd=new byte[8];
		cmd[0]=(byte)0x55;
        cmd[1]=(byte)0xaa;

        if (!start) {
            cmd[2]=(byte)0x31;
            Log.e("TAG", "start or stop----->stop" );
        }
        else {
            cmd[2]=(byte)0x30;
            Log.e("TAG", "start or stop------>start" );
        }

        // Low byte first: a length of 300 (0x012C) becomes 0x2C, then 0x01.
        cmd[3]=(byte)((totallenth)&0x000000ff);
        cmd[4]=(byte)(((totallenth)>>8)&0x000000ff);
        cmd[5]=0;
        cmd[6]=0;
        // The byte overflow keeps only the low 8 bits. For a start with length 300,
        // 0x55+0xaa+0x30+0x2C+0x01 = 348, which leaves 0x5C.
        cmd[7]=(byte) (cmd[0]+cmd[1]+cmd[2]+cmd[3]+cmd[4]+cmd[5]+cmd[6]);
        return cmd;
	}

    /**
     * Builds the same layout as startStopCommand but with command code 0x52. len is split low byte
     * first, and the last byte is the truncated sum of the first seven.
     */
    public static byte[] readCommand(int len) {
        byte[] cmd=new byte[8];
        cmd[0]=(byte)0x55;
        cmd[1]=(byte)0xaa;
        cmd[2]=(byte)0x52;
        cmd[3]=(byte)((len)&0x000000ff);
        cmd[4]=(byte)(((len)>>8)&0x000000ff);
        cmd[5]=0;
        cmd[6]=0;
        cmd[7]=(byte) (cmd[0]+cmd[1]+cmd[2]+cmd[3]+cmd[4]+cmd[5]+cmd[6]);
        return cmd;
    }
}
