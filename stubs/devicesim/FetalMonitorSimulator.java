package devicesim;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.blefetalmonitor.BleFetalMonitor;
import com.taltavel.lmtpdecorder.help.ADPCM;

/**
 * A stand-in for the BLE fetal monitor ("eFM", device 18) and its radio link. It takes the place
 * of the BLE channel and discovery of DeviceType.BLE_FETAL_MONITOR in BFactory, so that the app's
 * own MMeasureService, BleFetalMonitor worker, its protocol and the LMTP decoder run. The search
 * finds it by its name; the app opens it when the user picks it. While the link is open it streams
 * what it measures, from the values the caller sets, as the monitor frames them:
 * <ul>
 * <li>four times a second the readings: 0x55 0xAA 0x13, a sequence number (16-bit, low byte
 * first), heart rate, contraction pressure (TOCO), its movement count, 0, flags (signal quality 3
 * in bits 0-1, bit 2 a movement it felt since the last frame), power (battery 5 in the low four
 * bits, bits 4-7: it has FHR1, FHR2, TOCO, AFM) and the sum of the eleven bytes before;</li>
 * <li>twenty times a second 50 ms of the heart's sound: 0x55 0xAA 0x08, 200 samples (4000 a
 * second) as 4-bit IMA ADPCM, low nibble first, in 100 bytes, one byte 0, then the coder's state
 * at the start of the frame: predictor (16-bit, low byte first) and step index.</li>
 * </ul>
 * The commands the app writes back (acknowledgements, channel and mode) are taken silently.
 */
public class FetalMonitorSimulator extends SimulatedLink {

	private static final int[] INDEX_STEP = { -1, -1, -1, -1, 2, 4, 6, 8 };

	private volatile int heartRate = 140;
	private volatile int toco = 10;
	private volatile boolean felt;
	private int movements;
	private int sequence;
	private long sample;
	private int predictor;
	private int index;

	private FetalMonitorSimulator() {
		super(18, 65536);
	}

	/** A monitor, registered in place of the BLE link of device 18. */
	public static FetalMonitorSimulator monitor() {
		FetalMonitorSimulator sim = new FetalMonitorSimulator();
		sim.register(DeviceType.BLE_FETAL_MONITOR, BFactory.ChannelType.BLE, false, BleFetalMonitor.class);
		return sim;
	}

	/** The fetal heart rate it hears, beats a minute. */
	public void setHeartRate(int beatsPerMinute) {
		heartRate = beatsPerMinute;
	}

	/** The contraction pressure it reads, 0-100. */
	public void setToco(int pressure) {
		toco = pressure;
	}

	/** It feels the baby move: the next readings carry the movement. */
	public void feelMovement() {
		felt = true;
	}

	// ---- IDiscovery ----

	@Override
	public int search(DeviceType type, String filter) {
		return searchAsBle(type, "eFM-0018", "00:11:22:33:44:12");
	}

	// ---- the device end ----

	/** The link is open: it streams until it closes. */
	@Override
	protected void opened() {
		final int[] tick = { 0 };
		whileOpen("fetal monitor", 50, new Runnable() {
			@Override
			public void run() {
				write(sound());
				if (tick[0]++ % 5 == 0) {
					write(readings());
				}
			}
		});
	}

	private byte[] readings() {
		boolean moved = felt;
		felt = false;
		if (moved) {
			movements++;
		}
		byte[] f = { 0x55, (byte) 0xaa, 0x13, (byte) sequence, (byte) (sequence >> 8), (byte) heartRate, (byte) toco,
				(byte) movements, 0, (byte) (3 | (moved ? 4 : 0)), (byte) (5 | 0x10 | 0x40 | 0x80), 0 };
		sequence = (sequence + 1) & 0xffff;
		for (int i = 0; i < 11; i++) {
			f[11] += f[i];
		}
		return f;
	}

	/**
	 * 50 ms of heart sound. Each code is the one whose sample, as the app's decoder makes it, comes
	 * nearest the sound; the coder's state then moves on as the decoder's does.
	 */
	private byte[] sound() {
		byte[] f = new byte[107];
		f[0] = 0x55;
		f[1] = (byte) 0xaa;
		f[2] = 0x08;
		f[104] = (byte) predictor;
		f[105] = (byte) (predictor >> 8);
		f[106] = (byte) index;
		short[] out = new short[2];
		for (int i = 0; i < 100; i++) {
			int code = 0;
			for (int half = 0; half < 2; half++) {
				int wanted = DopplerSimulator.heartSound(heartRate, 4000, sample++);
				int best = 0;
				for (int c = 0, error = Integer.MAX_VALUE; c < 16; c++) {
					int b = half == 0 ? c : code | c << 4;
					ADPCM.decodeAdpcm(out, 0, new byte[] { (byte) b }, 0, 1, (byte) predictor, (byte) (predictor >> 8), (byte) index);
					if (Math.abs(out[half] - wanted) < error) {
						error = Math.abs(out[half] - wanted);
						best = c;
					}
				}
				code = half == 0 ? best : code | best << 4;
			}
			ADPCM.decodeAdpcm(out, 0, new byte[] { (byte) code }, 0, 1, (byte) predictor, (byte) (predictor >> 8), (byte) index);
			predictor = out[1];
			index = Math.max(0, Math.min(88, index + INDEX_STEP[code & 7]));
			index = Math.max(0, Math.min(88, index + INDEX_STEP[code >> 4 & 7]));
			f[3 + i] = (byte) code;
		}
		return f;
	}
}
