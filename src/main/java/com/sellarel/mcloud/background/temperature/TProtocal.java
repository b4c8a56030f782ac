/*
 * Turns temperature-device command numbers into raw command bytes and turns decoded replies into
 * readable text bytes. pack picks a fixed command array from BluetoothUtils or builds one through
 * TemperatureData. unpack runs Decode.decode on the response, then replaces each reply's detail
 * according to its command number. Measurement replies also update the shared TemperatureData
 * flags: when sending is flagged and the trailing count is 0, the last package is marked and
 * sending is cleared. Every command gets a 3 s expiration, and a reply matches a request only when
 * their codes are equal.
 */
package com.sellarel.mcloud.background.temperature;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;

/**
 * 该类实现体温通讯协议中的解码和编码的处理
 */

public class TProtocal implements IProtocal {

	private static int HISTORY_RESULT_LTN = 8;// 历史数据长度

	private static final String TAG = "TProtocal";// log tag

	private int BASAL_BODY_TEMPERATERU = 0x8;

	/**
	 * An unknown command number leaves code null, so the method returns null.
	 */
	@Override
	public byte[] pack(Request req) {
		int[] code = null;
		switch (req.command) {
		case 3:
			// 发送暂停测量命令
			code = BluetoothUtils.MEASURE_CMD_TEMPERATURE_STOP;
			break;
		case 1:
			// 发送获取数据命令
			code = BluetoothUtils.MEASURE_CMD_TEMPERATURE_QUERY_TERMINAL;
			break;
		case 2:
			// 发送开始测量
			code = BluetoothUtils.MEASURE_CMD_TEMPERATURE_START;
			break;
		case 5:
			code = BluetoothUtils.MEASURE_CMD_TEMPERATURE_RESEND_LAST_DATA;
			break;
		case 7:
			// 发送清除历史数据命令
			code = TemperatureData.getInstance().getDeleteResultCmd();
			break;
		case 8:
			// 发送校对时间命令
			code = TemperatureData.getInstance().getCalabrateCmd();
			break;
		default:
			break;
		}
		if (code != null) {
			return BluetoothUtils.intArrayToByte(code);
		}
		return null;
	}

	/**
	 * A null response gives null, and replies whose detail is null are returned unchanged.
	 */
	@Override
	public Reply[] unpack(int signature, byte[] response) {
		if (response == null) {
			return null;
		}

		Reply[] result = Decode.decode(response, response.length, 8);
		for (Reply r : result) {
			if (r.detail != null) {
				switch (r.command) {
				case 5: {
					if (r.detail.length == 0 && r.status == 8) {
						// 无历史数据
						r.detail = stringToByteArray("no data");
					} else {
						// 解析离线数据
						r.detail = getHistoryResult(r.detail);
					}
					break;
				}
				case 1: {
					// 截取ID
					r.detail = getID(r.detail);
					break;
				}
				case 2: {
					// The count is read before getMeasureResult replaces detail, because bytes 6
					// and 7 are gone afterwards; with fewer than 8 bytes it stays "" and never
					// equals "0".
					String last = r.detail.length < 8 ? "" : String.valueOf(getIntFromTwoByte(r.detail, 6, 7));
					// 获得测量结果
					r.detail = getMeasureResult(r.detail);
					if (TemperatureData.getInstance().isSend() && last.equals("0")) {
						TemperatureData.getInstance().setPackageType(true);
						TemperatureData.getInstance().setSendType(false);
					}
					break;
				}
				case 3: {
					// 设置暂停测量返回结果
					if ((r.status & 0x0f) == BASAL_BODY_TEMPERATERU && (r.status & 0xf0) >> 4 == 0x00) {
						r.detail = stringToByteArray("pause measure succeed");
					} else {
						r.detail = stringToByteArray("pause measure fail");
					}
					break;
				}
				case 7: {
					// 设置清除历史数据命令返回结果
					if ((r.status & 0x0f) == BASAL_BODY_TEMPERATERU && (r.status & 0xf0) >> 4 == 0x00) {
						r.detail = stringToByteArray("clear histort data succeed");
					} else {
						r.detail = stringToByteArray("clear histort data fail");
					}
					break;
				}
				// Only a low status nibble of 9 counts as failure; any other status is reported as
				// success.
				case 8: {
					// 设置校对时间命令返回结果
					if ((r.status & 0x0f) == 0x09) {
						r.detail = stringToByteArray("recalibrate time fail");
					} else {
						r.detail = stringToByteArray("recalibrate time succeed");
					}
					break;
				}
				}
			}

		}

		return result;
	}

