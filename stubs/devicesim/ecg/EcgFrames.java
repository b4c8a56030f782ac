package devicesim.ecg;

import com.sellarel.mcloud.background.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * Part of the ECG device stand-ins (HolterSimulator, PatchSimulator): the codes both recorders
 * write in their frames.
 */
final class EcgFrames {

	private EcgFrames() {
	}

	/** Date code, local time: year-2012, month, day, hour, minute, second. */
	static int encodeDate(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return (c.get(Calendar.YEAR) - 2012) << 26 | (c.get(Calendar.MONTH) + 1) << 22
				| c.get(Calendar.DAY_OF_MONTH) << 17 | c.get(Calendar.HOUR_OF_DAY) << 12 | c.get(Calendar.MINUTE) << 6
				| c.get(Calendar.SECOND);
	}

	/** Time code: 30-second units, seconds within them, 4-ms steps. */
	static int encodeTimeCode(int ms) {
		return (ms / 30000 & 0xFFFF) << 16 | (ms % 30000 / 1000 & 0xFF) << 8 | (ms % 1000 / 4 & 0xFF);
	}

	/** A frame's check byte: the two's complement of its bytes' sum. */
	static byte check(byte[] b, int pos, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += b[pos + i] & 0xff;
		}
		return IOUtils.getComplement((byte) sum);
	}

	/** What a stand-in does with one good frame of the app's, which starts at buf[pos]. */
	interface FrameHandler {
		void onFrame(byte[] buf, int pos, int bodyLen);
	}

	/**
	 * Adds the app's bytes to pending and hands on each whole frame whose check byte is right:
	 * 0xC6, command, the rest of the header (its last byte is the body length), body, check. An
	 * unfinished frame stays in pending.
	 */
	static void split(ByteArrayOutputStream pending, byte[] b, int off, int len, int header, FrameHandler handler) {
		pending.write(b, off, len);
		byte[] buf = pending.toByteArray();
		int pos = 0;
		while (buf.length - pos > header) {
			if ((buf[pos] & 0xff) != 0xC6) {
				pos++;
				continue;
			}
			int bodyLen = buf[pos + header - 1] & 0xff;
			if (buf.length - pos <= bodyLen + header) {
				break;
			}
			if (check(buf, pos, header + bodyLen) == buf[pos + header + bodyLen]) {
				handler.onFrame(buf, pos, bodyLen);
			}
			pos += bodyLen + header + 1;
		}
		pending.reset();
		pending.write(buf, pos, buf.length - pos);
	}
}
