/*
 * Builds command frames for a glucose meter and rebuilds its replies from a stream of byte chunks.
 * Each frame begins with 0x7b, then four fixed bytes, a command byte at offset 5, a byte at offset
 * 6, a payload length at bytes 7-8, the payload from byte 9, a CRC split into four nibbles, and
 * 0x7d, so a frame is its payload length plus 14 bytes. pack turns a request number into one of
 * three fixed frames, or into a freshly built frame that carries the current date and time. unpack
 * appends each chunk to a buffer kept between calls, then repeatedly validates, extracts and
 * removes complete frames. It maps each reply's command byte back to the request number pack uses,
 * so isValid can pair replies with requests.
 */
package com.sellarel.mcloud.background.bleglucose;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class BleGlucoseProtocal implements IProtocal {
    private static final String TAG = "GlucoseProtocal";

    /**
     * Bytes of a frame outside its payload: 9 before it (header, four fixed bytes, command, byte
     * 6, two length bytes) and 5 after it (four CRC nibbles and the closing 0x7d).
     */
    private static final int PACKAGE_LEN = 14;// 数据固定长度
    /**
     * Holds received bytes not yet consumed as complete frames, and only the first mDataLen of
     * them are meaningful. It persists across unpack calls, so a frame split over several chunks
     * is joined here.
     */
    private byte[] mDataBuffer = new byte[2560];
    private int mDataLen = 0;

    /**
     * Fixed frames with an empty payload and a precomputed CRC in bytes 9-12. pack returns these
     * arrays themselves, not copies, so a caller that writes into the result would alter every
     * later request.
     */
    private static final byte[] QUERY_TERMAINAL = {
            (byte) 0x7b, (byte) 0x01, (byte) 0x10, (byte) 0x01, (byte) 0x20,
            (byte) 0x77, (byte) 0x55, (byte) 0x00, (byte) 0x00, (byte) 0x01,
            (byte) 0x0b, (byte) 0x0b, (byte) 0x04, (byte) 0x7d};
    private static final byte[] START_MEASURE = {(byte) 0x7b, (byte) 0x01,
            (byte) 0x10, (byte) 0x01, (byte) 0x20, (byte) 0x12, (byte) 0x55,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x05, (byte) 0x07,
            (byte) 0x08, (byte) 0x7d};
    private static final byte[] QUERY_HISTORY_DATA = {(byte) 0x7b, (byte) 0x01,
            (byte) 0x10, (byte) 0x01, (byte) 0x20, (byte) 0xdd, (byte) 0x55,
            (byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x0a, (byte) 0x06,
            (byte) 0x0c, (byte) 0x7d};

    /**
     * Reply subtype whose fillDetail turns a progress status into readable text.
     */
    public class Glucose extends Reply {
        public float glucose;
        public int state;
        public int type;

        /**
         * Only command 0x0c selects a message from status. Status 10, like any other command,
         * leaves detail as it was. The text is encoded with the platform default charset.
         */
        public void fillDetail() {
            StringBuilder detail = null;
            if (command == 0x0c) {
                switch (status) {
                    case 10:
                        detail = null;
                        break;
                    case 11:
                        detail = new StringBuilder("插入试纸条");
                        break;
                    case 22:
                        detail = new StringBuilder("请滴入血液");
                        break;
                    case 33:
                        detail = new StringBuilder("测量中");
                        break;
                    default:
                        detail = new StringBuilder("unknown...");
                        break;
                }
            }
            Log.v(TAG, "ret cmd = " + command + "details =" + detail);
            if (detail != null) {
                this.detail = detail.toString().getBytes();
            }
        }
    }

    @Override
    public byte[] pack(Request request) {
        // Maps request numbers 1, 2, 5 and 8 to frames. Any other number leaves cmd null, and that
        // null is returned.
        byte[] cmd = null;
        switch (request.command) {
            case 1: {
                cmd = QUERY_TERMAINAL;
            }
            break;
            case 2: {
                cmd = START_MEASURE;
            }
            break;
            case 5: {
                cmd = QUERY_HISTORY_DATA;
            }
            break;
            case 8: {
                // Built anew on each call because its payload holds the current time, so its CRC
                // changes too.
                cmd = getCalabrateCmd();
            }
            break;
        }
        return cmd;
    }

    /**
     * Builds a 20-byte frame with command byte 0x44 and length bytes 0x00 0x06, which cover the
     * six time bytes at 9-14. The CRC nibbles go at 15-18 and 0x7d at 19. The payload and CRC
     * bytes in the literal are overwritten below.
     */
    public byte[] getCalabrateCmd() {
        byte[] cmd = {
                (byte) 0x7b, (byte) 0x01, (byte) 0x10, (byte) 0x01, (byte) 0x20,
                (byte) 0x44, (byte) 0x66, 0x00, (byte) 0x06, (byte) 0x12,
                (byte) 0x01, (byte) 0x12, (byte) 0x0d, (byte) 0x1b, 0x00,
                0x00, 0x00, 0x00, 0x00, (byte) 0x7d
        };
        Calendar calendar = Calendar.getInstance();
        // Calendar gives the full year, so only the offset from 2000 is sent. Calendar.MONTH
        // counts from 0, so the +1 sends January as 1.
        cmd[9] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        cmd[10] = (byte) (calendar.get(Calendar.MONTH) + 1);
        cmd[11] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
        cmd[12] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        cmd[13] = (byte) (calendar.get(Calendar.MINUTE));
        cmd[14] = (byte) (calendar.get(Calendar.SECOND));
        // the CRC is sent as four 4-bit nibbles
        int crc = crc16Bit(cmd, 1, cmd.length - 6);
        // The CRC covers bytes 1 through 14, everything between the leading 0x7b and the nibbles.
        // For example, a CRC of 0xA1B2 is written as 0x0A, 0x01, 0x0B, 0x02, the layout composeCrc
        // reads back.
        cmd[15] = (byte) (crc >> 12 & 0x0F);
        cmd[16] = (byte) (crc >> 8 & 0x0F);
        cmd[17] = (byte) (crc >> 4 & 0x0F);
        cmd[18] = (byte) (crc & 0x0F);
        return cmd;
    }

    @Override
    public Reply[] unpack(int expectCmd, byte[] data) {
        Log.i(TAG, "recv for unpack =" + IOUtils.bytesToHexString(data));
        // If the buffer is full, or the new chunk won't fit after the pending bytes, those pending
        // bytes are dropped instead of growing the buffer.
        if (mDataLen >= mDataBuffer.length || data.length > mDataBuffer.length - mDataLen) {
            Arrays.fill(mDataBuffer, (byte) 0);
            mDataLen = 0;
            Log.e(TAG, "recv length too long");
        }
        // After that clearing, only a chunk larger than the whole 2560-byte buffer still can't
        // fit. It is refused with null and nothing is buffered.
        if (data.length > mDataBuffer.length) {
            Log.e(TAG, "recv length too long");
            return null;
        }
        System.arraycopy(data, 0, mDataBuffer, mDataLen, data.length);
        mDataLen += data.length;
        ArrayList<Reply> list = new ArrayList<Reply>();

        int ret;
        do {
            // checkValid returns 0 for a complete frame at the start of the buffer and -2 when
            // more bytes are needed. It returns -1 or -3 when the start can't be used.
            ret = checkValid(mDataBuffer, mDataLen);
            Log.e(TAG, "recv err code = " + ret);
            if (ret == -1) { // 包头或者命令字错误
                Arrays.fill(mDataBuffer, (byte) 0);
                mDataLen = 0;
                Log.e(TAG, "recv for cmd =" + expectCmd + "failed = " + ret);
                break;
            } else if (ret == -2) {
                break;
            } else if (ret == -3) {
                // CRC mismatch: the whole buffer is discarded, including any bytes that followed
                // the bad frame.
                Arrays.fill(mDataBuffer, (byte) 0);
                mDataLen = 0;
                break;
            }
            // The buffer now starts with a validated frame, so these reads stay within its bytes.
            int len = getPackageLength(mDataBuffer);
            int cmd = getPackageCommand(mDataBuffer);
            byte[] packageData = getPackageData(mDataBuffer);
            Log.i(TAG, "recv package data = " + IOUtils.bytesToHexString(packageData));

            // Each extracted frame becomes a plain Reply with status 0. Its command is the request
            // number from getPackageCommand, and detail holds the raw payload.
            Reply reply = new Reply();
            reply.command = cmd;
            reply.status = 0x0;
            reply.detail = packageData;
            list.add(reply);

            // Consumes the frame by moving the remaining bytes to the front. For example, 34
            // buffered bytes that start with a 14-byte frame leave 20 bytes at offset 0, and the
            // loop then checks them for another frame.
            mDataLen -= len;
            if (mDataLen > 0) {
                System.arraycopy(mDataBuffer, len, mDataBuffer, 0, mDataLen);
            } else {
                mDataLen = 0;
                Log.i(TAG, "recv unpack end");
                break;
            }
        } while (ret == 0);
        Log.i(TAG, "recv unpack result length=" + list.size());
        Reply[] ret_array = new Reply[0];
        // Returns null, not an empty array, when this call completed no frame.
        return list.size() > 0 ? list.toArray(ret_array) : null;
    }

    private int getPackageLength(byte[] dataBuffer) {
        // The length field at bytes 7-8 plus the 14 fixed bytes gives the full frame size; for
        // example, 6 payload bytes make a 20-byte frame.
        return IOUtils.byteArrayToShort(dataBuffer, 7) + PACKAGE_LEN;
    }

    private int getPackageCommand(byte[] dataBuffer) {
        int command = 0x0;
        // Maps a reply's command byte to the request number that pack accepts, so isValid can
        // compare it with the expected command. Both 0xD1 and 0xDD count as command 5, and unknown
        // bytes pass through unchanged.
        int flag = IOUtils.byteToUnsignInt(dataBuffer[5]);
        switch (flag) {
            case 0x77: {
                command = 1;
            }
            break;
            case 0x12: {
                command = 2;
            }
            break;
            case 0x44: {
                command = 8;
            }
            break;
            case 0xD1:
            case 0xDD: {
                command = 5;
            }
            break;
            default: {
                command = flag;
            }
            break;
        }
        return command;
    }

    private byte[] getPackageData(byte[] dataBuffer) {
        // Copies the payload that follows the length field. checkValid has already limited the
        // length to 0-50 and made sure those bytes are buffered.
        short len = IOUtils.byteArrayToShort(dataBuffer, 7);
        byte[] data = new byte[len];
        System.arraycopy(dataBuffer, 9, data, 0, len);
        return data;
    }

    /**
     * Each field is tested as soon as enough bytes exist. A wrong first byte fails at once, wrong
     * bytes 1-4 fail once 5 bytes exist, and a bad length fails once 10 exist. The CRC is checked
     * only after all len + 14 bytes have arrived.
     */
    private int checkValid(byte[] dataBuffer, int length) {
        if (IOUtils.signedConvertToUnsigned(dataBuffer[0]) != 0x7b) {
            return -1;
        }
        if (length < 5) {
            return -2;
        }
        // Bytes 1-4, read as an int by IOUtils.byteArrayToInt, must equal this fixed value. Any
        // other value is treated like a bad header.
        if (IOUtils.byteArrayToInt(dataBuffer, 1) != 0x01200110) {
            return -1;
        }
        if (length < 10) {
            return -2;
        }
        short len = IOUtils.byteArrayToShort(dataBuffer, 7);
        // A negative length or one over 50 counts as corruption. It empties the buffer instead of
        // waiting for bytes that may never come.
        if (len < 0 || len > 50) {
            return -1;
        }
        if (length < PACKAGE_LEN + len) {
            return -2;
        }
        // The CRC spans len + 8 bytes from offset 1, that is bytes 1 to len + 8, and the received
        // nibbles start right after it at len + 9.
        int crc1 = crc16Bit(dataBuffer, 1, len + 8);
        int crc2 = composeCrc(dataBuffer, len + 9);
        if (crc1 != crc2) {
            Log.e(TAG, String.format("origin = 0x%x, computed = 0x%x", crc2, crc1));
            return -3;
        }
        return 0;
    }

    /**
     * Table-driven 16-bit CRC. Both halves start at 0xFF. Each byte is XORed with the high half
     * and masked to 0-255, and that index selects table entries that become the next high and low
     * halves. No table entry exceeds 0xFF, so the result fits in 16 bits.
     */
    private int crc16Bit(byte[] buffer, int index, int len) {
        short crcHi = (short) 0xFF;
        short crcLo = (short) 0xFF;
        int i = 0;
        while (len-- > 0) {
            short j = (short) (crcHi ^ buffer[i + index]);
            crcHi = (short) (crcLo ^ auch_CRCHi[j & 0x00FF]);
            crcLo = auch_CRCLo[j & 0x00FF];
            i++;
        }
        return (crcHi << 8 | crcLo);
    }

    private int composeCrc(byte[] buffer, int index) {
        // Each of the four bytes must hold one nibble, most significant first, which reverses the
        // split done in getCalabrateCmd.
        int crc = ((buffer[index] << 12) | (buffer[index + 1] << 8) | (buffer[index + 2] << 4) | buffer[index + 3]);
        return crc;
    }

    /**
     * Two 256-entry lookup tables for crc16Bit, indexed by the masked byte.
     */
    private static final short auch_CRCHi[] = {
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0000, 0x00C1, 0x0081, 0x0040, 0x0001, 0x00C0, 0x0080, 0x0041,
            0x0001, 0x00C0, 0x0080, 0x0041, 0x0000, 0x00C1, 0x0081, 0x0040,
    }, auch_CRCLo[] = {
            0x0000, 0x00C0, 0x00C1, 0x0001, 0x00C3, 0x0003, 0x0002, 0x00C2,
            0x00C6, 0x0006, 0x0007, 0x00C7, 0x0005, 0x00C5, 0x00C4, 0x0004,
            0x00CC, 0x000C, 0x000D, 0x00CD, 0x000F, 0x00CF, 0x00CE, 0x000E,
            0x000A, 0x00CA, 0x00CB, 0x000B, 0x00C9, 0x0009, 0x0008, 0x00C8,
            0x00D8, 0x0018, 0x0019, 0x00D9, 0x001B, 0x00DB, 0x00DA, 0x001A,
            0x001E, 0x00DE, 0x00DF, 0x001F, 0x00DD, 0x001D, 0x001C, 0x00DC,
            0x0014, 0x00D4, 0x00D5, 0x0015, 0x00D7, 0x0017, 0x0016, 0x00D6,
            0x00D2, 0x0012, 0x0013, 0x00D3, 0x0011, 0x00D1, 0x00D0, 0x0010,
            0x00F0, 0x0030, 0x0031, 0x00F1, 0x0033, 0x00F3, 0x00F2, 0x0032,
            0x0036, 0x00F6, 0x00F7, 0x0037, 0x00F5, 0x0035, 0x0034, 0x00F4,
            0x003C, 0x00FC, 0x00FD, 0x003D, 0x00FF, 0x003F, 0x003E, 0x00FE,
            0x00FA, 0x003A, 0x003B, 0x00FB, 0x0039, 0x00F9, 0x00F8, 0x0038,
            0x0028, 0x00E8, 0x00E9, 0x0029, 0x00EB, 0x002B, 0x002A, 0x00EA,
            0x00EE, 0x002E, 0x002F, 0x00EF, 0x002D, 0x00ED, 0x00EC, 0x002C,
            0x00E4, 0x0024, 0x0025, 0x00E5, 0x0027, 0x00E7, 0x00E6, 0x0026,
            0x0022, 0x00E2, 0x00E3, 0x0023, 0x00E1, 0x0021, 0x0020, 0x00E0,
            0x00A0, 0x0060, 0x0061, 0x00A1, 0x0063, 0x00A3, 0x00A2, 0x0062,
            0x0066, 0x00A6, 0x00A7, 0x0067, 0x00A5, 0x0065, 0x0064, 0x00A4,
            0x006C, 0x00AC, 0x00AD, 0x006D, 0x00AF, 0x006F, 0x006E, 0x00AE,
            0x00AA, 0x006A, 0x006B, 0x00AB, 0x0069, 0x00A9, 0x00A8, 0x0068,
            0x0078, 0x00B8, 0x00B9, 0x0079, 0x00BB, 0x007B, 0x007A, 0x00BA,
            0x00BE, 0x007E, 0x007F, 0x00BF, 0x007D, 0x00BD, 0x00BC, 0x007C,
            0x00B4, 0x0074, 0x0075, 0x00B5, 0x0077, 0x00B7, 0x00B6, 0x0076,
            0x0072, 0x00B2, 0x00B3, 0x0073, 0x00B1, 0x0071, 0x0070, 0x00B0,
            0x0050, 0x0090, 0x0091, 0x0051, 0x0093, 0x0053, 0x0052, 0x0092,
            0x0096, 0x0056, 0x0057, 0x0097, 0x0055, 0x0095, 0x0094, 0x0054,
            0x009C, 0x005C, 0x005D, 0x009D, 0x005F, 0x009F, 0x009E, 0x005E,
            0x005A, 0x009A, 0x009B, 0x005B, 0x0099, 0x0059, 0x0058, 0x0098,
            0x0088, 0x0048, 0x0049, 0x0089, 0x004B, 0x008B, 0x008A, 0x004A,
            0x004E, 0x008E, 0x008F, 0x004F, 0x008D, 0x004D, 0x004C, 0x008C,
            0x0044, 0x0084, 0x0085, 0x0045, 0x0087, 0x0047, 0x0046, 0x0086,
            0x0082, 0x0042, 0x0043, 0x0083, 0x0041, 0x0081, 0x0080, 0x0040};

    @Override
    public boolean isValid(int expectCmd, int cmd) {
        // Accepts a reply only when its mapped command equals the request's number.
        boolean ret = false;
        if (expectCmd == cmd) {
            ret = true;
        }
        return ret;
    }

    @Override
    public int getExpiration(int command) {
        // Returns the same value, 3000, for every command.
        return 3 * 1000;
    }

    @Override
    public boolean isIgnore(int expectCmd, int cmd) {
        // Returns false for every pair of commands.
        return false;
    }

}
