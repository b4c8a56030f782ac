/*
 * Translates between the ring's command numbers and raw frames. pack maps a request's command
 * number 1–7 to a fixed frame from BluetoothUtils or to a frame built from ORData, and returns
 * null for any other number. unpack hands the received bytes to Decode and then replaces each
 * reply's detail with readable text: the device ID, instant readings, history records, or a
 * success or fail message for the setting commands. A cumulative history reply sets ORData's
 * shared history type to TREND, which changes the frame the next history request sends. A reply is
 * valid only when its command equals the request's, and getExpiration returns 3000 for every
 * command.
 */
package com.sellarel.mcloud.background.oxygenring;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;

public class ORProtocal implements IProtocal {
	private static final String TAG = "ORProtocal";

	@Override
	public byte[] pack(Request request) {
		int[] intArray = null;
		switch (request.command) {
		case 1:
			intArray = BluetoothUtils.MEASURE_CMD_RING_QUERY_TERMINAL;
			break;
		case 2:
			intArray = BluetoothUtils.MEASURE_CMD_INSTANCE_DATA;
			break;
		case 3:
			// The history type lives in shared ORData state and unpack changes it when history
			// replies arrive, so the frame that command 3 sends depends on earlier replies.
			if (ORData.getInstance().getHistoryType() == ORData.CUMULATION) {
				intArray = BluetoothUtils.MEASURE_CMD_HISTORY_DATA_CUMULATION;
			} else {
				intArray = BluetoothUtils.MEASURE_CMD_HISTORY_DATA_TREND;
			}
			break;
		case 4:
			intArray = BluetoothUtils.MEASURE_CMD_CACHE;
			break;
		case 5:
			intArray = ORData.getInstance().getSetUserInfoCmd();
			break;
		case 6:
			intArray = ORData.getInstance().getSetTermainalTimeCmd();
			break;
		case 7:
			intArray = ORData.getInstance().getSetBlackTimeCmd();
			break;
		}
		// An unknown command number leaves intArray null, so pack returns null instead of an empty
		// frame.
		if (intArray != null) {
			return BluetoothUtils.intArrayToByte(intArray);
		}
		return null;
	}

	@Override
	public Reply[] unpack(int deviceType, byte[] data) {
		if (data == null) {
			return null;
		}
		// 200 is the same id that ORWorker registers for this device.
		Reply[] reply = Decode.decode(data, data.length, 200);
		for (int i = 0; i < reply.length; i++) {
			Log.i(TAG, String.valueOf(reply[i].command));
			Log.i(TAG, String.valueOf(reply[i].status));
			if (reply[i].detail != null) {
				Log.i(TAG, String.valueOf(reply[i].detail.length));
			}
			// A reply without a detail keeps its original fields; every branch below rewrites
			// detail in place, so callers receive text bytes instead of the raw payload.
			if (reply[i].detail != null) {
				switch (reply[i].command) {
				case 1:
					// The first detail byte is dropped before parsing; getID then needs at least
					// six remaining bytes, or detail becomes null.
					if (reply[i].detail.length > 0) {
						byte[] bs1 = new byte[reply[i].detail.length - 1];
						System.arraycopy(reply[i].detail, 1, bs1, 0, reply[i].detail.length - 1);
						reply[i].detail = getID(bs1);
					}
					break;
				case 2:
					// More than one byte is required so that at least one payload byte remains
					// after the first is dropped; getInstantData still returns null when fewer
					// than 10 remain.
					if (reply[i].detail.length > 1) {
						byte[] bytes = new byte[reply[i].detail.length - 1];
						System.arraycopy(reply[i].detail, 1, bytes, 0, reply[i].detail.length - 1);
						reply[i].detail = getInstantData(bytes);
					}
					break;
				case 3:
					if (reply[i].detail.length > 1) {
						byte[] bytes = new byte[reply[i].detail.length - 1];
						System.arraycopy(reply[i].detail, 1, bytes, 0, reply[i].detail.length - 1);
						// The dropped first byte selects the layout: 2 means cumulative records
						// and any other value means trend records.
						if (reply[i].detail[0] == 2) {
							reply[i].detail = getComulativeValue(bytes);
							ORData.getInstance().setHistoryType(ORData.TREND);
						} else {
							reply[i].detail = getTrendValue(bytes);
						}
					}
					// This check sees detail after the conversion above, and converted text starts
					// with a digit character, so only a detail left unconverted because it had at
					// most one byte can start with the raw value 3 and reset the type to
					// CUMULATION.
					if (reply[i].detail != null && reply[i].detail.length > 0 && reply[i].detail[0] == 3) {
						ORData.getInstance().setHistoryType(ORData.CUMULATION);
					}
					break;
				case 4:
					// Only the low four bits of status are compared, so 0x1B and 0x0B both count
					// as success and 0x0A does not.
					if ((reply[i].status & 0xf) == 0xb) {
						reply[i].detail = stringToByteArray("cache succeed");
					} else {
						reply[i].detail = stringToByteArray("cache fail");
					}
					break;
				case 5:
					if ((reply[i].status & 0xf) == 0xb) {
						reply[i].detail = stringToByteArray("set userinfo succeed");
					} else {
						reply[i].detail = stringToByteArray("set userinfo fail");
					}
					break;
				case 6:
					if ((reply[i].status & 0xf) == 0xb) {
						reply[i].detail = stringToByteArray("set time succeed");
					} else {
						reply[i].detail = stringToByteArray("set time fail");
					}
					break;
				case 7:
					if ((reply[i].status & 0xf) == 0xb) {
						reply[i].detail = stringToByteArray("set time succeed");
					} else {
						reply[i].detail = stringToByteArray("set time fail");
					}
					break;
				}
			}

		}
		return reply;

	}

