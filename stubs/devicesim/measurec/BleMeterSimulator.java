package devicesim.measurec;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.pedometer.PWorker;
import com.sellarel.mcloud.background.temperature.TWorker;
import com.sellarel.mcloud.background.urine.UrineWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devicesim.NativeMeasure;
import devicesim.SimulatedLink;

/**
 * Stand-in for three BLE meters and their radio link: the urine analyser ("EMP-Ui", device 7),
 * the basal thermometer ("mCloud-T", device 8) and the step counter ("SJM", device 201). It takes
 * the place of the BLE channel of one device type in BFactory, so that the app's own
 * MMeasureService, worker (UrineWorker, TWorker, PWorker) and protocol run. The device end keeps
 * the command frames the worker writes and sends what a test gives it, in the frame layout
 * NativeMeasure decodes. The link reports to the service handler as the BLE helper does:
 * 1011 opening, 1012 opened, 1014 closed. When a meter drops, the service lets go of the link's
 * search, as of a BLE helper; back in range, the device is registered anew.
 */
public class BleMeterSimulator extends SimulatedLink {

	private final String name;
	private final List<byte[]> commands = new ArrayList<byte[]>();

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

	/** One answer frame of the device: command, status and payload. */
	public void send(int command, int status, byte[] payload) {
		write(NativeMeasure.encode(command, status, ++number & 0xff, payload));
	}

	/** The command frames the app wrote, oldest first. */
	public synchronized List<byte[]> getCommands() {
		return new ArrayList<byte[]>(commands);
	}

	/** The command frames the app writes are kept. */
	@Override
	protected synchronized void fromApp(byte[] b, int off, int len) {
		commands.add(Arrays.copyOfRange(b, off, off + len));
	}

	// ---- IDiscovery ----

	@Override
	public int search(DeviceType type, String filter) {
		return searchAsBle(type, name, "00:11:22:33:44:" + String.format("%02X", deviceNumber & 0xff));
	}
}
