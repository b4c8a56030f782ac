package devicesim;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.bloodoxygen.BOWorker;
import com.sellarel.mcloud.background.bloodpressure.BPWorker;
import com.sellarel.mcloud.background.util.BluetoothUtils;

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
public class DeviceSimulator extends SimulatedLink {

	/** The device id the simulated oximeter reports: 2026-01-15, batch 3, serial 258. */
	private static final byte[] OXIMETER_ID = { 26, 1, 15, 3, 1, 2 };

	/** The device id the simulated blood pressure meter reports: 2026-02-03, batch 1, serial 7. */
	private static final byte[] BP_METER_ID = { 26, 2, 3, 1, 0, 7 };

	private final byte[] deviceId;
	private final String name;
	/** The packet state (low four bits of the status) of the answer to the start command. */
	private final int startState;

	private int number;
	private volatile boolean measuring;

	private DeviceSimulator(int deviceNumber, byte[] deviceId, String name, int startState) {
		super(deviceNumber, 4096);
		this.deviceId = deviceId;
		this.name = name;
		this.startState = startState;
	}

	private DeviceSimulator register(DeviceType type, Class<?> worker) {
		register(type, BFactory.ChannelType.BT_2, true, worker);
		return this;
	}

	/** A classic-Bluetooth finger oximeter ("mCloud-O", device 2). */
	public static DeviceSimulator oximeter() {
		return new DeviceSimulator(2, OXIMETER_ID, "mCloud-O", 0).register(DeviceType.BLOOD_OXYGEN, BOWorker.class);
	}

	/**
	 * A classic-Bluetooth blood pressure meter ("mCloud-P", device 1), as the app uses it on a
	 * phone without Bluetooth LE. It measures once the app sent the start command.
	 */
	public static DeviceSimulator bpMeter() {
		return new DeviceSimulator(1, BP_METER_ID, "mCloud-P", 10).register(DeviceType.BLOOD_PRESSURE, BPWorker.class);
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

	// ---- IDiscovery ----

	@Override
	public int search(DeviceType type, String filter) {
		report(12288, 0, name + "|" + "00:11:22:33:44:55");
		return 0;
	}

	@Override
	public boolean isProbable(String filter) {
		// as the classic link: only a MAC address is opened without a search
		return filter != null && BluetoothUtils.isMacAddr(filter);
	}

	// ---- the device end ----

	/** Commands from the app: byte 9 is the command code (BluetoothUtils frames). */
	@Override
	protected void fromApp(byte[] frame, int off, int len) {
		if (len < 10) {
			return;
		}
		int command = frame[off + 9] & 0xff;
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
}
