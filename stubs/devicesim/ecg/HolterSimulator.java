package devicesim.ecg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.ecg.EcgWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;

/**
 * Stand-in for the multi-lead ECG Holter recorder (BLE, device 6, "mCloud_ECG") and its radio
 * link. It takes the place of the BLE channel of DeviceType.HOLTER in BFactory, so that the app's
 * own MMeasureService, EcgWorker and EcgProtocal run. The device end reads the frames EcgProtocal
 * packs (0xC6, command, NS/NR, body length, body, check = two's complement of the byte sum) and
 * answers in the same layout with the head 0xC6 turned into 0x6C. It holds a recording a test
 * gives it (one channel, 250 samples a second, from time code 0) and sends it as ECG slices
 * (time code, flag byte type/channels, 16-bit big-endian samples): as answers to history
 * requests (58) and, while monitoring (10 .. 11), pushed as live slices (53).
 * The link reports to the service handler as the BLE helper does: 1011 opening, 1012 opened,
 * 1014 closed.
 */
public class HolterSimulator implements IChannel, IDiscovery {

	/** The ECG samples in one slice: the body of a frame holds at most 255 bytes. */
	public static final int SLICE_SAMPLES = 100;

	private static final int DEVICE_NUMBER = 6;

	private short[] recording = new short[0];
	private int battery = 80;

	private String address;
	private PipedOutputStream toApp;
	private PipedInputStream appInput;
	private OutputStream appOutput;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int sent;
	private int received;
	private volatile boolean open;
	private volatile boolean monitoring;

	private HolterSimulator() {
	}

	/** A Holter recorder ("mCloud_ECG", device 6), registered in place of the BLE link. */
	public static HolterSimulator holter() {
		HolterSimulator sim = new HolterSimulator();
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.HOLTER;
		device.deviceId = DEVICE_NUMBER;
		device.childDeviceIds = new int[] { DEVICE_NUMBER };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = false;
		device.workerClass = EcgWorker.class;
		device.discovery = sim;
		BFactory.registerMeasureDevice(device);
		return sim;
	}

	/** The samples the recorder holds, one channel at 250 Hz from time code 0. */
	public void setRecording(short[] samples) {
		recording = samples.clone();
	}

