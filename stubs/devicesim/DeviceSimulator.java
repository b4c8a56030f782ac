package devicesim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.bloodoxygen.BOWorker;
import com.sellarel.mcloud.background.bloodpressure.BPWorker;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;

/**
 * Stand-in for the measuring devices and their radio link. It takes the place of the classic
 * Bluetooth channel (Bluetooth2Helper) of one device type in BFactory, so that the app's own
 * MMeasureService, worker (BOWorker, BPWorker), protocol (BOAllProtocal, BPProtocal) and screens
 * run; the device end answers the commands the worker writes and sends the readings a test gives
 * it, in the frame layout NativeMeasure decodes. The link reports to the service handler as
 * Bluetooth2Helper does: 1011 opening, 1012 opened, 1014 closed.
 *
 * <pre>
 *   DeviceSimulator oximeter = DeviceSimulator.oximeter();   // after MMeasureService was created
 *   oximeter.send(97, 72);                                   // SpO2 97 %, pulse 72 /min
 *   oximeter.drop();                                         // the device goes away
 *   DeviceSimulator meter = DeviceSimulator.bpMeter();       // a blood pressure meter
 *   meter.sendBloodPressure(128, 84, 72);                    // once the app started it
 * </pre>
 */
public class DeviceSimulator implements IChannel, IDiscovery {

	/** The device id the simulated oximeter reports: 2026-01-15, batch 3, serial 258. */
	private static final byte[] OXIMETER_ID = { 26, 1, 15, 3, 1, 2 };

	/** The device id the simulated blood pressure meter reports: 2026-02-03, batch 1, serial 7. */
	private static final byte[] BP_METER_ID = { 26, 2, 3, 1, 0, 7 };

	private final DeviceType type;
	private final int deviceNumber;
	private final byte[] deviceId;
	private final String name;
	/** The packet state (low four bits of the status) of the answer to the start command. */
	private final int startState;

	private String address;
	private PipedOutputStream toApp;
	private PipedInputStream appInput;
	private OutputStream appOutput;
	private int number;
	private volatile boolean open;
	private volatile boolean measuring;

	private DeviceSimulator(DeviceType type, int deviceNumber, byte[] deviceId, String name, int startState) {
		this.type = type;
		this.deviceNumber = deviceNumber;
		this.deviceId = deviceId;
		this.name = name;
		this.startState = startState;
	}

	/** A classic-Bluetooth finger oximeter ("mCloud-O", device 2). */
	public static DeviceSimulator oximeter() {
		return register(new DeviceSimulator(DeviceType.BLOOD_OXYGEN, 2, OXIMETER_ID, "mCloud-O", 0), BOWorker.class);
	}

	/**
	 * A classic-Bluetooth blood pressure meter ("mCloud-P", device 1), as the app uses it on a
	 * phone without Bluetooth LE. It measures once the app sent the start command.
	 */
	public static DeviceSimulator bpMeter() {
		return register(new DeviceSimulator(DeviceType.BLOOD_PRESSURE, 1, BP_METER_ID, "mCloud-P", 10), BPWorker.class);
	}

	private static DeviceSimulator register(DeviceSimulator sim, Class<?> worker) {
		MeasureDevice device = new MeasureDevice();
		device.type = sim.type;
		device.deviceId = sim.deviceNumber;
		device.childDeviceIds = new int[] { sim.deviceNumber };
		device.channelType = BFactory.ChannelType.BT_2;
		device.isAutoOpen = true;
		device.workerClass = worker;
		device.discovery = sim;
		BFactory.registerMeasureDevice(device);
		return sim;
	}

	public boolean isOpen() {
		return open;
	}

	/** The app started a measurement (start command) and no result was sent since. */
	public boolean isMeasuring() {
		return measuring;
	}

	/**
	 * One blood pressure measurement (mmHg, pulse /min): the cuff pressure while it inflates
	 * (command 4), then the result (command 2, packet state 9): systolic, diastolic and pulse as
	 * big-endian 16-bit words.
	 */
	public void sendBloodPressure(int systolic, int diastolic, int pulse) {
		try {
			Thread.sleep(100); // the cuff begins to inflate
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (int p = 20; p < systolic + 30; p += 40) {
			write(NativeMeasure.encode(4, 0, ++number & 0xff, new byte[] { (byte) (p >> 8), (byte) p }));
		}
		byte[] result = { (byte) (systolic >> 8), (byte) systolic, (byte) (diastolic >> 8), (byte) diastolic,
				(byte) (pulse >> 8), (byte) pulse };
		measuring = false;
		write(NativeMeasure.encode(2, 9, ++number & 0xff, result));
	}

	/** One reading: SpO2 and pulse, with a short pulse wave. */
	public void send(int spo2, int pulse) {
		byte[] payload = new byte[3 + 10];
		payload[0] = (byte) spo2;
		payload[1] = (byte) pulse;
		payload[2] = 5;
		for (int i = 0; i < 10; i++) {
			payload[3 + i] = (byte) (20 + 10 * Math.sin(i * Math.PI / 5));
		}
		write(NativeMeasure.encode(2, 0x01, ++number & 0xff, payload));
	}

	/** The finger is out of the probe. */
	public void sendNoFinger() {
		write(NativeMeasure.encode(2, 0x20, ++number & 0xff, new byte[] { 0, 0, 0 }));
	}

	/** The device goes out of range: the link closes and the service hears of it. */
	public void drop() {
		open = false;
		closeStreams();
		report(1014, 0, address);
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
				onCommand(b);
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
		report(12288, 0, name + "|" + "00:11:22:33:44:55");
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
		// as the classic link: only a MAC address is opened without a search
		return filter != null && BluetoothUtils.isMacAddr(filter);
	}

	// ---- the device end ----

	/** Commands from the app: byte 9 is the command code (BluetoothUtils frames). */
	private void onCommand(byte[] frame) {
		if (frame.length < 10) {
			return;
		}
		int command = frame[9] & 0xff;
		switch (command) {
			case 1:
				write(NativeMeasure.encode(1, 0, ++number & 0xff, deviceId));
				break;
			case 2:
				measuring = true;
				write(NativeMeasure.encode(command, startState, ++number & 0xff, new byte[0]));
				break;
			case 3:
				measuring = false;
				write(NativeMeasure.encode(command, 0, ++number & 0xff, new byte[0]));
				break;
			case 5:
				write(NativeMeasure.encode(command, 0, ++number & 0xff, new byte[0]));
				break;
			default:
				break;
		}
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
		msg.arg1 = deviceNumber << 16 | BFactory.getParentType(deviceNumber);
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
