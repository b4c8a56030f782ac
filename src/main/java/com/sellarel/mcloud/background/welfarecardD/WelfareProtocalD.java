/*
 * Builds and parses the byte frames for a card reader. pack turns a Request command number into
 * one of the fixed static frames, and unpack turns received bytes into a single Reply. To parse,
 * isFrameComplete first checks that the buffer holds the whole frame announced by the length byte
 * after the 0x02 0x00 head. decodeDataFrame then copies the payload into Reply.detail, and
 * isNoCard sets the status from that payload. getExpiration and isValid give timeouts in
 * milliseconds and match replies to requests.
 */
package com.sellarel.mcloud.background.welfarecardD;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

public class WelfareProtocalD implements IProtocal {
    private static final String TAG = "WelfareProtocal";
    public static final byte[] cmd_fare_cpu_on = new byte[]{0x02, 0x00, 0x03, (byte) 0xc0, 0x30, (byte) 0xc1, 0x31, 0x03,};
    public static final byte[] cmd_fare_microphone = new byte[]{0x02, 0x00, 0x06, 0x00, 0x02, (byte) 0xc1, 0x03, 0x02, 0x02, (byte) 0xc0, 0x03};
    public static final byte[] cmd_fare_mf_select = new byte[]{0x02, 0x00, 0x17, (byte) 0xc0, 0x31, (byte) 0xf9, 0x00, (byte) 0xa4, 0x04, 0x00, 0x0f, 0x73, 0x78,
            0x31, 0x2e, 0x73, 0x68, 0x2e, (byte) 0xc9, (byte) 0xe7, (byte) 0xbb, (byte) 0xe1, (byte) 0xb1, (byte) 0xa3, (byte) 0xd5, (byte) 0xcf, (byte) 0xfa,
            0x03
    };
    public static final byte[] cmd_fare_id_select = new byte[]{0x02, 0x00, 0x0b, (byte) 0xc0, 0x31, (byte) 0xf9, 0x00, (byte) 0xa4, 0x02, 0x00, 0x02, (byte) 0xef, 0x06, 0x00, 0x45, // 身份证选择
            0x03};
    public static final byte[] cmd_fare_id_read = new byte[]{0x02, 0x00, 0x08, (byte) 0xc0, 0x31, (byte) 0xf9, 0x00, (byte) 0xb2, 0x00, 0x00, 0x00,
            (byte) 0xba, 0x03,}; // 身份证读取
    public static final byte[] cmd_fare_id_read2 = new byte[]{0x02, 0x00, 0x08, (byte) 0xc0, 0x31, (byte) 0xf9, 0x00, (byte) 0xb2, 0x01, 0x04, 0x00,
            (byte) 0xbf, 0x03,}; // 身份证读取
    public static final byte[] cmd_fare_name_read = new byte[]{0x02, 0x00, 0x08, (byte) 0xc0, 0x31, (byte) 0xf9, 0x00, (byte) 0xb2, 0x02, 0x04, 0x00, (byte) 0xbc,
            0x03,}; // 姓名读取
    public static final byte[] cmd_fare_wel_select = new byte[]{0x02, 0x00, 0x0b, (byte) 0xc0, 0x31, (byte) 0xf9, 0x00, (byte) 0xa4, 0x02, 0x00, 0x02, (byte) 0xef, 0x05, 0x00, 0x46, // 福利卡选择
            0x03};
    public static final byte[] cmd_fare_wel_read = new byte[]{0x02, 0x00, 0x08, (byte) 0xc0, 0x31, (byte) 0xf9, 0x00, (byte) 0xb2, 0x07, 0x00, 0x00, (byte) 0xbd,
            0x03,}; // 福利卡号的读取


    @Override
    public byte[] pack(Request request) {
        byte[] request_byte = null;
        // Commands 1, 2, 3 and 101 all send the same frame, and 102 to 107 are the worker's
        // reading steps in order. Any other number leaves the result null, and the returned arrays
        // are the shared static ones, not copies.
        switch (request.command) {
            case 1:
                request_byte = cmd_fare_cpu_on;
                break;
            case 2:
                request_byte = cmd_fare_cpu_on;
                break;
            case 3:
                request_byte = cmd_fare_cpu_on;
                break;

            // Manually map ID equals command.
            case 101:
                request_byte = cmd_fare_cpu_on;
                break;
            case 102:
                request_byte = cmd_fare_mf_select;
                break;
            case 103:
                request_byte = cmd_fare_id_select;
                break;
            case 104:
                request_byte = cmd_fare_id_read2;
                break;
            case 105:
                request_byte = cmd_fare_name_read;
                break;
            case 106:
                request_byte = cmd_fare_wel_select;
                break;
            case 107:
                request_byte = cmd_fare_wel_read;
                break;

            case 6:
                request_byte = cmd_fare_microphone;
                break;
        }
        return request_byte;
    }