	/**
	 * Encodes with the platform default charset; ORWorker decodes detail with new String, which
	 * uses the same default.
	 */
	private byte[] stringToByteArray(String string) {
		return string.getBytes();
	}

	@Override
	public int getExpiration(int ins) {
		return 3000;
	}

	@Override
	public boolean isValid(int rep, int ins) {
		return rep == ins;
	}

	@Override
	public boolean isIgnore(int rep, int ins) {
		return false;
	}

	/**
	 * Payload bytes 0–3 are printed as unsigned values with Chinese year, month, day and batch
	 * labels, and bytes 4–5 form a big-endian serial number.
	 */
	private byte[] getID(byte[] bs) {
		if (bs.length < 6) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(getInt(bs[0]) + "年");
		builder.append(getInt(bs[1]) + "月");
		builder.append(getInt(bs[2]) + "日");
		builder.append("第" + getInt(bs[3]) + "批");
		builder.append(",序列号:" + intFromTwoBytes(bs, 4, 5));
		return builder.toString().getBytes();
	}

	/**
	 * Oxygen saturation, pulse rate and cadence take one byte each, steps take three bytes, and
	 * calories and distance take two bytes each, all big-endian; fields get Chinese labels with no
	 * separator between them.
	 */
	private byte[] getInstantData(byte[] bs) {
		if (bs.length < 10) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("血氧饱和度:" + getInt(bs[0]));
		builder.append("脉率值:" + getInt(bs[1]));
		builder.append("步频:" + getInt(bs[2]));
		builder.append("步数:" + getsteps(bs[3], bs[4], bs[5]));
		builder.append("消耗卡路里:" + intFromTwoBytes(bs, 6, 7));
		builder.append("移动距离:" + intFromTwoBytes(bs, 8, 9));
		return builder.toString().getBytes();
	}

