/*
 * Converts oximeter commands to byte frames and decoded frames back to Reply objects. pack maps
 * request codes 1, 2, 3 and 5 to BluetoothUtils command arrays and returns null for any other
 * code. unpack runs Decode.decode over the buffer, then rewrites each reply: command 1 gets a
 * translated device id, and command 2 is deduplicated by serial number, has its status folded to
 * 0–3, gets "oxygen;heartRate" text, and is followed by a command 6 waveform reply. The remembered
 * serial number is state kept across calls, so one instance should serve one device stream.
 */
package com.sellarel.mcloud.background.bloodoxygenall;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.ArrayList;

public class BOAllProtocal implements IProtocal {

	private short[] decodeBufferArray = new short[0x0a00];// 解码缓存区

	@SuppressWarnings("unused")
	private short receivedPackageSerialNumber = -1;// 接收到的数据包的序列号

	@SuppressWarnings("unused")
	private int lastPos = 0;

	/**
	 * Filled in by decodeDataFrame when a command 1 (device info) frame is decoded.
	 */
	private String deviceTypeAndID;

	private static final String TAG = null;

	private static final String SEPARATOR = " ";

	public class BOInfo extends Reply {

		public int oxygen;
		public int heartRate;
		public int perfusion;

		/**
		 * For command 2 with status 0 this gives "oxygen;heartRate", e.g. 98 and 72 give "98;72".
		 * Statuses 1, 2 and 3 give fixed user messages, and any other status gives its own number.
		 * For other commands result stays null.
		 */
		public void fillDetail() {
			String result = null;
			switch (command) {
			case 2:// 开始测量
				if (status == 0) {
					result = Integer.toString(oxygen) + ";"
							+ Integer.toString(heartRate);
				} else {
					if (status == 2) {// 无手指
						result = "请将手指插入血氧仪";
					} else if (status == 1) {
						result = "电池电量不足，请更换电池";
					} else if (status == 3) {
						result = "电池电量不足，请更换电池";
					} else {
						result = Integer.toString(status);
					}

				}
				break;
			case 6:// 波形数据
				result = null;
				break;
			}

			Log.v(BOAllProtocal.TAG, "ret cmd = " + command + "details ="
					+ result);
			// Detail is replaced only when text was built, so command 6 waveform replies keep the
			// bytes set in unpack.
			if (result != null) {
				this.detail = result.getBytes();
			}

		}
	}

	@Override
	public byte[] pack(Request request) {
		byte[] ret = null;
		int[] command = null;
		switch (request.command) {
		case 1:// 查询终端
			command = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 2:// 开始测量
			command = BluetoothUtils.MEASURE_CMD_START;
			break;
		case 3:// 停止测量
			command = BluetoothUtils.MEASURE_CMD_STOP;
			break;
		case 5:// 重发上一次数据
			command = BluetoothUtils.MEASURE_CMD_RESEND_LAST_DATA;
			break;
		}

		// An unmapped request code leaves command null, and pack returns null.
		if (null != command) {
			ret = BluetoothUtils.intArrayToByte(command);
		}

		return ret;
	}

	@Override
	public Reply[] unpack(int command, byte[] buf) {
		// A null buffer yields null rather than an empty array.
		if (buf == null) {
			return null;
		}
		BOInfo r = null;// 用于测量数据的返回

		ArrayList<Reply> back = new ArrayList<Reply>();

		Reply[] ret = Decode.decode(buf, buf.length, 2);// 这里已经解包完毕
		for (Reply reply : ret) {
			Log.i(TAG, String.valueOf(reply.command));
			Log.i(TAG, String.valueOf(reply.status));
			Log.i(TAG, String.valueOf(reply.detail == null ? 0 : reply.detail.length));

			if (reply.detail != null) {
				switch (reply.command) {
				case 1:
					reply.detail = BluetoothUtils.translateDeviceId(reply.detail)
							.getBytes();
					break;
				case 2:
					StringBuilder builder = new StringBuilder();
					// A repeated serial number leaves this switch at once, so the reply is still
					// added below with its decoded status and detail unchanged.
					if (receivedPackageSerialNumber == reply.number) {
						// 该数据包已收到
						break;
					} else {

						receivedPackageSerialNumber = (short) reply.number;

						// Bits 0x30 of the status pick the case, e.g. 0x21 & 0x30 = 0x20 gives
						// status 2. Cases 3 and 2 stop here with the raw detail kept and no
						// waveform reply made.
						if ((reply.status & 0x30) == 0x30) {
							reply.status = 3;
							break;
						}

						if ((reply.status & 0x30) == 0x20) {
							reply.status = 2;
							break;
						}
						if ((reply.status & 0x30) == 0x10) {
							reply.status = 1;
						}
						// Status 1 set just above equals 0x01, so any status whose 0x30 bits are
						// 0x10 also ends here as 0. The first two detail bytes then become the
						// text, e.g. 97 and 75 give "97;75". Other statuses keep their raw value
						// and get empty detail.
						if ((reply.status == 0x41) || (reply.status == 0x01)) {
							reply.status = 0;
							builder.append(reply.detail[0]).append(";")
									.append(reply.detail[1]);
						}
						// Each byte from position 3 on is masked to 7 bits and followed by a
						// space, e.g. 0x85 becomes "5 ".
						short index = 3;
						String temp = "";
						while (index < reply.detail.length) {
							temp += String.valueOf(0x7f & reply.detail[index])
									+ SEPARATOR;// 0x7f mask the variable length.
							index++;
						}

						r = new BOInfo();
						r.command = 6;
						r.detail = temp.getBytes();

						reply.detail = builder.toString().getBytes();
					}
					break;
				}
			}
			// Replies with a command of 0 or below are dropped.
			if (reply.command > 0) {
				back.add(reply);
			}

			if (r != null) {
				back.add(r);
			}
		}

		return back.toArray(new Reply[0]);

	}

