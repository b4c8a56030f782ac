/*
 * Turns numeric request commands into fixed byte frames for a card reader, and turns the reader's
 * answers back into Reply objects. pack picks one of the static frames by command number. unpack
 * passes the received bytes to decodeDataFrame, which checks completeness with isFrameComplete,
 * finds the header with decodeIdentFrameHead and then copies the payload into Reply.detail. A
 * reply matches a request only when the command numbers are equal, and every timeout is 2 s except
 * for command 3. The class holds no per-instance state, so each call depends only on its
 * arguments.
 */
package com.sellarel.mcloud.background.welfarecard;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

public class WelfareProtocal implements IProtocal
{
	private static final String TAG = "WelfareProtocal";

	/**
	 * 发送开启Cpu指令;
	 */
	public static final byte[] cmd_fare_cpu_on = new byte[] { (byte) 0xAA, 0x20, 0, 0x05, 0x20, (byte) 0x00, 0, (byte) 0x00, 0,
			(byte) 0xAF };

	/**
	 * 初始化读卡器；
	 */
	public static final byte[] cmd_fare_microphone = new byte[] { (byte) 0xaa, (byte) 0xb4, 0, 0x07, (byte) 0x80, 0, 0, 0, 0, 0, 0x1e,
			(byte) 0x87 };

	/**
	 * 查找Mf卡；
	 */
	public static final byte[] cmd_fare_mf_select = new byte[] { (byte) 0xAA, 0x21, 0, 0x1d, 0x20, 0, 0, 0, 0, 0, 0x40, 0x14, 0,
			(byte) 0xa4, 0x04, 0, 0x0f, 0x73, 0x78, 0x31, 0x2e, 0x73, 0x68, 0x2e, (byte) 0xc9, (byte) 0xe7, (byte) 0xbb, (byte) 0xe1,
			(byte) 0xb1, (byte) 0xa3, (byte) 0xd5, (byte) 0xcf, (byte) 0xa6, (byte) 0xb6 };

	/**
	 * 选择相应的医保卡
	 */
	public static final byte[] cmd_fare_id_select = new byte[] { (byte) 0xaa, 0x21, 0, 0x10, 0x20, 0, 0, 0, 0, 0, 0x40, 7, 0, (byte) 0xa4,
			0, 0, 2, (byte) 0xef, 0x06, 0x08, (byte) 0xbb };

	/**
	 * IC卡信息1
	 */
	public static final byte[] cmd_fare_id_read2 = new byte[] { (byte) 0xaa, 0x21, 0, 0x0e, 0x20, 0, 0, 0, 0, 0, 0x40, 5, 0, (byte) 0xb2,
			8, 0, 0x18, (byte) 0xe7, (byte) 0xa5 };

	/**
	 * 姓名；
	 */
	public static final byte[] cmd_fare_name_read = new byte[] { (byte) 0xaa, 0x21, 0, 0x0e, 0x20, 0, 0, 0, 0, 0, 0x40, 5, 0, (byte) 0xb2,
			9, 0x30, 0x20, (byte) 0xee, (byte) 0xa5 };

	/**
	 * 选择社会保险账户
	 */
	public static final byte[] cmd_fare_wel_select = new byte[] { (byte) 0xAA, 0x21, 0, 0x10, 0x20, 0, 0, 0, 0, 0, 0x40, 7, 0, (byte) 0xa4,
			0, 0, 2, (byte) 0xef, 5, 7, (byte) 0xb7 };

	/**
	 * 获取社保卡号
	 */
	public static final byte[] cmd_fare_wel_read = new byte[] { (byte) 0xaa, 0x21, 0, 0x0e, 0x20, 0, 0, 0, 0, 0, 0x40, 0x05, 0,
			(byte) 0xb2, 0x07, 0x28, 0x0b, (byte) 0xd3, (byte) 0xa5 };

	@Override
	public byte[] pack(Request rquest)
	{
		int compoundCommand = rquest.command;
		byte[] send = null;
		// Several commands share a frame: 1, 2, 3 and 101 send the CPU-on frame, 4 and 6 send the
		// reader-init frame, and 102 to 107 each map to one read step; any other number leaves
		// send null.
		switch (compoundCommand)
		{
			case 1:
			case 2:
			case 3: // 初始化cpu；
				send = WelfareProtocal.cmd_fare_cpu_on;
				break;
			case 4:
			case 6:
				send = WelfareProtocal.cmd_fare_microphone;
				break;
			case 101:
				send = WelfareProtocal.cmd_fare_cpu_on;
				break;
			case 102:
				send = WelfareProtocal.cmd_fare_mf_select;
				break;
			case 103:
				send = WelfareProtocal.cmd_fare_id_select;
				break;
			case 104:
				send = WelfareProtocal.cmd_fare_id_read2;
				break;
			case 105:
				send = WelfareProtocal.cmd_fare_name_read;
				break;
			case 106:
				send = WelfareProtocal.cmd_fare_wel_select;
				break;
			case 107:
				send = WelfareProtocal.cmd_fare_wel_read;
				break;
			default:
				;
		}

		return send;
	}