	// 将字符串转换为byte数组
	private byte[] stringToByteArray(String string) {
		return string.getBytes();
	}

	// 解析ID数据
	private byte[] getID(byte[] data) {
		// Expects at least 6 bytes: year, month, day and batch as single unsigned bytes, then a
		// big-endian serial in bytes 4 and 5; shorter input gives null.
		if (data.length < 6)
			return null;

		StringBuffer id = new StringBuffer();
		id.append(getInt(data[0]) + "年");
		id.append(getInt(data[1]) + "月");
		id.append(getInt(data[2]) + "日");
		id.append("第" + getInt(data[3]) + "批,");
		id.append("序列号:" + getIntFromTwoByte(data, 4, 5));

		return id.toString().getBytes();
	}

	// 解析体温和时间
	private byte[] getHistoryResult(byte[] data) {
		// Reads whole 8-byte records: two temperature bytes, then year, month, day, hour, minute
		// and second, each printed as a signed byte, with the year placed after the text "20".
		// Leftover bytes are dropped, so 17 bytes yield 2 records.
		StringBuffer results = new StringBuffer();

		for (int i = 0; i < data.length / HISTORY_RESULT_LTN; i++) {
			if (HISTORY_RESULT_LTN * (i + 1) > data.length) {
				return null;
			}

			results.append(getTemperature(data, HISTORY_RESULT_LTN * i, HISTORY_RESULT_LTN * i + 1));
			results.append("℃");
			results.append("20" + String.valueOf(data[HISTORY_RESULT_LTN * i + 2]));
			results.append("年");
			results.append(String.valueOf(data[HISTORY_RESULT_LTN * i + 3]));
			results.append("月");
			results.append(String.valueOf(data[HISTORY_RESULT_LTN * i + 4]));
			results.append("日");
			results.append(String.valueOf(data[HISTORY_RESULT_LTN * i + 5]));
			results.append("时");
			results.append(String.valueOf(data[HISTORY_RESULT_LTN * i + 6]));
			results.append("分");
			results.append(String.valueOf(data[HISTORY_RESULT_LTN * i + 7]));
			results.append("秒 ");
		}
		String result = results.toString();
		Log.i(TAG, result);

		return result.getBytes();
	}

	// 解析测量结果
	private byte[] getMeasureResult(byte[] data) {
		// Needs 8 bytes: three two-byte temperatures joined by "℃;", then a big-endian count from
		// bytes 6 and 7.
		if (data.length < 8) {
			return null;
		} else {
			StringBuffer results = new StringBuffer();
			results.append(getTemperature(data, 0, 1));
			results.append("℃;");
			results.append(getTemperature(data, 2, 3));
			results.append("℃;");
			results.append(getTemperature(data, 4, 5));
			results.append("℃;");
			results.append(getIntFromTwoByte(data, 6, 7));

			return results.toString().getBytes();
		}

	}

	/**
	 * Reads a big-endian unsigned pair, so bytes 0x01 and 0x02 give 1*256 + 2 = 258.
	 */
	private int getIntFromTwoByte(byte[] data, int high, int low) {
		return getInt(data[high]) * 256 + getInt(data[low]);
	}

	/**
	 * Both bytes are read as unsigned values, and the second is zero-padded to two digits, so 0x24
	 * and 0x05 give "36.05".
	 */
	private String getTemperature(byte[] data, int n, int m) {
		int temperature = ((data[n] & 0xf0) >> 4) * 16 + (data[n] & 0x0f);
		int decimal = ((data[m] & 0xf0) >> 4) * 16 + (data[m] & 0x0f);

		StringBuffer result = new StringBuffer();
		result.append(temperature);
		result.append(".");
		if (decimal < 10) {
			result.append("0");
		}
		result.append(decimal);

		return result.toString();
	}

	/**
	 * Maps a signed byte into 0..255, so -1 becomes 255.
	 */
	private int getInt(byte number) {
		if (number < 0) {
			return 256 + number;
		} else {
			return (int) number;
		}
	}

	// 定义一些命令的超时时间
	@Override
	public int getExpiration(int command) {
		// Every command, listed or not, gets 3000 ms.
		switch (command) {
		case 2:
			return 3 * 1000;
		case 3:
			return 3 * 1000;
		case 5:
			return 3 * 1000;
		case 1:
			return 3 * 1000;
		case 7:
			return 3 * 1000;
		default:
			return 3 * 1000;
		}
	}

	@Override
	public boolean isValid(int request, int response) {
		return request == response;
	}

	@Override
	public boolean isIgnore(int request, int response_status) {
		return false;
	}

	public void progressing(Reply reply) {
	}

}
