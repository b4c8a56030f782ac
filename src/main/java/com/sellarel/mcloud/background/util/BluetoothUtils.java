package com.sellarel.mcloud.background.util;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Command frames of the mCloud Bluetooth meters and the Bluetooth pairing helpers.
 * <p>
 * A command frame is the 8-byte head {@link #FRAME_HEAD}, a length byte (bytes from the command
 * code to the check byte), the command code, its parameters, a check byte (XOR of code and
 * parameters, starting from 0xFF) and the end mark 0x7E. BFData builds its personal-data frame on
 * the query-terminal template in the same way.
 */
public class BluetoothUtils {

	private static final String TAG = "BluetoothUtils";

	public static final UUID PRIVATE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int[] FRAME_HEAD = { 0x7E, 0x6D, 0x43, 0x6C, 0x6F, 0x75, 0x64, 0x00 };

	public static final int FRAME_END = 0x7E;

	public static final int[] MEASURE_CMD_QUERY_TERMINAL = frame(0x01);
	public static final int[] MEASURE_CMD_START = frame(0x02);
	public static final int[] MEASURE_CMD_STOP = frame(0x03);
	public static final int[] MEASURE_CMD_INSTANCE_DATA = frame(0x04);
	public static final int[] MEASURE_CMD_RESEND_LAST_DATA = frame(0x05);
	public static final int[] MEASURE_CMD_CACHE = frame(0x06);
	public static final int[] MEASURE_CMD_CLOSE = frame(0x07);
	public static final int[] MEASURE_CMD_CLOSE_DEVICE = frame(0x08);
	public static final int[] MEASURE_CMD_START_TEST = frame(0x09);
	public static final int[] MEASURE_CMD_PAUSE_TEST = frame(0x0A);
	public static final int[] MEASURE_CMD_RESTART_TEST = frame(0x0B);
	public static final int[] MEASURE_CMD_CALABRATE = frame(0x0C);
	public static final int[] MEASURE_CMD_DETECT_STATIC_PRESSURE = frame(0x0D);
	public static final int[] MEASURE_CMD_UNIT_MMHG = frame(0x10);
	public static final int[] MEASURE_CMD_UNIT_KPA = frame(0x11);
	public static final int[] MEASURE_CMD_VOICE_OPEN = frame(0x12);
	public static final int[] MEASURE_CMD_VOICE_CLOSE = frame(0x13);
	public static final int[] MEASURE_CMD_MODEL_QUERY = frame(0x14);
	public static final int[] MEASURE_CMD_UNIT_KG = frame(0x15);
	public static final int[] MEASURE_CMD_UNIT_BANG = frame(0x16);
	public static final int[] MEASURE_CMD_BF_MEASURE = frame(0x17);
	public static final int[] MEASURE_CMD_MATERNAL_AND_CHILD = frame(0x18);
	public static final int[] MEASURE_CMD_HISTORY_DATA_TREND = frame(0x19);
	public static final int[] MEASURE_CMD_HISTORY_DATA_CUMULATION = frame(0x1A);
	public static final int[] MEASURE_CMD_RING_QUERY_TERMINAL = frame(0x1B);
	public static final int[] MEASURE_CMD_TEMPERATURE_QUERY_TERMINAL = frame(0x21);
	public static final int[] MEASURE_CMD_TEMPERATURE_START = frame(0x22);
	public static final int[] MEASURE_CMD_TEMPERATURE_STOP = frame(0x23);
	public static final int[] MEASURE_CMD_TEMPERATURE_RESEND_LAST_DATA = frame(0x25);
	public static final int[] MEASURE_CMD_TEMPERATURE_CLEAR_DATA = frame(0x27);

	/** A frame without parameters: head, length 2, code, check, end. */
	private static int[] frame(int code) {
		int[] f = new int[FRAME_HEAD.length + 4];
		System.arraycopy(FRAME_HEAD, 0, f, 0, FRAME_HEAD.length);
		f[8] = 2;
		f[9] = code;
		f[10] = 0xFF ^ code;
		f[11] = FRAME_END;
		return f;
	}

	public static byte[] intArrayToByte(int[] data) {
		if (data == null) {
			return null;
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) data[i];
		}
		return out;
	}

	/**
	 * Index of the last head byte of the first frame head found in buf[begin..end), or -1.
	 */
	public static short decodeIdentFrameHead(short[] buf, int begin, int end) {
		for (int i = begin; i + FRAME_HEAD.length <= Math.min(end, buf.length); i++) {
			boolean match = true;
			for (int j = 0; j < FRAME_HEAD.length; j++) {
				if ((buf[i + j] & 0xff) != FRAME_HEAD[j]) {
					match = false;
					break;
				}
			}
			if (match) {
				return (short) (i + FRAME_HEAD.length - 1);
			}
		}
		return -1;
	}

	/**
	 * Device id of six bytes: production date (yy MM dd), batch and a 16-bit serial. Anything but six
	 * bytes gives "".
	 */
	public static String translateDeviceId(byte[] data) {
		if (data == null || data.length != 6) {
			return "";
		}
		short[] s = new short[6];
		for (int i = 0; i < 6; i++) {
			s[i] = (short) (data[i] & 0xff);
		}
		return translateDeviceId(s);
	}

	public static String translateDeviceId(short[] data) {
		if (data == null || data.length != 6) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("20%02d", data[0])).append("年");
		sb.append(String.format("%02d", data[1])).append("月");
		sb.append(String.format("%02d", data[2])).append("日");
		sb.append("第").append(data[3]).append("批");
		sb.append("第").append(256 * data[4] + data[5]).append("个");
		return sb.toString();
	}

	public static boolean isMacAddr(String addr) {
		return addr != null && addr.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
	}

	public static boolean setPin(Class<?> cls, BluetoothDevice device, String pin) {
		try {
			Method m = cls.getMethod("setPin", byte[].class);
			return (Boolean) m.invoke(device, new Object[] { pin.getBytes() });
		} catch (Exception e) {
			Log.w(TAG, "setPin: " + e);
			return false;
		}
	}

	public static boolean createBond(BluetoothDevice device) {
		return device.createBond();
	}

	public static boolean removeBond(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond");
			return (Boolean) m.invoke(device);
		} catch (Exception e) {
			Log.w(TAG, "removeBond: " + e);
			return false;
		}
	}
}