	/**
	 * Decodes frame after frame, starting each pass where outIntLen says the last frame ended,
	 * until a pass returns nothing. It returns null when no frame gave a result.
	 */
	private BOInfo[] decodeDataFrame(short[] buf) {
		int[] outIntLen = new int[1];

		ArrayList<BOInfo> resultList = new ArrayList<BOInfo>();
		int beginPos = 0;

		while (true) {
			ArrayList<BOInfo> list = decodeDataFrame(buf, beginPos, outIntLen);
			beginPos = outIntLen[0];
			resultList.addAll(list);
			if (list.isEmpty()) {
				break;
			}
		}

		if (resultList.size() == 0) {
			return null;
		}

		return resultList.toArray(new BOInfo[0]);
	}

	@SuppressWarnings("unused")
	private ArrayList<BOInfo> decodeDataFrame(short[] buf, int beginPos,
			int[] outIntLen) {
		BOInfo r = null;// 用于测量数据
		BOInfo d = null;// 设备信息及其他

		short index = 0;
		// A positive index means a header was found within the 12 positions from beginPos;
		// otherwise r keeps command 0 and the list comes back empty.
		index = BluetoothUtils.decodeIdentFrameHead(buf, beginPos, beginPos + 12);

		r = new BOInfo();

		ArrayList<BOInfo> resultList = new ArrayList<BOInfo>();

		if (index > 0) {
			index++;
			// The next frame starts after the length value, e.g. index 5 holding 8 gives 5 + 8 + 1
			// = 14.
			outIntLen[0] = index + buf[index] + 1;

			int code = buf[index + 2] & 0x0f;
			// Frames whose byte at index + 2 has its top bit set produce no reply.
			if ((buf[index + 2] & 0x80) == 0) {
				index++;
				switch (buf[index] & 0x0f) {
				case 1:
					Log.v(TAG, "dev id1=" + buf[index + 7] + ", id2 = "
							+ buf[index + 8]);
					short _devIDs[] = new short[0x06];
					System.arraycopy(buf, index + 3, _devIDs, 0, 0x06);
					deviceTypeAndID = BluetoothUtils.translateDeviceId(_devIDs);
					Log.v(TAG, "device id=" + deviceTypeAndID);

					d = new BOInfo();
					d.command = 1;
					d.status = 0;
					d.detail = deviceTypeAndID.getBytes();

					d.command = 1;
					d.detail = deviceTypeAndID.getBytes();

					Log.v(TAG, "dev =" + deviceTypeAndID);
					break;
				case 2:
					if (buf[index] == 0xa2) {
						r.command = 2;
					}
					// Measurement fields are read only when the value before the type byte is
					// 0x10, and a serial number at index + 2 equal to the last one is skipped.
					if (buf[index - 1] == 0x10) {
						if (receivedPackageSerialNumber == buf[index + 2]) {// 该数据包已收到，直接跳过
							break;
						}

						receivedPackageSerialNumber = buf[index + 2];

						if ((buf[index + 1] & 0x30) == 0x30) {
							r.command = 2;
							r.status = 3;
							break;
						}
						if ((buf[index + 1] & 0x30) == 0x20) {
							r.command = 2;
							r.status = 2;
							break;
						}

						if ((buf[index + 1] & 0x30) == 0x10) {
							r.command = 2;
							r.status = 1;
						}
						if ((buf[index + 1] == 0x41) || (buf[index + 1] == 0x01)) {
							r.command = 2;
							r.status = 0;

							r.oxygen = buf[index + 3];
							r.heartRate = buf[index + 4];
							r.perfusion = buf[index + 5];
						}

						// Ten waveform values from index + 6 to index + 15 are masked to 7 bits
						// and joined with spaces into a command 6 reply.
						int j = 0;
						String temp = "";
						j = 1;
						while (j <= 10) {
							temp += String.valueOf(0x7f & buf[index + 5 + j])
									+ " ";// 0x7f mask the variable length.
							j++;
						}

						d = new BOInfo();
						d.command = 6;
						d.detail = temp.getBytes();

					}

					break;
				case 3:
					r.command = 3;
					break;
				}
			}
		}

		// The measurement reply is returned only if one of the cases gave it a command.
		if (r.command > 0) {
			resultList.add(r);
		}

		if (d != null) {
			resultList.add(d);
		}

		return resultList;
	}

	@Override
	public int getExpiration(int command) {

		// Every command, listed or not, gets the same 3000 expiration.
		switch (command) {
		case 1:
		case 2:
		case 3:
		case 5:
		default:
			return 3000;
		}

	}

	@Override
	public boolean isValid(int command, int out_cmd) {
		// A reply is matched to an outgoing request only when their command codes are equal.
		return command == out_cmd;
	}

	@Override
	public boolean isIgnore(int command, int out_cmd) {
		return false;
	}

}
