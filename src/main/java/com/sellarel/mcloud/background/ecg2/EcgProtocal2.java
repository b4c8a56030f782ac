/*
 * Builds outgoing command frames for a device link and parses incoming reply frames into Reply
 * objects. pack decides, per command code, whether a payload is required and what its exact length
 * must be. packageData then wraps it as mark byte 0xC6, command, one-byte length, payload and a
 * check byte. unpack appends each received chunk to an internal buffer kept between calls. It then
 * validates the front of that buffer with checkValid (mark 0x6C, two-byte length, check byte) and
 * cuts out each complete frame. Because the buffer carries state, the chunks of one stream must
 * reach the same instance in order.
 */
package com.sellarel.mcloud.background.ecg2;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EcgProtocal2 implements IProtocal {
	public static final class CMD {
		public final static byte IDLE = 0x00;
		public final static byte INITIAL = 0x01;
		public final static byte SET_TIME = 0x02;
		public final static byte CONFIRM_NETWORK = 0x03;
		public final static byte CONFIRM_SOCKET = 0x04;
		public final static byte SET_WINDOW_LEN = 0x05;

		public static final byte QUERY_SDCARD_ROOM = 0x08;
		public static final byte QUERRY_BUTTERY = 0x09;

		public static final byte STOP_MONITOR = 0x0B;
		public static final byte START_MONITOR = 0x0A;
		public static final byte SET_USER_BASE_INFO = 0x0C;

		public static final byte SET_WIFI = 0x16;
		public static final byte GET_WIFI = 0x15;
		public static final byte SET_BT_ALARM = 0x17;

		public static final byte EXCEPTION1 = 0x1E;
		public static final byte EXCEPTION2 = 0x1F;
		public static final byte EXCEPTION3 = 0x20;
		public static final byte EXCEPTION4 = 0x21;
		public static final byte EXCEPTION5 = 0x22;
		public static final byte EXCEPTION6 = 0x23;
		public static final byte EXCEPTION_FILE = 0x24;
		public static final byte EXCEPTION8 = 0x25;
		public static final byte EXCEPTION9 = 0x26;
		public static final byte EXCEPTION10 = 0x27;

		public static final byte FATAL_EXCEPTION_FORMAT = 0x28;
		public static final byte FATAL_EXCEPTION_FILE_SYSTEM = 0x29;
		public static final byte FATAL_EXCEPTION_NO_RESPONSE = 0x2A;

		public static final byte FILE_BROWSE = 0x0F;
		public static final byte FILE_OPEN = 0x10;
		public static final byte FILE_CLOSE = 0x11;

		public static final byte FECTH_LATEST_EVENTS = 0x33;
		public static final byte FECTH_LATEST_HEART_RATE = 0x34;
		public static final byte FECTH_LATEST_ECG = 0x35;
		public static final byte FECTH_LATEST_VRG = 0x36;
		public static final byte FECTH_LATEST_VR = 0x37;

		public static final byte FECTH_HISTORY_EVENTS = 0x38;
		public static final byte FECTH_HISTORY_HEART_RATE = 0x39;
		public static final byte FECTH_HISTORY_ECG = 0x3A;
		public static final byte FECTH_HISTORY_RR = 0x3B;

		public static final byte FECTH_LATEST_RP = 0x3D;
		public static final byte FECTH_HISTORY_RP = 0x3E;
		public static final byte SET_UNCONFIRTABLE = 0x3C;

		public final static byte SET_HEART_RATE_LIMIT = 0x64;
		public final static byte SET_CURRENT_CHANEL = 0x65;
		public final static byte SET_ELECTRODE_MODE = 0x66;
		public final static byte SET_ELECTRODE_FILTER = 0x67;
	}

	public final static int TIME_OUT_TICKS = 100;
	/**
	 * Negative codes from checkValid; unpack drops all buffered bytes on ERROR_READ_TIMEOUT and
	 * waits for more on ERROR_READ_INCOMPLETE.
	 */
	public final static int ERROR_READ_TIMEOUT = -1;
	public final static int ERROR_READ_INCOMPLETE = -2;
	public final static int ERROR_OUTPUT_SOCKET_BROKEN = -3;
	public final static int ERROR_INPUT_SOCKET_BROKEN = -4;
	public final static int ERROR_COMMAND_QUEUE_BROKEN = -5;
	public final static int ERROR_HEADER_MARK = -6;
	public final static int ERROR_NS_NR_UNMATCH = -7;
	public final static int ERROR_SIZE_UNMATCH = -8;
	public final static int ERROR_CHECK = -9;

	/**
	 * Reply frames carry a 5-byte header (mark, command, byte at index 2, two-byte length) and
	 * send frames a 3-byte one (mark, command, one-byte length); both end with one check byte.
	 */
	private final static int PACKAGE_RECV_HEADER_LEN = 5;
	private final static int PACKAGE_SEND_HEADER_LEN = 3;

	private final static String TAG = "EcgIO";
	private static byte mNS;
	private static byte mNR;

	// Received data buffer
	private byte[] mDataBuffer = new byte[2048];
	/**
	 * Number of pending bytes at the start of mDataBuffer; consumed frames are shifted out, so the
	 * next frame always begins at index 0.
	 */
	private int mDataLen;

	/**
	 * Shared logger; check-byte failures are recorded through its command log.
	 */
	private EcgLogReporter mReporter = EcgLogReporter.getInstance();

	/**
	 * Returns null for unlisted commands and when the payload length does not match what the
	 * command needs; a payload given to a no-argument command is ignored.
	 */
	@Override
	public byte[] pack(Request request) {
		byte[] data = null;

		byte[] param = request.params;
		switch (request.command) {
		// Commands sent with no payload; for example 0x01 becomes C6 01 00 plus the check byte
		// derived from the sum 0xC7.
		case 0:
		case 1:
		case 3:
		case 4:
		case 8:
		case 9:
		case 21:
		case CMD.FECTH_LATEST_EVENTS:
		case 52: /* FECTH_LATEST_HEART_RATE= 0x34; */
			data = packageData((byte) request.command, null);
			break;
		case CMD.FECTH_LATEST_VRG:
		case CMD.FECTH_LATEST_VR:
		case CMD.FECTH_LATEST_ECG:
		case CMD.FECTH_HISTORY_EVENTS:
		case CMD.FECTH_HISTORY_HEART_RATE:
			if (param != null && param.length == 4) {
				data = packageData((byte) request.command, param);
			}
			break;

		case CMD.FECTH_HISTORY_ECG:
			if (param != null && param.length == 8) {
				data = packageData((byte) request.command, param);
			}
			break;

		case CMD.SET_CURRENT_CHANEL:
		case CMD.SET_ELECTRODE_FILTER:
		case CMD.SET_ELECTRODE_MODE:
		case CMD.SET_HEART_RATE_LIMIT:
		case 5:
			if (param != null && param.length == 1) {
				data = packageData((byte) request.command, param);
			}
			break;
		case 2:
			if (param != null && param.length == 7) {
				data = packageData((byte) request.command, param);
			}

			break;
		// Monitor start and stop always send the single byte 1, whatever params holds.
		case 10:
		case 11:
			data = packageData((byte) request.command, new byte[] { 1 });
			break;

		case 15:
		case 16:
		case 17:
		case CMD.FECTH_HISTORY_RR:
			if (param != null && param.length == 2) {
				data = packageData((byte) request.command, param);
			}

			break;
		// Command 12 passes params through with any length, including null.
		case 12:
			data = packageData((byte) request.command, param);
			break;

			/* SET_UNCONFIRTABLE = 0x3C; */
		case 0x3C:
		case CMD.SET_BT_ALARM:
			if (param != null && param.length == 3) {
				data = packageData((byte) request.command, param);
			}
			break;

		/* SET_WIFI= 0x16 */
		case CMD.SET_WIFI:
			if (param != null && param.length == 41) {
				data = packageData((byte) request.command, param);
			}
			break;
		}
		return data;
	}

	/**
	 * Returns every complete, valid frame now buffered as replies, or null when none is ready;
	 * toCmd is the command awaited and decides how a corrupt frame is handled.
	 */
	@Override
	public Reply[] unpack(int toCmd, byte[] data) {

		// If the stored bytes plus the new chunk would overflow, the stored bytes are dropped; for
		// example with 2000 of 2048 bytes held, a 100-byte chunk discards the 2000 and the buffer
		// then holds only those 100.
		if (mDataLen >= mDataBuffer.length
				|| data.length > mDataBuffer.length - mDataLen) {
			Arrays.fill(mDataBuffer, (byte) 0);
			mDataLen = 0;
		}
		// A single chunk larger than the buffer grows it to exactly that size; mDataLen is already
		// 0 here because the check above has fired.
		if (data.length > mDataBuffer.length) {
			mDataBuffer = new byte[data.length];
		}
		System.arraycopy(data, 0, mDataBuffer, mDataLen, data.length);
		mDataLen += data.length;

		ArrayList<Reply> array = new ArrayList<Reply>();
		for (;;) {
			int check_result = checkValid(mDataBuffer, mDataLen);
			// A wrong mark byte or a length outside 0..600 means the frame start is lost, so all
			// buffered bytes are discarded.
			if (check_result == ERROR_READ_TIMEOUT) {
				Arrays.fill(mDataBuffer, (byte) 0);
				mDataLen = 0;
				Log.e(TAG, "recv for cmd =" + toCmd + "failed = "
						+ check_result);
				break;
			}
			// The frame is not yet complete, so the bytes are kept until the next chunk arrives.
			if (check_result == ERROR_READ_INCOMPLETE) {
				break;
			}
			// checksum mismatch
			if (check_result == -3) {
				mReporter.logCommandRecv("[error] check err");
				// A corrupt frame for another command flushes the whole buffer; a corrupt frame
				// answering toCmd is cut out alone so the bytes after it survive, and in both
				// cases parsing stops for this call.
				if (toCmd != mDataBuffer[1]) {
					Arrays.fill(mDataBuffer, (byte) 0);
					mDataLen = 0;
					Log.e(TAG, "recv for cmd =" + toCmd + "failed = "
							+ check_result);
					break;
				} else {
					int _cmd_len = getPackageLen(mDataBuffer);
					mDataLen -= (PACKAGE_RECV_HEADER_LEN + _cmd_len + 1);
					if (mDataLen < 0) {
						mDataLen = 0;
					}
					System.arraycopy(mDataBuffer, PACKAGE_RECV_HEADER_LEN
							+ _cmd_len + 1, mDataBuffer, 0, mDataLen);
					Log.e(TAG, "recv for cmd =" + toCmd + "failed = "
							+ check_result + "return cmd="
							+ (int) mDataBuffer[1]);
					break;
				}
			}

			int _cmd_len = getPackageLen(mDataBuffer);

			byte[] reply_data;

			// unpackageData validates the frame again and returns its payload, or null when the
			// payload length is 0.
			reply_data = unpackageData(mDataBuffer, mDataLen);

			Reply reply = new Reply();
			reply.command = mDataBuffer[1];
			reply.status = 0;

			// A reply whose command byte is IDLE is reported as an answer to toCmd with status 1;
			// any other reply keeps its own command with status 0.
			if (reply.command == CMD.IDLE) {
				reply.command = toCmd;
				reply.status = 1;
			}

			reply.detail = reply_data;

			int reply_data_len = reply.detail == null ? 0
					: reply.detail.length;
			Log.v(TAG, "send command reply cmd = " + reply.command + "["
					+ reply_data_len + "]" + "for cmd = " + toCmd);
			array.add(reply);

			// Removes the frame just parsed, which is header 5 + payload + check 1 bytes; for
			// example 16 bytes for a 10-byte payload.
			mDataLen -= (PACKAGE_RECV_HEADER_LEN + _cmd_len + 1);

			if (mDataLen <= 0) {
				mDataLen = 0;
				break;
			}

			// Moves the leftover bytes to index 0 so the next pass sees the following frame's
			// header.
			System.arraycopy(mDataBuffer, PACKAGE_RECV_HEADER_LEN + _cmd_len
					+ 1, mDataBuffer, 0, mDataLen);
			if (check_result != 0) {
				break;
			}
		}

		// An empty result yields null rather than a zero-length array.
		Reply[] replys = new Reply[0];
		if (array.size() > 0) {
			return array.toArray(replys);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param cmd
	 * @param data
	 * @return package with header, data and trailing check byte
	 */
	public byte[] packageData(byte cmd, byte[] data) {
		int len = data == null ? 0 : data.length;
		byte[] pkg_data = new byte[PACKAGE_SEND_HEADER_LEN + len + 1];

		pkg_data[0] = (byte) 0xc6;
		pkg_data[1] = cmd;
		// The length goes into one byte, so only payloads up to 255 bytes are described exactly;
		// the largest that pack sends is 41.
		pkg_data[2] = (byte) len;

		if (data != null) {
			System.arraycopy(data, 0, pkg_data, 3, data.length);
		}

		// The check byte is IOUtils.getComplement of the low 8 bits of the sum of all preceding
		// unsigned bytes; checkValid verifies replies the same way.
		long sum = 0;

		for (int i = 0; i < pkg_data.length - 1; i++) {
			sum += IOUtils.signedConvertToUnsigned(pkg_data[i]);
		}

		pkg_data[pkg_data.length - 1] = IOUtils.getComplement((byte) sum);

		return pkg_data;
	}

	/**
	 * Reads the two-byte payload length at offsets 3 and 4 of a reply frame; as a short it can be
	 * negative, which checkValid rejects.
	 */
	private int getPackageLen(byte[] data) {
		return IOUtils.byteArrayToShort(data, 3);
	}

	/**
	 * 
	 * @param data
	 *            full package
	 * @param total_len
	 *            total buffer len of data
	 * @return 0 if valid, ERROR_READ_TIMEOUT on bad header or length,
	 *         ERROR_READ_INCOMPLETE if more bytes are needed, -3 on check
	 *         mismatch
	 */

	private int checkValid(byte[] data, int total_len) {

		int header = IOUtils.signedConvertToUnsigned(data[0]);

		if (header != 0x6c) {
			return ERROR_READ_TIMEOUT;

		}

		byte Ns = data[2];

		int pkg_len = getPackageLen(data);
		if (pkg_len < 0 || pkg_len > 600) {
			return ERROR_READ_TIMEOUT;

		}

		// Whole frame size; for example a 600-byte payload, the largest accepted, needs 606
		// buffered bytes.
		int pkg_total_len = PACKAGE_RECV_HEADER_LEN + pkg_len + 1/* CHECK LEN */;
		if (total_len < pkg_total_len) {
			return ERROR_READ_INCOMPLETE;
		}

		long sum = 0;

		for (int i = 0; i < pkg_total_len - 1; i++) {
			sum += IOUtils.signedConvertToUnsigned(data[i]);
		}

		byte check = IOUtils.getComplement((byte) sum);
		// A mismatch returns -3, the value unpack tests for its corrupt-frame path.
		if (check != data[pkg_total_len - 1]) {
			int ptr = pkg_len + 4;
			String message = "check = " + check + ", slave check = " + data[ptr];
			return -3;
		}

		return 0;
	}

	/**
	 * 
	 * @param data
	 *            full package with header and check
	 * @param total_len
	 * @return package data by cut the header and the firmware check byte.
	 */
	private byte[] unpackageData(byte[] data, int total_len) {

		int check_result = checkValid(data, total_len);

		if (check_result != 0) {
			return null;
		}

		if (total_len < 4) {
			return null;
		}

		int len = getPackageLen(data);

		byte[] out = null;
		if (len > 0) {
			out = new byte[len];
			System.arraycopy(data, PACKAGE_RECV_HEADER_LEN, out, 0, len);
		}

		return out;
	}

	/**
	 * Monitor start, monitor stop and the latest-ECG fetch get 2500; every other command gets
	 * 1500.
	 */
	@Override
	public int getExpiration(int command) {
		int tick;
		switch (command) {
		case CMD.STOP_MONITOR:
		case CMD.START_MONITOR:
		case CMD.FECTH_LATEST_ECG:
			tick = 2500;
			break;

		default:
			tick = 1500;
			break;
		}

		return tick;
	}

	/**
	 * True only when a different command arrives and that command is FECTH_LATEST_VRG; a repeat of
	 * the same command, or any other new one, is not ignored.
	 */
	@Override
	public boolean isIgnore(int command, int newCommand) {
		if (command != newCommand && newCommand == CMD.FECTH_LATEST_VRG) {
			return true;
		}

		return false;
	}

	/**
	 * Return codes 0x1F to 0x23, strictly between EXCEPTION1 and EXCEPTION1 + 6, are always
	 * invalid; otherwise the reply must echo the command or be IDLE, so 0x1E or 0x24 pass only
	 * when equal to command.
	 */
	@Override
	public boolean isValid(int command, int returnCommand) {
		if (returnCommand > CMD.EXCEPTION1
				&& returnCommand < CMD.EXCEPTION1 + 6) {
			return false;
		}

		return command == returnCommand || returnCommand == CMD.IDLE;
	}

}
