/*
 * Builds and parses the byte frames exchanged with an ECG device, serving as the IProtocal for
 * request/reply code. pack checks each request's parameter length against its command and wraps
 * the request with packageData into a frame made of a start byte, command, sequence mark, body
 * length, body and check byte. unpack appends incoming bytes to an internal buffer, then
 * repeatedly validates complete frames at its front, cuts them off and turns each into a Reply,
 * while partial frames stay buffered for the next call. getExpiration, isIgnore and isValid give
 * the caller per-command timing and reply-matching rules.
 */
package com.sellarel.mcloud.background.ecg;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EcgProtocal implements IProtocal {

	private static final String TAG = "EcgIO";
	/**
	 * Start byte, command, mark and body length; the check byte follows the body, so a frame is 4
	 * + body + 1 bytes.
	 */
	private static final int PACKAGE_HEADER_LEN = 4;
	public static final int TIME_OUT_TICKS = 100;
	public static final int ERROR_READ_TIMEOUT = -1;
	public static final int ERROR_READ_INCOMPLETE = -2;
	public static final int ERROR_OUTPUT_SOCKET_BROKEN = -3;
	public static final int ERROR_INPUT_SOCKET_BROKEN = -4;
	public static final int ERROR_COMMAND_QUEUE_BROKEN = -5;
	public static final int ERROR_HEADER_MARK = -6;
	public static final int ERROR_NS_NR_UNMATCH = -7;
	public static final int ERROR_SIZE_UNMATCH = -8;
	public static final int ERROR_CHECK = -9;
	/**
	 * Static, so these sequence numbers are shared by every instance; only their low 4 bits go
	 * into a frame.
	 */
	private static byte mNS = 0;// 发送序号
	private static byte mNR = 0;

	/**
	 * Holds received bytes across unpack calls until complete frames can be cut from its front;
	 * mDataLen counts the valid bytes.
	 */
	private byte[] mDataBuffer = new byte[2048];
	private int mDataLen;
	private EcgLogReporter mReporter;

	public EcgProtocal() {
		mDataLen = 0;
		mReporter = EcgLogReporter.getInstance();
	}

	/**
	 * Command codes carried in byte 1 of each frame; pack has no case for the EXCEPTION and FATAL
	 * codes 30–42.
	 */
	public static final class CMD {
		public static final byte IDLE = 0;
		public static final byte INITIAL = 1;
		public static final byte SET_TIME = 2;
		public static final byte CONFIRM_NETWORK = 3;
		public static final byte CONFIRM_SOCKET = 4;
		public static final byte SET_WINDOW_LEN = 5;
		public static final byte QUERY_SDCARD_ROOM = 8;
		public static final byte QUERRY_BUTTERY = 9;
		public static final byte START_MONITOR = 10;
		public static final byte STOP_MONITOR = 11;
		public static final byte CONFIG_PATIENT_BASE_INFO = 12;
		public static final byte CONFIG_PATIENT_EXT_INFO = 13;
		public static final byte FILE_BROWSE = 15;
		public static final byte FILE_OPEN = 16;
		public static final byte FILE_CLOSE = 17;
		public static final byte FECTH_LATEST_EVENTS = 51;
		public static final byte FECTH_LATEST_HEART_RATE = 52;
		public static final byte FECTH_LATEST_ECG = 53;
		public static final byte FECTH_LATEST_VRG = 54;
		public static final byte FECTH_LATEST_VR = 55;
		public static final byte FECTH_HISTORY_EVENTS = 56;
		public static final byte FECTH_HISTORY_HEART_RATE = 57;
		public static final byte FECTH_HISTORY_ECG = 58;
		public static final byte FECTH_HISTORY_RR = 59;
		public static final byte SET_UNCONFIRTABLE = 60;
		public static final byte SET_HEART_RATE_LIMIT = 100;
		public static final byte SET_CURRENT_CHANEL = 101;
		public static final byte SET_ELECTRODE_MODE = 102;
		public static final byte SET_ELECTRODE_FILTER = 103;
		public static final byte EXCEPTION1 = 30; // 通道脱落异常
		public static final byte EXCEPTION2 = 31; // 通道干扰异常
		public static final byte EXCEPTION3 = 32; // 连续无R波异常
		public static final byte EXCEPTION4 = 33; // 连续心率过速异常
		public static final byte EXCEPTION5 = 34; // 连续心率过缓异常
		public static final byte EXCEPTION6 = 35; // 心室停搏异常
		public static final byte EXCEPTION_FILE = 36;
		public static final byte EXCEPTION8 = 37;
		public static final byte EXCEPTION9 = 38;
		public static final byte EXCEPTION10 = 39;
		public static final byte FATAL_EXCEPTION_FORMAT = 40;
		public static final byte FATAL_EXCEPTION_FILE_SYSTEM = 41;
		public static final byte FATAL_EXCEPTION_NO_RESPONSE = 42;
	}

	@Override
	public byte[] pack(Request request) {
		byte[] params = request.params;
		int command = request.command;

		byte[] data = null;
		// Returns null when params is missing or has the wrong length for the command, or when the
		// command has no case; commands without a length check ignore params.
		switch (command) {
		case CMD.IDLE:
			return packageData(CMD.IDLE, null);
		case CMD.INITIAL:// 初始化
			return packageData(CMD.INITIAL, null);
		case CMD.SET_TIME:// 设置时间
			if (params != null && params.length == 7) {
				return packageData(CMD.SET_TIME, params);
			}
			return null;
		case CMD.CONFIRM_NETWORK:
			return packageData(CMD.CONFIRM_NETWORK, null);
		case CMD.CONFIRM_SOCKET:
			return packageData(CMD.CONFIRM_SOCKET, null);
		case CMD.SET_WINDOW_LEN:
			if (params != null && params.length == 1) {
				return packageData(CMD.SET_WINDOW_LEN, params);
			}
			return null;
		case CMD.QUERY_SDCARD_ROOM:// 查询SD卡空间
			return packageData(CMD.QUERY_SDCARD_ROOM, null);
		case CMD.QUERRY_BUTTERY:// 查询电池
			return packageData(CMD.QUERRY_BUTTERY, null);
		case CMD.START_MONITOR:// 开始监测
			// Start and stop always send the fixed one-byte body 0x01, whatever params holds.
			return packageData(CMD.START_MONITOR, new byte[] { 0x01 });
		case CMD.STOP_MONITOR:// 停止监测
			return packageData(CMD.STOP_MONITOR, new byte[] { 0x01 });
		case CMD.CONFIG_PATIENT_BASE_INFO:// 设置用户基本信息
			if (params != null && params.length == 26) {
				data = packageData(CMD.CONFIG_PATIENT_BASE_INFO, params);
				return data;
			}
			return null;
		case CMD.CONFIG_PATIENT_EXT_INFO:// 设置监测对象基本信息
			if (params != null && params.length == 21) {
				return packageData(CMD.CONFIG_PATIENT_EXT_INFO, params);
			}
			return null;
		case CMD.FILE_BROWSE:
			if (params != null && params.length == 2) {
				return packageData(CMD.FILE_BROWSE, params);
			}
			return null;
		case CMD.FILE_OPEN:
			if (params != null && params.length == 2) {
				return packageData(CMD.FILE_OPEN, params);
			}
			return null;
		case CMD.FILE_CLOSE:
			if (params != null && params.length == 2) {
				return packageData(CMD.FILE_CLOSE, params);
			}
			return null;
		case CMD.FECTH_LATEST_EVENTS:// 提取最新事件
			return packageData(CMD.FECTH_LATEST_EVENTS, null);
		case CMD.FECTH_LATEST_HEART_RATE:// 提取最新心率
			return packageData(CMD.FECTH_LATEST_HEART_RATE, null);
		case CMD.FECTH_LATEST_ECG:
			if (params != null && params.length == 4) {
				return packageData(CMD.FECTH_LATEST_ECG, params);
			}
			return null;
		case CMD.FECTH_LATEST_VRG:
			if (params != null && params.length == 4) {
				return packageData(CMD.FECTH_LATEST_VRG, params);
			}
			return null;
		case CMD.FECTH_LATEST_VR:
			if (params != null && params.length == 4) {
				return packageData(CMD.FECTH_LATEST_VR, params);
			}
			return null;
		case CMD.FECTH_HISTORY_EVENTS:
			if (params != null && params.length == 4) {
				return packageData(CMD.FECTH_HISTORY_EVENTS, params);
			}
			return null;
		case CMD.FECTH_HISTORY_HEART_RATE:
			if (params != null && params.length == 4) {
				return packageData(CMD.FECTH_HISTORY_HEART_RATE, params);
			}
			return null;
		case CMD.FECTH_HISTORY_ECG:
			if (params != null && params.length == 4) {
				return packageData(CMD.FECTH_HISTORY_ECG, params);
			}
			return null;
		case CMD.SET_UNCONFIRTABLE:
			if (params != null && params.length == 3) {
				return packageData(CMD.SET_UNCONFIRTABLE, params);
			}
			return null;
		case CMD.FECTH_HISTORY_RR:
			if (params != null && params.length == 2) {
				return packageData(CMD.FECTH_HISTORY_RR, params);
			}
			return null;
		case CMD.SET_HEART_RATE_LIMIT:
			if (params != null && params.length == 1) {
				return packageData(CMD.SET_HEART_RATE_LIMIT, params);
			}
			return null;
		case CMD.SET_CURRENT_CHANEL:
			if (params != null && params.length == 1) {
				return packageData(CMD.SET_CURRENT_CHANEL, params);
			}
			return null;
		case CMD.SET_ELECTRODE_MODE:
			// 0关闭普通电极方式
			if (params != null && params.length == 1) {
				return packageData(CMD.SET_ELECTRODE_MODE, params);
			}
			return null;
		case CMD.SET_ELECTRODE_FILTER:
			if (params != null && params.length == 4) {
				return packageData(CMD.SET_ELECTRODE_FILTER, params);
			}

			return null;
		}

		return null;
	}

	@Override
	public int getExpiration(int command) {
		// Start and stop get 2000 and every other command gets 1500; the caller decides the unit.
		if (command == CMD.STOP_MONITOR || command == CMD.START_MONITOR) {
			return 2000;
		}
		return 1500;
	}

	@Override
	public boolean isIgnore(int reqCommand, int rspCommand) {
		// Marks a reply as ignorable only when it is a FECTH_LATEST_VRG (54) reply arriving while
		// a different command is pending.
		if (reqCommand != rspCommand && rspCommand == CMD.FECTH_LATEST_VRG) {
			return true;
		}
		return false;
	}

	private byte[] packageData(byte cmd, byte[] data) {
		Log.v(TAG, "send data=" + mNS + "mNR =" + mNR);
		int len = 0;
		// Sequence mark: NS in the high nibble and NR in the low one, e.g. NS 3 and NR 5 give
		// 0x35.
		byte mMark = (byte) (((mNS & 0x0F) << 4) | (mNR & 0x0F));
		if (data != null) {
			len = data.length;
		}

		byte[] sendData = new byte[PACKAGE_HEADER_LEN + len + 1];
		sendData[0] = (byte) 0xC6;
		sendData[1] = (cmd);
		sendData[2] = (mMark);
		// The length field is one byte, so it reads back as 0–255.
		sendData[3] = (byte) (len);
		if (data != null) {
			System.arraycopy(data, 0, sendData, PACKAGE_HEADER_LEN,
					data.length);
		}

		// The check covers the header and body as unsigned bytes; e.g. IDLE with no body sums
		// 0xC6+0+0+0 = 198, and only that sum's low byte is then passed to getComplement.
		long check = 0;
		for (int i = 0; i < PACKAGE_HEADER_LEN + len; i++) {
			check += IOUtils.signedConvertToUnsigned(sendData[i]);
		}

		// Keeps only the low 8 bits of the sum before complementing; checkValid does the same on
		// receive, so both sides agree.
		check = (byte) check;
		byte sum = (byte) check;

		check = IOUtils.getComplement((byte) check);

		// sum plus its complement, logged for verification
		byte bCheck = sum;
		bCheck += (byte) check;
		Log.v("processor", "check = " + bCheck);

		// The check byte goes last, right after the body.
		sendData[PACKAGE_HEADER_LEN + len] = (byte) check;

		return sendData;
	}

	@Override
	public Reply[] unpack(int request, byte[] buffer) {
		// If the new bytes cannot fit after what is already buffered, all buffered bytes,
		// including any partial frame, are dropped and the buffer starts over.
		if (mDataLen >= mDataBuffer.length
				|| buffer.length > mDataBuffer.length - mDataLen) {
			Arrays.fill(mDataBuffer, (byte) 0);
			mDataLen = 0;
		}
		// copyLen is less than buffer.length only when buffer alone is over 2048 bytes, and then
		// its tail is not kept.
		int copyLen = Math.min(buffer.length, mDataBuffer.length - mDataLen);
		System.arraycopy(buffer, 0, mDataBuffer, mDataLen, copyLen);
		mDataLen += copyLen;

		Log.v(TAG, "recv for cmd =" + request + "bufferLen = " + mDataLen
				+ ", recv =" + IOUtils.cmdToString(mDataBuffer, mDataLen));
		int ret = 0;
		ArrayList<Reply> list = new ArrayList<Reply>();
		// Each pass checks the frame at the front of mDataBuffer; a good frame becomes a Reply and
		// is removed, and the loop repeats while bytes remain.
		do {
			ret = checkValid(mDataBuffer, mDataLen);
			// A bad start byte means frame boundaries are lost, so every buffered byte is
			// discarded.
			if (ret == ERROR_HEADER_MARK) {

				Arrays.fill(mDataBuffer, (byte) 0);
				mDataLen = 0;
				Log.e(TAG, "recv for cmd =" + request + "failed = " + ret);
				mReporter.logCommandRecv("[error: not start with C6]："
						+ IOUtils.cmdToString(mDataBuffer, mDataLen));
				break;
			}

			// There are not yet enough bytes for the declared body, so they stay buffered for the
			// next unpack call to complete.
			if (ret == ERROR_READ_INCOMPLETE) {
				Log.e(TAG, "recv for cmd =" + request + "failed = " + ret);
				break;
			}

			mReporter.logCommandRecv(mDataBuffer[1] + "\t"
					+ IOUtils.cmdToString(mDataBuffer, mDataLen));
			if (ret == ERROR_CHECK) {
				mReporter.logCommandRecv("[error] check err");
				// A bad check on a frame for the pending request drops only that frame and keeps
				// the bytes after it; on any other frame the whole buffer is cleared. Either way,
				// no later frame is parsed in this call.
				if (request == mDataBuffer[1]) {
					int bodyLen = getPackageLen(mDataBuffer);
					mDataLen = mDataLen - (bodyLen + PACKAGE_HEADER_LEN + 1);
					if (mDataLen < 0)
						mDataLen = 0;
					System.arraycopy(mDataBuffer, bodyLen
							+ PACKAGE_HEADER_LEN + 1, mDataBuffer, 0, mDataLen);
					Log.e(TAG, "recv for cmd =" + request + "failed = " + ret
							+ "return cmd=" + mDataBuffer[1]);
				} else {
					Arrays.fill(mDataBuffer, (byte) 0);
					mDataLen = 0;
					Log.e(TAG, "recv for cmd =" + request + "failed = " + ret);
				}
				break;
			}

			Log.v(TAG, "recv for cmd =" + request + "bufferLen = " + mDataLen
					+ ", recv content=" + IOUtils.cmdToString(mDataBuffer, mDataLen));
			int bodyLen = getPackageLen(mDataBuffer);
			byte[] data = unpackageData(mDataBuffer, mDataLen);
			Reply replay = new Reply();
			replay.command = mDataBuffer[1];
			replay.status = 0;
			// A reply with command 0 is reported as the pending request with status 1; other
			// replies keep their own command with status 0.
			if (replay.command == 0) {
				replay.command = request;
				replay.status = 1;
			}
			replay.detail = data;

			int dataLen = replay.detail == null ? 0 : replay.detail.length;
			Log.v(TAG, "send command reply cmd = " + replay.command + "["
					+ dataLen + "]" + "for cmd = " + request);
			list.add(replay);
			// Example: 12 buffered bytes holding a frame with a 2-byte body and then one with an
			// empty body; 12 - (2+4+1) = 5 remain, bytes 7..11 move to the front, and the next
			// pass consumes those 5 and stops.
			mDataLen = mDataLen - (bodyLen + PACKAGE_HEADER_LEN + 1);
			if (mDataLen <= 0) {
				mDataLen = 0;
				break;
			}
			Log.v(TAG, "reply cmd = " + replay.command + "for cmd = " + request);

			System.arraycopy(mDataBuffer, PACKAGE_HEADER_LEN + bodyLen + 1,
					mDataBuffer, 0, mDataLen);
		} while (ret == 0);
		Reply[] replys = new Reply[] {};
		// Returns null, not an empty array, when no complete valid frame was found.
		return list.size() > 0 ? list.toArray(replys) : null;

	}

	private int getPackageLen(byte[] data) {
		// Reads the length byte as unsigned, so 0xFF means 255.
		return IOUtils.signedConvertToUnsigned(data[3]);
	}

	private int checkValid(byte[] data, int len) {
		int ret = 0;
		int headerMark = IOUtils.signedConvertToUnsigned(data[0]);
		// Received frames must start with 0x6C.
		if (headerMark != 0x6c) {
			Log.e("processor", "header");
			return ERROR_HEADER_MARK;
		}
		byte NS = (byte) ((data[2] >>> 4) & 0x0F);
		Log.d("processor", "NS = " + NS + "mNR=" + mNR);
		// A sequence mismatch is only logged; the frame is still accepted.
		if (NS != mNR) {
			Log.e("processor", "NS NR ");
		}
		int bodyLen = IOUtils.signedConvertToUnsigned(data[3]);
		// The whole frame (4-byte header, body and check byte) must be present before the check
		// byte can be read.
		if (len < bodyLen + 4 + 1) {
			Log.e("processor", "length =" + len + ", len=" + (bodyLen + 4 + 1));
			return ERROR_READ_INCOMPLETE;
		}

		long check = 0x00L;
		for (int i = 0; i < ((4 + bodyLen)); i++) {
			check += IOUtils.signedConvertToUnsigned(data[i]);
		}

		check = (byte) check;

		check = IOUtils.getComplement((byte) check);

		// Rejects the frame when the recomputed value differs from the byte right after the body.
		if (check != data[4 + bodyLen]) {
			Log.e(TAG, "check = " + check + ", slave check = "
					+ data[4 + bodyLen]);

			return ERROR_CHECK;
		}

		return ret;
	}

	private byte[] unpackageData(byte[] data, int len) {
		byte[] body = null;
		// Validates the frame again, so a body comes back only for a frame that passes checkValid;
		// an empty body also gives null.
		int bCheck = checkValid(data, len);
		if (bCheck == 0) {
			if (len < 4) {
				return null;
			}

			int bodyLen = getPackageLen(data);
			if (bodyLen > 0) {
				body = new byte[bodyLen];
				System.arraycopy(data, PACKAGE_HEADER_LEN, body, 0, bodyLen);
			}

		}
		return body;
	}

	@Override
	public boolean isValid(int reqCommand, int rspcommand) {
		// Any response code above 35 is valid for any request; at or below 35 it must match the
		// request or be 0.
		if (rspcommand > 35) {
			return true;
		}
		if (reqCommand == rspcommand || rspcommand == 0x00) {
			return true;
		}
		return false;
	}

}
