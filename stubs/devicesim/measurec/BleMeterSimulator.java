package devicesim.measurec;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.pedometer.PWorker;
import com.sellarel.mcloud.background.temperature.TWorker;
import com.sellarel.mcloud.background.urine.UrineWorker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import devicesim.NativeMeasure;

/**
 * Stand-in for three BLE meters and their radio link: the urine analyser ("EMP-Ui", device 7),
 * the basal thermometer ("mCloud-T", device 8) and the step counter ("SJM", device 201). It takes
 * the place of the BLE channel of one device type in BFactory, so that the app's own
 * MMeasureService, worker (UrineWorker, TWorker, PWorker) and protocol run. The device end keeps
 * the command frames the worker writes and sends what a test gives it, in the frame layout
 * NativeMeasure decodes. The link reports to the service handler as the BLE helper does:
 * 1011 opening, 1012 opened, 1014 closed.
 */
public class BleMeterSimulator implements IChannel, IDiscovery {

	private final String name;
	private final int deviceNumber;
	private final List<byte[]> commands = new ArrayList<byte[]>();

	private String address;
	private PipedOutputStream toApp;
	private PipedInputStream appInput;
	private OutputStream appOutput;
	private int number;
	private volatile boolean open;

	private BleMeterSimulator(String name, int deviceNumber) {
		this.name = name;
		this.deviceNumber = deviceNumber;
	}

	public static BleMeterSimulator urineAnalyser() {
		return register(new BleMeterSimulator("EMP-Ui01", 7), DeviceType.URINE_ANALYSIS, UrineWorker.class);
	}

	public static BleMeterSimulator basalThermometer() {
		return register(new BleMeterSimulator("mCloud-T01", 8), DeviceType.BASE_TEMPERATURE, TWorker.class);
	}

	public static BleMeterSimulator pedometer() {
		return register(new BleMeterSimulator("SJM-01", 201), DeviceType.SJM, PWorker.class);
	}

	private static BleMeterSimulator register(BleMeterSimulator sim, DeviceType type,
			Class<? extends IWorker> workerClass) {
		MeasureDevice device = new MeasureDevice();
		device.type = type;
		device.deviceId = sim.deviceNumber;
		device.childDeviceIds = new int[] { sim.deviceNumber };
		device.channelType = BFactory.ChannelType.BLE;
		device.isAutoOpen = true;
		device.workerClass = workerClass;
		device.discovery = sim;
		BFactory.registerMeasureDevice(device);
		return sim;
	}

	/** One answer frame of the device: command, status and payload. */
	public void send(int command, int status, byte[] payload) {
		write(NativeMeasure.encode(command, status, ++number & 0xff, payload));
	}

	/** The command frames the app wrote, oldest first. */
	public synchronized List<byte[]> getCommands() {
		return new ArrayList<byte[]>(commands);
	}

	/**
	 * The device goes out of range: the link closes and the service hears of it (and lets go of
	 * the link's search, as of a BLE helper); back in range, the device is registered anew.
	 */
	public void drop() {
		open = false;
		closeStreams();
		report(1014, address);
	}

	// ---- IChannel ----

	@Override
	public int open(DeviceType type, String addr) {
		address = addr;
		try {
			appInput = new PipedInputStream(8192);
			toApp = new PipedOutputStream(appInput);
		} catch (IOException e) {
			return -1;
		}
		appOutput = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b });
			}

			@Override
			public void write(byte[] b) throws IOException {
				if (!open) {
					throw new IOException("device gone");
				}
				synchronized (BleMeterSimulator.this) {
					commands.add(b.clone());
				}
			}
		};
		open = true;
		report(1011, addr);
		report(1012, addr);
		return 0;
	}

	@Override
	public int close() {
		open = false;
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
		// as the BLE helper: 1002 when the scan starts, then 12288 for a device whose name makes it
		// a child of the searched type, with the child in the upper bits
		int searched = BFactory.getDeviceNum(type);
		report(1002, searched | BFactory.getChild(searched) << 16, null);
		int child = BFactory.getChildType(type, name);
		if (child > 0) {
			report(12288, searched | child << 16, name + "|" + "00:11:22:33:44:" + String.format("%02X", deviceNumber & 0xff));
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

	/** Posts a link event to MMeasureService's handler, as the BLE helper does. */
	private void report(int what, String obj) {
		report(what, deviceNumber << 16 | BFactory.getParentType(deviceNumber), obj);
	}

	private void report(int what, int arg1, String obj) {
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
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
