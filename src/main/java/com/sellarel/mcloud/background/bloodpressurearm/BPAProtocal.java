/*
 * Turns the arm monitor's numeric request commands into byte commands and decodes the device's
 * replies into Reply objects whose detail holds readable text. pack picks a fixed command from
 * BluetoothUtils or one built by the shared BPData singleton. unpack runs Decode over the raw
 * buffer and then rewrites each reply's command, status and detail by command number and, for
 * command 2, by packet state. The worker delegates packing, unpacking, timeouts and reply matching
 * here, so getExpiration and isValid must agree with the commands that unpack emits, including the
 * relabelled command 5.
 */
package com.sellarel.mcloud.background.bloodpressurearm;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BPData;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

public class BPAProtocal implements IProtocal {

	private static final String TAG = "BPProtocal";

	/**
	 * Commands 8 and 6 are built from whatever BPData currently holds, so that singleton must be
	 * set up before such a request is packed.
	 */
	@Override
	public byte[] pack(Request request) {
		int[] cmd = null;
		switch (request.command) {
		case 2:
			cmd = BluetoothUtils.MEASURE_CMD_START;
			break;
		case 3:
			cmd = BluetoothUtils.MEASURE_CMD_STOP;
			break;
		case 1:
			cmd = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 8:
			cmd = BPData.getInstance().getSettingCmd();
			break;
		case 0x06:
			cmd = BPData.getInstance().getCalabateTimeCmd();
			break;
		case 4:
			cmd = BluetoothUtils.MEASURE_CMD_DETECT_STATIC_PRESSURE;
			break;
		default:
			break;
		}
		// Any command number outside the six cases leaves cmd null, and the caller gets null
		// instead of a packet.
		if (cmd == null) {
			return null;
		}
		return BluetoothUtils.intArrayToByte(cmd);
	}

	/**
	 * Replies without detail bytes skip the switch and are returned exactly as Decode produced
	 * them.
	 */
	@Override
	public Reply[] unpack(int state, byte[] reply) {
		if (reply == null) {
			return null;
		}
		Reply[] replies = Decode.decode(reply, reply.length, 8);
		for (Reply r : replies) {
			Log.i(TAG, r.command + "");
			Log.i(TAG, r.status + "");
			Log.i(TAG, (r.detail == null ? 0 : r.detail.length) + "");

			if (r.detail != null) {
				switch (r.command) {
				case 1:
					r.detail = getID(r.detail);
					break;
				case 8:
					r.command = 8;
					// Only the status bits above the low four count here, so 0x10 becomes 1
					// (failure) and 0x0F becomes 0 (success).
					r.status >>= 4;
					if (r.status == 0) {
						r.detail = "设置成功".getBytes();
					} else {
						r.detail = "设置失败".getBytes();
					}
					break;
				case 0x06:
					r.command = 6;
					r.status >>= 4;
					if (r.status == 0) {
						r.detail = "校时成功".getBytes();
					} else {
						r.detail = "校时失败".getBytes();
					}
					break;
				case 4:
					r.command = 4;
					// The first two detail bytes are read as one short and sent on as decimal
					// text.
					int pressure = IOUtils.byteArrayToShort(r.detail, 0);
					r.detail = Integer.toString(pressure).getBytes();
					break;
				case 2:
					// Command 2 replies differ by packet state: 10 is reported as command 2 with
					// status 0; 8 carries one value and is relabelled command 5, which isValid
					// accepts for a command 2 request; 9 and 11 carry three shorts at offsets 0, 2
					// and 4.
					if (r.packgetState == 10) {
						r.command = 2;
						r.status = 0;
					} else if (r.packgetState == 8) {
						int value = IOUtils.byteArrayToShort(r.detail, 0);
						r.command = 5;
						r.status = 0;
						r.detail = Integer.toString(value).getBytes();
					} else if (r.packgetState == 9 || r.packgetState == 11) {
						r.status >>= 4;

						int detail1 = BPData.getInstance().byteArrayToShort(r.detail, 0);
						int detail2 = BPData.getInstance().byteArrayToShort(r.detail, 2);
						int detail3 = BPData.getInstance().byteArrayToShort(r.detail, 4);
						// the device reports errors by repeating a marker value in all three fields
						if (detail1 == 4352 && detail2 == 4352
								&& detail3 == 4352) {
							r.status = 1;
						} else if (detail1 == 21760 && detail2 == 21760
								&& detail3 == 21760) {
							r.status = 2;
						} else if (detail1 == 65280 && detail2 == 65280
								&& detail3 == 65280) {
							r.status = 3;
						} else if (detail3 < 0) {
							detail3 += 255;
						}
						String str = null;
						// Status 0 joins the three values with semicolons, so 120, 80 and 72 give
						// "120;80;72". Statuses 1 to 3 map to fixed messages, with 1 and 3 sharing
						// one text, and any other status is sent as its number.
						switch (r.status) {
						case 0:
							str = Integer.toString(detail1) + ";" + Integer.toString(detail2) + ";" + Integer.toString(detail3);
							break;
						case 1:
							str = "设备异常，请重新测量";
							break;
						case 2:
							str = "电池电量不足，请更换电池";
							break;
						case 3:
							str = "设备异常，请重新测量";
							break;
						default:
							str = Integer.toString(r.status);
							break;
						}
						r.detail = str.getBytes();
					}
					break;
				case 3:
					r.command = 3;
					break;
				}
			}
		}

		return replies;
	}

	/**
	 * A device id shorter than 6 bytes becomes a null detail, not a translated string.
	 */
	private byte[] getID(byte[] id) {
		if (id.length < 6) {
			return null;
		}
		String str = BluetoothUtils.translateDeviceId(id);
		return str.getBytes();
	}

	/**
	 * Returns the timeout in milliseconds: 5000 for command 2, and 3000 for every other command.
	 */
	@Override
	public int getExpiration(int comand) {
		int s;
		switch (comand) {
		case 2:
			s = 5;
			break;
		default:
			s = 3;
			break;
		}
		return s * 1000;
	}

	/**
	 * A reply matches its request when the numbers are equal, or when a command 2 request gets the
	 * command 5 value that unpack derives from packet state 8.
	 */
	@Override
	public boolean isValid(int rawCommand, int operatingCommand) {
		if (rawCommand == operatingCommand)
			return true;
		if (rawCommand == 2) {
			if (operatingCommand == 5) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isIgnore(int rawCommand, int receiveCommand) {
		return false;
	}

}
