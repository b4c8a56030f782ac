/*
 * Rebuilds 8-byte glucose meter frames from incoming byte chunks in a buffer kept between calls,
 * and turns each valid frame into a Reply. A frame is the header FE 6A 75 5A, two payload bytes, a
 * type byte (0x88 for a result, 0xBB for a status) and a checksum byte. The buffer is only
 * decoded; pack builds no requests.
 */
package com.sellarel.mcloud.background.bglu;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BGluProtocal implements IProtocal
{
	private static final String TAG = "BleGluProtocal";
	/**
	 * 2560 bytes; mDataLen counts the unconsumed bytes at its start.
	 */
	private byte[] mDataBuffer = new byte[256*10];
	private int mDataLen = 0;
	/**
	 * Returns -1 if fewer than 8 bytes are held, -2 to -5 for a header byte mismatch, -6 for an
	 * unknown type, -7 for a bad checksum and 0 if the frame is valid. Only the first 8 bytes are
	 * checked.
	 */
	private int checkValid(byte[] data, int len)
	{
		if (len < 8)
			return -1;
		if (IOUtils.signedConvertToUnsigned(data[0]) != 0xFE)
			return -2;
		if (IOUtils.signedConvertToUnsigned(data[1]) != 0x6A)
			return -3;
		if (IOUtils.signedConvertToUnsigned(data[2]) != 0x75)
			return -4;
		if (IOUtils.signedConvertToUnsigned(data[3]) != 0x5A)
			return -5;
		short cmd = IOUtils.signedConvertToUnsigned(data[6]);
		if (cmd != 0x88 && cmd != 0xBB)
			return -6;
		// The checksum is the low byte of the sum of signed bytes 0 to 6. For FE 6A 75 5A 00 64 88
		// the sum is -2+106+117+90+0+100-120 = 291, so byte 7 must be 35 (0x23).
		long sum = 00;
		for (int i = 0; i < 7; i++)
			sum += data[i];
		byte checksum = (byte) sum;
		if (data[7] != checksum)
		{
			// a checksum mismatch is logged and the frame is discarded
			Log.v(TAG, "recv for cmd check=" + data[7] + ", while compute=" + checksum);
			return -7;
		}
		return 0;
	}
	@Override
	public Reply[] unpack(int len, byte[] data)
	{
		if (data == null)
			return null;
		// If the chunk would not fit, the whole buffer is dropped first. A chunk longer than 2560
		// bytes is then cut by copyLen. The len argument is only logged.
		if (mDataLen >= mDataBuffer.length || data.length > mDataBuffer.length - mDataLen)
		{
			Arrays.fill(mDataBuffer, (byte) 0);
			mDataLen = 0;
		}
		int copyLen = Math.min(data.length, mDataBuffer.length - mDataLen);
		System.arraycopy(data, 0, mDataBuffer, mDataLen, copyLen);
		mDataLen += copyLen;
		Log.v(TAG, "recv for cmd =" + len + "bufferLen = " + mDataLen + ", recv content=" + IOUtils.cmdToString(mDataBuffer, mDataLen));
		List<Reply> replys = new ArrayList<Reply>();
		while (true)
		{
			int checkResult = checkValid(mDataBuffer, mDataLen);
			Log.v(TAG, "recv for cmd err check =" + checkResult);
			// A partial frame stays buffered until more bytes arrive.
			if (checkResult == -1)
				break;
			else if (checkResult > -7 && checkResult < -1)
			{
				Arrays.fill(mDataBuffer, (byte) 0);
				mDataLen = 0;
				break;
			}
			else if (checkResult == -7)
			{
				// A bad checksum drops only these 8 bytes and ends the loop, so the bytes after
				// them are checked on the next unpack.
				mDataLen -= 8;
				if (mDataLen <= 0)
				{
					mDataLen = 0;
					Arrays.fill(mDataBuffer, (byte) 0);
				}
				else
				{
					System.arraycopy(mDataBuffer, 8, mDataBuffer, 0, mDataLen);
				}
				break;
			}
			Reply r = new Reply();
			short cmd = IOUtils.signedConvertToUnsigned(mDataBuffer[6]);
			// Only sub-command 0x55 fills the Reply. Byte 5 is 0xAA for connected, 0xBB for a
			// prompt, and any other value is shown as a count. For other sub-commands, an empty
			// Reply is still added.
			if (cmd == 0xBB)
			{
				short subCmd = IOUtils.signedConvertToUnsigned(mDataBuffer[4]);
				if (subCmd == 0x55)
				{
					short cd = IOUtils.signedConvertToUnsigned(mDataBuffer[5]);
					if (cd == 0xAA)
					{
						r.command = 1;
						r.status = 0;
						r.detail = "connected".getBytes();
					}
					else if (cd == 0xBB)
					{
						r.command = 1;
						r.status = 0;
						r.detail = "please insert the paper & drop the blood".getBytes();
					}
					else
					{
						r.command = 1;
						r.status = 0;
						r.detail = ("measuring left = " + cd).getBytes();
					}
				}	
			}
			else if (cmd == 0x88)
			{
				// Big-endian 16-bit value divided by 18; for example, bytes 00 5A give 90 / 18 =
				// 5.0 mmol/L.
				int gluCose = (256 * IOUtils.signedConvertToUnsigned(mDataBuffer[4]) + IOUtils.signedConvertToUnsigned(mDataBuffer[5]));
				float glu = (float)gluCose/18;
				r.command = 2;
				r.status = 0;
				r.detail = (glu + " mmol/L").getBytes();
			}
			replys.add(r);
			// Consumes the frame and shifts any remaining bytes to the start.
			mDataLen -= 8;
			if (mDataLen <= 0)
			{
				mDataLen = 0;
				break;
			}
			System.arraycopy(mDataBuffer, 8, mDataBuffer, 0, mDataLen);
		}
		// Returns null rather than an empty array when no frame was complete.
		Reply[] result = null;
		if (replys.size() > 0)
		{
			Reply []ts = new Reply[0];
			result = replys.toArray(ts);
		}
		return result;
	}

	@Override
	public int getExpiration(int len)
	{
		// A fixed 3000 is returned, whatever len is.
		return 3000;
	}

	@Override
	public boolean isValid(int len, int phaseSize)
	{
		return true;
	}

	@Override
	public boolean isIgnore(int len, int expected)
	{
		return false;
	}
	@Override
	public byte[] pack(Request request)
	{
		return null;
	}

}