	public void setBattery(int percent) {
		battery = percent;
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	/**
	 * While monitoring, the recorder pushes the live slices of the recording between fromMs and
	 * toMs (record time), as command 53.
	 */
	public void pushLive(int fromMs, int toMs) {
		if (!monitoring) {
			return;
		}
		for (int ms = fromMs; ms < toMs; ms += SLICE_SAMPLES * 4) {
			send(53, slice(ms));
		}
	}

	/** The recorder goes out of range: the link closes and the service hears of it. */
	public void drop() {
		open = false;
		monitoring = false;
		closeStreams();
		report(1014, 0, address);
	}

	// ---- IChannel ----

	@Override
	public int open(DeviceType type, String addr) {
		address = addr;
		try {
			appInput = new PipedInputStream(16384);
			toApp = new PipedOutputStream(appInput);
		} catch (IOException e) {
			return -1;
		}
		appOutput = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (!open) {
					throw new IOException("device gone");
				}
				onBytes(b, off, len);
			}
		};
		open = true;
		report(1011, 0, addr);
		report(1012, 0, addr);
		return 0;
	}

	@Override
	public int close() {
		open = false;
		monitoring = false;
		closeStreams();
		return 0;
	}

	@Override
	public InputStream getInputStream() {
		return appInput;
	}

	@Override
	public OutputStream getOutputStream() {
		return appOutput;
	}

	// ---- IDiscovery ----

	@Override
	public int init(Context context) {
		return 0;
	}

	@Override
	public int uninit(Context context) {
		return 0;
	}

	@Override
	public int search(DeviceType type, String filter) {
		report(12288, 0, "mCloud_ECG|" + "00:11:22:33:44:66");
		return 0;
	}

	@Override
	public int research(DeviceType type, String filter) {
		return search(type, filter);
	}

	@Override
	public int cancel() {
		return 0;
	}

	@Override
	public boolean isProbable(String filter) {
		return true;
	}

	// ---- the device end ----

	/** Collects the app's bytes and answers each complete frame. */
	private synchronized void onBytes(byte[] b, int off, int len) {
		pending.write(b, off, len);
		byte[] buf = pending.toByteArray();
		int pos = 0;
		while (buf.length - pos >= 5) {
			if ((buf[pos] & 0xff) != 0xC6) {
				pos++;
				continue;
			}
			int bodyLen = buf[pos + 3] & 0xff;
			if (buf.length - pos < bodyLen + 5) {
				break;
			}
			if (check(buf, pos, 4 + bodyLen) == buf[pos + 4 + bodyLen]) {
				received = (buf[pos + 2] >> 4) & 0x0F;
				byte[] body = new byte[bodyLen];
				System.arraycopy(buf, pos + 4, body, 0, bodyLen);
				onCommand(buf[pos + 1] & 0xff, body);
			}
			pos += bodyLen + 5;
		}
		pending.reset();
		pending.write(buf, pos, buf.length - pos);
	}

	private void onCommand(int command, byte[] body) {
		switch (command) {
			case 9:
				send(9, new byte[] { (byte) battery });
				break;
			case 10:
				monitoring = true;
				send(10, new byte[0]);
				break;
			case 11:
				monitoring = false;
				send(11, new byte[0]);
				break;
			case 53:
			case 58:
				send(command, slice(decodeTimeCode(readInt(body))));
				break;
			default:
				send(command, new byte[0]);
				break;
		}
	}

	/** The slice of the recording that starts at ms (record time). */
	private byte[] slice(int ms) {
		int first = Math.max(0, ms / 4);
		int count = Math.max(0, Math.min(SLICE_SAMPLES, recording.length - first));
		byte[] s = new byte[5 + 2 * count];
		int code = encodeTimeCode(first * 4);
		s[0] = (byte) (code >> 24);
		s[1] = (byte) (code >> 16);
		s[2] = (byte) (code >> 8);
		s[3] = (byte) code;
		s[4] = (byte) (3 << 4 | 1);
		for (int i = 0; i < count; i++) {
			s[5 + 2 * i] = (byte) (recording[first + i] >> 8);
			s[6 + 2 * i] = (byte) recording[first + i];
		}
		return s;
	}

	/** Time code: 30-second units, seconds within them, 4-ms steps. */
	private static int encodeTimeCode(int ms) {
		return (ms / 30000 & 0xFFFF) << 16 | (ms % 30000 / 1000 & 0xFF) << 8 | (ms % 1000 / 4 & 0xFF);
	}

	private static int decodeTimeCode(int code) {
		return ((code >> 16) & 0xFFFF) * 30000 + ((code >> 8) & 0xFF) * 1000 + (code & 0xFF) * 4;
	}

	private static int readInt(byte[] b) {
		if (b.length < 4) {
			return 0;
		}
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	private static byte check(byte[] b, int pos, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += b[pos + i] & 0xff;
		}
		return (byte) -(byte) sum;
	}

	private synchronized void send(int command, byte[] body) {
		byte[] f = new byte[body.length + 5];
		f[0] = 0x6C;
		f[1] = (byte) command;
		f[2] = (byte) ((sent++ & 0x0F) << 4 | (received & 0x0F));
		f[3] = (byte) body.length;
		System.arraycopy(body, 0, f, 4, body.length);
		f[4 + body.length] = check(f, 0, 4 + body.length);
		write(f);
	}

	private void write(byte[] bytes) {
		if (!open || toApp == null) {
			return;
		}
		try {
			toApp.write(bytes);
			toApp.flush();
		} catch (IOException e) {
			open = false;
		}
	}

	private void closeStreams() {
		try {
			if (toApp != null) {
				toApp.close();
			}
		} catch (IOException ignored) {
		}
	}

	/** Posts a link event to MMeasureService's handler, as the Bluetooth helpers do. */
	private void report(int what, int arg2, String addr) {
		Handler handler = serviceHandler();
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.arg1 = DEVICE_NUMBER << 16 | BFactory.getParentType(DEVICE_NUMBER);
		msg.arg2 = arg2;
		msg.obj = addr;
		handler.sendMessage(msg);
	}

	private static Handler serviceHandler() {
		try {
			Field f = BFactory.class.getDeclaredField("mCallback");
			f.setAccessible(true);
			return (Handler) f.get(null);
		} catch (Exception e) {
			return null;
		}
	}
}
