package devicesim.measurec;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.pedometer.PWorker;
import com.sellarel.mcloud.background.temperature.TWorker;
import com.sellarel.mcloud.background.urine.UrineWorker;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import devicesim.NativeMeasure;
import devicesim.SimulatedLink;

/**
 * Stand-in for three BLE meters and their radio link: the urine analyser ("EMP-Ui", device 7),
 * the basal thermometer ("mCloud-T", device 8) and the step counter ("SJM", device 201). It takes
 * the place of the BLE channel of one device type in BFactory, so that the app's own
 * MMeasureService, worker (UrineWorker, TWorker, PWorker) and protocol run. The device end takes
 * the readings a test gives it (a strip's levels, temperatures, a walk) and sends them in the
 * frames the device sends, in the layout NativeMeasure decodes; the thermometer answers the query
 * the app writes with its id and its stored readings. The link reports to the service handler as
 * the BLE helper does: 1011 opening, 1012 opened, 1014 closed. When a meter drops, the service
 * lets go of the link's search, as of a BLE helper; back in range, the device is registered anew.
 *
 * <pre>
 *   BleMeterSimulator.urineAnalyser().testStrip(0, 2, 0, 4, 0, 0, 1, 0, 3, 0, 0);
 *   BleMeterSimulator thermometer = BleMeterSimulator.basalThermometer();
 *   thermometer.store(36.62, takenAt);   // read out when the app asks
 *   thermometer.measure(36.10, 120);     // 36.10 °C, 120 s to go
 *   BleMeterSimulator.pedometer().walk(48);
 * </pre>
 */
public class BleMeterSimulator extends SimulatedLink {

	/** The id the urine analyser sends when a strip is laid in. */
	private static final String ANALYSER_ID = "EMP-Ui0001";
	/** The thermometer's id: 2026-01-10, batch 3, serial 42. */
	private static final byte[] THERMOMETER_ID = { 26, 1, 10, 3, 0, 42 };
	/** The thermometer's status nibble (low four bits of the status byte). */
	private static final int THERMOMETER = 0x08;

	private final String name;
	/** The thermometer's stored readings: 8 bytes each, temperature then date and time. */
	private final ByteArrayOutputStream stored = new ByteArrayOutputStream();

	private int number;

	private BleMeterSimulator(String name, int deviceNumber) {
		super(deviceNumber, 8192);
		this.name = name;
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
		sim.register(type, BFactory.ChannelType.BLE, true, workerClass);
		return sim;
	}

	/**
	 * The urine analyser: a strip laid in. It sends its id (code 1), counts its 60 s down (code 4,
	 * the seconds left as text) and sends the level of each item (code 2, a byte each).
	 */
	public void testStrip(int... levels) {
		send(1, 0, ANALYSER_ID.getBytes());
		for (int left = 60; left >= 0; left -= 15) {
			send(4, 0, String.valueOf(left).getBytes());
		}
		byte[] payload = new byte[levels.length];
		for (int i = 0; i < levels.length; i++) {
			payload[i] = (byte) levels[i];
		}
		send(2, 0, payload);
	}

	/** The thermometer: a reading it took at that time, kept until the app reads it out. */
	public synchronized void store(double celsius, Calendar takenAt) {
		byte[] t = temperature(celsius);
		stored.write(t, 0, 2);
		stored.write(new byte[] { (byte) (takenAt.get(Calendar.YEAR) - 2000), (byte) (takenAt.get(Calendar.MONTH) + 1),
				(byte) takenAt.get(Calendar.DATE), (byte) takenAt.get(Calendar.HOUR_OF_DAY),
				(byte) takenAt.get(Calendar.MINUTE), (byte) takenAt.get(Calendar.SECOND) }, 0, 6);
	}

	/**
	 * The thermometer measuring (status 0x18): the temperature (°C) three times and the seconds
	 * it has left (code 2).
	 */
	public void measure(double celsius, int secondsLeft) {
		byte[] t = temperature(celsius);
		send(2, 0x10 | THERMOMETER, new byte[] { t[0], t[1], t[0], t[1], t[0], t[1],
				(byte) (secondsLeft >> 8), (byte) secondsLeft });
	}

	/**
	 * The step counter on a walk: x, y and z samples of its accelerometer (12 bits, low byte
	 * first), 40 to a packet (code 1); the y axis swings once a step, over 40 samples.
	 */
	public void walk(int steps) throws InterruptedException {
		for (int step = 0; step < steps; step++) {
			byte[] payload = new byte[40 * 3 * 2];
			for (int i = 0; i < 40; i++) {
				int[] xyz = { 2000, (int) (2000 + 1000 * Math.sin(2 * Math.PI * i / 40)), 2100 };
				for (int k = 0; k < 3; k++) {
					payload[(i * 3 + k) * 2] = (byte) (xyz[k] & 0xff);
					payload[(i * 3 + k) * 2 + 1] = (byte) ((xyz[k] >> 8) & 0x0f);
				}
			}
			send(1, 0, payload);
			Thread.sleep(5);
		}
	}

	/** Whole degrees and hundredths, a byte each. */
	private static byte[] temperature(double celsius) {
		int hundredths = (int) Math.round(celsius * 100);
		return new byte[] { (byte) (hundredths / 100), (byte) (hundredths % 100) };
	}

	/** One frame of the device: code, status and payload. */
	private void send(int command, int status, byte[] payload) {
		write(NativeMeasure.encode(command, status, ++number & 0xff, payload));
	}

	/**
	 * The thermometer's query (0x21, byte 9 of the app's frame): its id (code 1), then its stored
	 * readings (code 5; none: an empty payload).
	 */
	@Override
	protected synchronized void fromApp(byte[] b, int off, int len) {
		if (deviceNumber == 8 && len > 9 && b[off + 9] == 0x21) {
			send(1, THERMOMETER, THERMOMETER_ID);
			send(5, THERMOMETER, stored.toByteArray());
		}
	}

	// ---- IDiscovery ----

	@Override
	public int search(DeviceType type, String filter) {
		return searchAsBle(type, name, "00:11:22:33:44:" + String.format("%02X", deviceNumber & 0xff));
	}
}
