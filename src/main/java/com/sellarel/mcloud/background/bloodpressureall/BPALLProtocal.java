/*
 * Converts request command codes into byte commands for a family of blood-pressure devices and
 * rewrites decoded replies into text payloads. pack maps codes 1 to 4 to fixed BluetoothUtils
 * tables and code 8 to the BPData settings. unpack decodes the raw bytes, then rewrites each
 * reply's detail. It produces a device id for command 1, a pulse or a result string for command 2,
 * and a pressure for command 4. Timeouts and reply matching follow getExpiration and isValid.
 */
package com.sellarel.mcloud.background.bloodpressureall;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BPData;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

/**
 * 血压设备的数据分析辅助类。
 * 
 */
public class BPALLProtocal implements IProtocal {

	private static final String TAG = "BPALLProtocal";
	private short[] decodeBufferArray = new short[2560];
	private int lastPos = 0;
	private String deviceTypeAndID;

	@Override
	public byte[] pack(Request request) {
		int[] cmds = null;
		switch (request.command) {
		case 1:
			cmds = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 2:
			cmds = BluetoothUtils.MEASURE_CMD_START;
			break;
		case 3:
			cmds = BluetoothUtils.MEASURE_CMD_STOP;
			break;
		case 4:
			cmds = BluetoothUtils.MEASURE_CMD_DETECT_STATIC_PRESSURE;
			break;
		case 8:
			cmds = BPData.getInstance().getSettingCmd();
			break;
		default:
			break;

		}

		// Unknown command codes produce null.
		return cmds == null ? null : BluetoothUtils.intArrayToByte(cmds);
	}

	@Override
	public Reply[] unpack(int expect, byte[] origin) {

		// A null buffer returns null instead of an empty array.
		if (origin == null) {
			return null;
		}

		Reply[] mReplys = Decode.decode(origin, origin.length, 1);
		for (Reply reply : mReplys) {
			Log.i(TAG, String.valueOf(reply.command));
			Log.i(TAG, String.valueOf(reply.status));
			Log.i(TAG, reply.detail == null ? "null" : String.valueOf(reply.detail.length));
			// Replies without a payload keep their raw command and status.
			if (reply.detail == null)
				continue;

			switch (reply.command) {
			case 1:
				// The detail becomes null when fewer than 6 bytes arrive.
				reply.detail = getID(reply.detail);
				break;
			// Under command 2, only packgetState 8 and 9 are rewritten; any other state keeps its
			// raw detail and status.
			case 2:
				// packgetState: 8 脉率，9 测量结果
				if (reply.packgetState == 8) {

					short mPulseValue = IOUtils
							.byteArrayToShort(reply.detail, 0);
					// Pulse is reported under command 5, the code accepted in answer to a start
					// request.
					reply.command = 5;
					reply.status = 0;
					String string = Integer.toString(mPulseValue);
					reply.detail = string.getBytes();
				} else if (reply.packgetState == 9) {
					// Drops the low four bits; for example, 0x10 becomes 1 and 0x0F becomes 0.
					reply.status = reply.status >> 4;
					// These values are shorts, so the 0xFF00 marker is compared as (short) 0xFF00,
					// which is -256; without the cast, the int 65280 would never match.
					short assist = IOUtils.byteArrayToShort(reply.detail, 0);
					short sis = IOUtils.byteArrayToShort(reply.detail, 2);
					int mov = IOUtils.byteArrayToShort(reply.detail, 4);
					if (assist == 0x1100 && sis == 0x1100 && mov == 0x1100) {
						reply.status = 1;
					} else if (assist == 0x5500 && sis == 0x5500
							&& mov == 0x5500) {
						reply.status = 2;
					} else if (assist == (short) 0xFF00 && sis == (short) 0xFF00
							&& mov == (short) 0xFF00) {
						reply.status = 3;
					} else {
						// A negative third value gains 255, so -20 becomes 235.
						if (mov < 0) {
							mov = mov + 255;
						}
					}
					String string;
					// Status 0 gives values such as "130;85;70"; any status above 3 is passed on
					// as its number in text.
					switch (reply.status) {
					case 0:
						string = Integer.toString(assist) + ";"
								+ Integer.toString(sis) + ";"
								+ Integer.toString(mov);
						break;
					case 1:
						string = "设备异常，请重新测量";
						break;
					case 2:
						string = "电池电量不足，请更换电池";
						break;
					case 3:
						string = "设备异常，请重新测量";
						break;
					default:
						string = Integer.toString(reply.status);
						break;
					}

					reply.detail = string.getBytes();
				}
				break;

			// Replaces the payload with the decimal text of the short at offset 0.
			case 4:
				reply.command = 4;
				reply.detail = Integer.toString(
						IOUtils.byteArrayToShort(reply.detail, 0)).getBytes();
				break;

			}
		}

		return mReplys;

	}

	private byte[] getID(byte[] buffer) {
		
		// Payloads under 6 bytes give null.
		if (buffer.length < 6) {
			return null;
		}

		return BluetoothUtils.translateDeviceId(buffer).getBytes();
	}

	@Override
	public int getExpiration(int cmd) {
		// Start (2) waits 5000 ms; all other commands wait 3000 ms.
		switch (cmd) {
		case 2:
			return 5000;
		}
		return 3000;
	}

	@Override
	public boolean isIgnore(int expect, int value) {
		return false;
	}

	@Override
	public boolean isValid(int send, int get) {
		// Because && binds before ||, a pulse reply (5) is accepted for a start request (2) as
		// well as any exact match.
		return send == get || (send == 2)
				&& (get == 5);
	}
}