	@Override
	public Reply[] unpack(int command, byte[] receive)
	{
		// A null buffer or a frame that cannot be decoded yields null, not an empty array.
		if (receive == null)
		{
			return null;
		}

		Reply reply = decodeDataFrame(receive, 0, null);
		if (reply == null)
		{
			return null;
		}
		// The decoder does not know the command, so the caller's command is stamped on the reply;
		// isValid later compares it with the command that was sent.
		reply.command = command;
		return new Reply[] { reply };
	}

	@Override
	public boolean isIgnore(int sendCommand, int receiveCommand)
	{
		return false;
	}

	@Override
	public boolean isValid(int sendCommand, int receiveCommand)
	{
		return sendCommand == receiveCommand;
	}

	/**
	 * True only for the exact three-byte sequence 03 C0 01; null or any other length gives false.
	 */
	private boolean isNoCard(byte[] bytes)
	{
		if (bytes == null)
			return false;

		if (bytes.length != 3)
			return false;

		if (bytes[0] == 0x3 && bytes[1] == (byte) 0xc0 && bytes[2] == 1)
			return true;

		return false;
	}

	/**
	 * 获取数据块的起始位置
	 */
	private short decodeIdentFrameHead(byte[] receive, int from, int to)
	{
		// Looks for 0x55 followed two bytes later by 0x00 and returns the index of that 0x00, so
		// 55 7F 00 gives 2; the byte in between is not checked. With from at 0 the scan starts at
		// 2, so the 0 returned when nothing matches cannot be confused with a real hit.
		for (short i = (short) (from + 2); i < to; i++)
		{
			if (receive[i - 2] == (byte) 0x55 && receive[i] == (byte) 0)
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * 数据包是否完整;
	 * 
	 * @return true是完整的，false不完整；
	 */
	private boolean isFrameComplete(byte[] receive)
	{
		int length = receive.length;
		// Here the header is searched for over the whole buffer, but decodeDataFrame later accepts
		// only one that starts in the first four bytes.
		short offset = decodeIdentFrameHead(receive, 0, receive.length);
		if (offset > (length - 2))
			return false;

		// The byte after the header is read as a signed length. With a buffer of 10 and the header
		// at 2, a length of 5 gives 2 > 3, which is false, so the frame is complete; a length of 7
		// gives 2 > 1 and returns false.
		short frameLength = receive[offset + 1];
		if (offset > (length - 2 - frameLength))
			return false;

		return true;
	}

	private Reply decodeDataFrame(byte[] receive, int offset, int[] frameLengthReceiver)
	{
		Log.v(TAG, "recv bytes content= " + IOUtils.bytesToHexString(receive));
		if (!isFrameComplete(receive))
			return null;

		Reply reply = new Reply();
		int from = offset;
		// Limiting the scan to from + 4 means the 0x55 must sit at index from or from + 1.
		short dataFrameHead = decodeIdentFrameHead(receive, from, Math.min(from + 4, receive.length));
		if (dataFrameHead < 1)
			return null;

		// The byte right after 0x55 must be zero; otherwise status 1 is set and no detail is
		// copied.
		if (receive[dataFrameHead - 1] == (byte) 0)
		{
			offset = dataFrameHead;
			if (offset + 3 > receive.length - 1)
				return null;
			// The pre-increment moves offset onto the length byte, and the indexes below are
			// relative to it.
			int frameDataLength = receive[++offset];
			// Two zero bytes after the length select the wrapped layout. For 55 00 00 00 00 00 01
			// 00 03 41 42 43 the header is at 2 and offset becomes 6; byte 6 is non-zero, the
			// length at index 8 is 3, and bytes 9 to 11 become detail. A zero at index 6 gives a
			// reply with no detail.
			if (receive[offset + 1] == (byte) 0 && receive[offset + 2] == (byte) 0)
			{
				offset += 3;
				if (offset >= receive.length)
					return null;
				if (receive[offset] != (byte) 0)
				{
					if (offset + 2 >= receive.length)
						return null;
					int dataLength = receive[offset + 2];
					// Rejects negative lengths (bytes 0x80 and above) and lengths past the buffer
					// end, so arraycopy stays inside the buffer.
					if (dataLength < 0 || dataLength > receive.length - (offset + 3))
						return null;
					reply.detail = new byte[dataLength];
					System.arraycopy(receive, offset + 3, reply.detail, 0, dataLength);
				}
			} else if (receive[offset + 1] == 0x3b && receive[offset + 2] == 0x6d)
			{
				if (frameDataLength < 0 || frameDataLength > receive.length - offset)
					return null;
				reply.detail = new byte[frameDataLength];
				System.arraycopy(receive, offset, reply.detail, 0, frameDataLength);
			} else
			{
				// Any other marker pair is reported as status 2 with no detail.
				reply.status = 2;
			}
		} else
		{
			reply.status = 1;
		}

		return reply;
	}

	@Override
	public int getExpiration(int command)
	{
		// The timeout is in milliseconds: 2000 by default and 6000 for command 3.
		int expiration = 2;
		if (command == 3)
		{
			expiration = 6;
		}
		return 1000 * expiration;
	}
}