	/**
	 * Six timestamp bytes come first, then 7-byte records (3 bytes of steps, 2 of calories, 2 of
	 * distance); a trailing partial record is skipped, so 20 bytes give (20 - 6) / 7 = 2 records.
	 */
	private byte[] getComulativeValue(byte[] bs) {
		if (bs.length < 6) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(getInt(bs[0]));
		builder.append("年");
		builder.append(getInt(bs[1]));
		builder.append("月");
		builder.append(getInt(bs[2]));
		builder.append("日");
		builder.append(getInt(bs[3]));
		builder.append("时");
		builder.append(getInt(bs[4]));
		builder.append("分");
		builder.append(getInt(bs[5]));
		builder.append("秒\r\n");
		for (int i = 0; i < ((bs.length - 6) / 7); i++) {
			builder.append("步数:");
			builder.append(getsteps(bs[i * 7 + 6], bs[i * 7 + 7], bs[i * 7 + 8]));
			builder.append("消耗卡路里:");
			builder.append(intFromTwoBytes(bs, i * 7 + 9, i * 7 + 10));
			builder.append("移动距离:");
			builder.append(intFromTwoBytes(bs, i * 7 + 11, i * 7 + 12));
			builder.append("\r\n");
		}
		return builder.toString().getBytes();
	}

	/**
	 * Six timestamp bytes come first, then 3-byte records of saturation, pulse rate and cadence;
	 * 17 bytes give (17 - 6) / 3 = 3 records, and the last two bytes are ignored.
	 */
	private byte[] getTrendValue(byte[] bs) {
		if (bs.length < 6) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(getInt(bs[0]));
		builder.append("年");
		builder.append(getInt(bs[1]));
		builder.append("月");
		builder.append(getInt(bs[2]));
		builder.append("日");
		builder.append(getInt(bs[3]));
		builder.append("时");
		builder.append(getInt(bs[4]));
		builder.append("分");
		builder.append(getInt(bs[5]));
		builder.append("秒\r\n");
		for (int i = 0; i < ((bs.length - 6) / 3); i++) {
			builder.append("血氧饱和度:");
			builder.append(getInt(bs[6 + i * 3]));
			builder.append("脉率值:");
			builder.append(getInt(bs[6 + i * 3 + 1]));
			builder.append("步频:");
			builder.append(getInt(bs[6 + i * 3 + 2]));
			builder.append("\r\n");
		}
		return builder.toString().getBytes();
	}

	/**
	 * Each 10-byte block holds a start time and an end time, each as year offset from 2000, month,
	 * day, hour and minute; leftover bytes fewer than 10 are ignored.
	 */
	private byte[] getTestTime(byte[] bs) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bs.length / 10; i++) {
			builder.append("开始测试时间:");
			builder.append(getInt(bs[i * 10]) + 2000);
			builder.append("年");
			builder.append(getInt(bs[i * 10 + 1]));
			builder.append("月");
			builder.append(getInt(bs[i * 10 + 2]));
			builder.append("日");
			builder.append(getInt(bs[i * 10 + 3]));
			builder.append("时");
			builder.append(getInt(bs[i * 10 + 4]));
			builder.append("分");
			builder.append("结束测试时间:");
			builder.append(getInt(bs[i * 10 + 5]) + 2000);
			builder.append("年");
			builder.append(getInt(bs[i * 10 + 6]));
			builder.append("月");
			builder.append(getInt(bs[i * 10 + 7]));
			builder.append("日");
			builder.append(getInt(bs[i * 10 + 8]));
			builder.append("时");
			builder.append(getInt(bs[i * 10 + 9]));
			builder.append("分");
			builder.append("\r\n");
		}
		return builder.toString().getBytes();
	}

	/**
	 * Builds a big-endian 24-bit unsigned value: 0x01, 0x00, 0x02 gives 65536 + 0 + 2 = 65538.
	 */
	private int getsteps(byte a, byte b, byte c) {
		return getInt(a) * (256 * 256) + getInt(b) * 256 + getInt(c);
	}

	/**
	 * Builds a big-endian 16-bit unsigned value from the two given indexes, so 0x01 and 0x2C give
	 * 256 + 44 = 300.
	 */
	private int intFromTwoBytes(byte[] byte1, int i, int j) {
		return getInt(byte1[i]) * 256 + getInt(byte1[j]);
	}

	/**
	 * Maps a signed Java byte to 0–255, so -56 becomes 200.
	 */
	private int getInt(byte a) {
		if (a < 0) {
			return 256 + a;
		} else {
			return a;
		}
	}
}
