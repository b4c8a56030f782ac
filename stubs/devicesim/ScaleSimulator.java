package devicesim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.bodyfat.BFWorker;
import com.sellarel.mcloud.background.electricscale.ECWorker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;

/**
 * Stand-in for the Bluetooth LE body-fat scale ("mCloud-W1", device 14) and its radio link. It
 * takes the place of the BLE channel of the scale in BFactory, so that the app's own
 * MMeasureService, worker (ECWorker) and protocol (ECProtocal, which computes the body values
 * with the Holtek library) run; the scale end sends the weighings a test gives it as the scale's
 * 20-byte frames: weight in hundredths of a kg in bytes 11-12 and the foot-to-foot impedance
 * (ohm) in bytes 15-17, both little-endian. The link reports to the service handler as the BLE
 * helper does: 1011 opening, 1012 opened, 1014 closed.
 *
 * <pre>
 *   ScaleSimulator scale = ScaleSimulator.scale();   // after MMeasureService was created
 *   scale.send(70.5f, 500);                          // 70.5 kg, 500 ohm
 * </pre>
 */
public class ScaleSimulator implements IChannel, IDiscovery {

	/** The scale's device number, as ECWorker registers it. */
	public static final int DEVICE = 14;

	/** The name the scale advertises: "mCloud-W1" marks the scale among the body-fat family. */
	private static final String NAME = "mCloud-W1";

	private String address;
	private PipedOutputStream toApp;
	private PipedInputStream appInput;
	private volatile boolean open;

	private ScaleSimulator() {
	}

	/** Registers the simulated scale in place of the real BLE link. */
	public static ScaleSimulator scale() {
		ScaleSimulator sim = new ScaleSimulator();
		MeasureDevice device = new MeasureDevice();
		device.type = DeviceType.ELECTRONIC_SCALE;
		device.deviceId = DEVICE;
		device.childDeviceIds = new int[] { DEVICE };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = true;
		device.workerClass = ECWorker.class;
		device.discovery = sim;
		BFactory.registerMeasureDevice(device);
		// the body-fat scale family (device 9, BFWorker) whose child the scale is: searched through
		// the simulator too, which finds the scale as its child
		MeasureDevice family = new MeasureDevice();
		family.type = DeviceType.BODAY_FAT;
		family.deviceId = 0x09;
		family.childDeviceIds = new int[] { 0x09, DEVICE };
		family.channelType = BFactory.ChannelType.BLE;
		family.isAutoOpen = true;
		family.workerClass = BFWorker.class;
		family.discovery = sim;
		BFactory.registerMeasureDevice(family);
		return sim;
	}

	public boolean isOpen() {
		return open;
	}

	/** One weighing: the weight (kg) and the impedance the scale measured (0: bare feet missed). */
	public void send(float kg, int impedance) {
		byte[] frame = new byte[20];
		frame[0] = (byte) 0xCF;
		int hundredths = Math.round(kg * 100);
		frame[11] = (byte) (hundredths & 0xff);
		frame[12] = (byte) (hundredths >> 8 & 0xff);
		frame[15] = (byte) (impedance & 0xff);
		frame[16] = (byte) (impedance >> 8 & 0xff);
		frame[17] = (byte) (impedance >> 16 & 0xff);
		if (!open || toApp == null) {
			return;
		}
		try {
			toApp.write(frame);
			toApp.flush();
		} catch (IOException e) {
			open = false;
		}
	}

	// ---- IChannel ----

	@Override
	public int open(DeviceType type, String addr) {
		address = addr;
		try {
			appInput = new PipedInputStream(4096);
			toApp = new PipedOutputStream(appInput);
		} catch (IOException e) {
			return -1;
		}
		open = true;
		report(1011, addr);
		report(1012, addr);
		return 0;
	}

	@Override
	public int close() {
		open = false;
		try {
			if (toApp != null) {
				toApp.close();
			}
		} catch (IOException ignored) {
		}
		return 0;
	}

	@Override
	public InputStream getInputStream() {
		return appInput;
	}

	/** The start command the app may write is taken; the scale sends when someone steps on. */
	@Override
	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				if (!open) {
					throw new IOException("scale gone");
				}
			}
		};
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
		// as the BLE helper: 1002 when the scan starts, then 12288 for a device whose name makes it
		// a child of the searched type, with the child in the upper bits
		int searched = BFactory.getDeviceNum(type);
		report(1002, searched | BFactory.getChild(searched) << 16, null);
		int child = BFactory.getChildType(type, NAME);
		if (child > 0) {
			report(12288, searched | child << 16, NAME + "|" + "00:11:22:33:44:66");
		}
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
		// the BLE link always searches first
		return false;
	}

	/** Posts a link event to MMeasureService's handler, as the Bluetooth helpers do. */
	private void report(int what, String addr) {
		report(what, DEVICE << 16 | BFactory.getParentType(DEVICE), addr);
	}

	private void report(int what, int arg1, String addr) {
		Handler handler;
		try {
			Field f = BFactory.class.getDeclaredField("mCallback");
			f.setAccessible(true);
			handler = (Handler) f.get(null);
		} catch (Exception e) {
			return;
		}
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.arg1 = arg1;
		msg.obj = addr;
		handler.sendMessage(msg);
	}
}