    @Override
    public Reply[] unpack(int command, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Parsing always starts at offset 0, so the 0x02 of the head must sit in the first three
        // bytes of the buffer for any payload to be copied.
        Reply reply = decodeDataFrame(bytes, 0, null);
        if (reply == null) {
            return null;
        }

        reply.command = command;
        // Only a payload of exactly 0x03 0xc0 0x01 gives status 1. Every other payload, including
        // an empty one, gives 0, which the worker treats as a successful step.
        reply.status = isNoCard(reply.detail) == true ? 0x01 : 0;
        return new Reply[]{reply};
    }

    /**
     * 无卡的状态
     */
    private boolean isNoCard(byte[] content) {
        if (content == null) {
            return false;
        }
        if (content.length != 3) {
            return false;
        }
        if (content[0] == 3 && content[1] == (byte) 0xc0 && content[2] == 1) {
            return true;
        }
        return false;
    }

    /**
     * 查找帧头索引 '\0x02\0x00'
     */
    private short decodeIdentFrameHead(byte[] content, int from, int to) {
        // Returns the index of the 0x00 of the first 0x02 0x00 pair, not of the 0x02, and returns
        // 0 when no pair is found. For example, a buffer starting 0x02 0x00 gives 1. Index 0 can
        // never be a real match, so 0 doubles as not found.
        for (short i = (short) (from + 1); i < to; i++) {
            if (content[i - 1] == 0x02 && content[i] == 0x00) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 根据帧头携带的帧长，判断数据帧是否完整
     */
    private boolean isFrameComplete(byte[] content) {
        short head = decodeIdentFrameHead(content, 0, content.length);
        // The head index must leave room for a length byte and the bytes it announces. Example:
        // head 1 and length byte 3 need 1 + 2 + 3 = 6 bytes, so a 5-byte buffer is rejected.
        if ((head > content.length - 3)) {
            return false;
        }
        int len = content[head + 1] & 0xff;
        if (head + 2 + len > content.length) {
            return false;
        }
        return true;
    }

    /**
     * 解包数据帧
     */
    private Reply decodeDataFrame(byte[] content, int from, int[] unpack_lengths) {
        Log.v(TAG, "recv bytes content= " + IOUtils.bytesToHexString(content));
        if (isFrameComplete(content) == false) {
            return null;
        }

        short i, len;
        Reply frame = new Reply();

        int length;
        // The head is searched only in the first four bytes from the offset. If none is found, the
        // Reply is returned without any detail assigned.
        i = decodeIdentFrameHead(content, from, Math.min(from + 4, content.length));


        if (i > 0) {
            if (i + 1 >= content.length) {
                return null;
            }
            length = content[++i] & 0xff;

            // After the pre-increment, i points at the length byte. When it is followed by 0x00
            // 0x00 0xf9, the payload is taken from behind that marker; otherwise the raw frame is
            // copied below.
            if (i + 3 < content.length && content[i + 1] == 0x00 && content[i + 2] == 0x00 && content[i + 3] == (byte) 0xf9) {

                i = (short) (i + 3);
                // Lengths above 5 carry an inner length byte two positions past the 0xf9. Example:
                // with the head at 0, the length byte is at 2 and the marker at 3 to 5, so the
                // inner length is at 7 and the payload starts at 8.
                if (length > 5) {
                    i = (short) (i + 2);
                    if (i >= content.length) {
                        return null;
                    }
                    len = (short) (content[i] & 0xff);
                    if (i + 1 + len > content.length) {
                        return null;
                    }
                    frame.detail = new byte[len];
                    System.arraycopy(content, i + 1, frame.detail, 0, len);
                } else {
                    // Short frames keep length minus 3 bytes right after the 0xf9. For a length of
                    // 5, that is the 2 bytes at indexes 6 and 7 when the head is at 0.
                    if (length < 3 || i + 1 + (length - 3) > content.length) {
                        return null;
                    }
                    frame.detail = new byte[length - 3];
                    System.arraycopy(content, i + 1, frame.detail, 0, length - 3);
                }

                return frame;
            }

            if (i + length > content.length) {
                return null;
            }
            // Without the marker, the copy starts at the length byte itself, so the payload
            // includes it. Example: the six bytes 0x02 0x00 0x03 0xc0 0x01 0x03 give 0x03 0xc0
            // 0x01, the no-card pattern tested above.
            frame.detail = new byte[length];
            System.arraycopy(content, i, frame.detail, 0, length);
        }


        return frame;
    }


    @Override
    public int getExpiration(int command) {
        // Command 3 gets 6 seconds and every other command gets 2 seconds, returned in
        // milliseconds.
        int time = 2;
        switch (command) {
            case 3:
                time = 6;
                break;
        }
        return time * 1000;
    }

    @Override
    public boolean isValid(int sendCommand, int receiveCommand) {
        // Replies are matched to requests purely by equal command numbers.
        return sendCommand == receiveCommand;
    }


    @Override
    public boolean isIgnore(int currentCmd, int nextCmd) {
        return false;
    }

}
