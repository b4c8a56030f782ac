package devicesim;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.bodyfat.BFWorker;
import com.sellarel.mcloud.background.electricscale.ECWorker;

import java.io.IOException;
import java.io.OutputStream;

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
public class ScaleSimulator extends SimulatedLink {

	/** The scale's device number, as ECWorker registers it. */
	public static final int DEVICE = 14;

	/** The name the scale advertises: "mCloud-W1" marks the scale among the body-fat family. */
	private static final String NAME = "mCloud-W1";

	private ScaleSimulator() {
		super(DEVICE, 4096);
	}

	/** Registers the simulated scale in place of the real BLE link. */
	public static ScaleSimulator scale() {
		ScaleSimulator sim = new ScaleSimulator();
		sim.register(DeviceType.ELECTRONIC_SCALE, BFactory.ChannelType.BLE, true, ECWorker.class);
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
		write(frame);
	}

	// ---- IChannel ----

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
	public int search(DeviceType type, String filter) {
		return searchAsBle(type, NAME, "00:11:22:33:44:66");
	}
}
