package devicesim.ecg;

import android.os.SystemClock;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.ecg2.EcgWorker2;
import com.sellarel.mcloud.data.bean.java.CloudDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import devicesim.SimulatedLink;

import static devicesim.ecg.EcgFrames.check;
import static devicesim.ecg.EcgFrames.encodeDate;
import static devicesim.ecg.EcgFrames.encodeTimeCode;
import static devicesim.ecg.EcgFrames.split;

/**
 * A stand-in for the single-lead ECG patch (BLE, device 206, module "mCloud_DCG1", named
 * "mCloud-E1-" and its number) and its radio link.
 * It takes the place of the BLE channel and discovery of DeviceType.HOLTER2 in BFactory, so that
 * the app's own MMeasureService, EcgWorker2 and EcgProtocal2 run. The device end reads the frames
 * EcgProtocal2 packs (0xC6, command, body length (one byte), body, check = two's complement of the
 * byte sum) and answers as EcgProtocal2 reads: 0x6C, command, its send number, body length (two
 * bytes, big-endian), body, check. A command done without data is answered by command 0 ("ok").
 * What it answers:
 * 10 starts monitoring (a new record, started now by its clock; while monitoring it goes on with
 * the running one), 11 stops it;
 * 55 the state of the running record (start date, record time, filtered time, record number,
 * battery), or a bare "ok" while not monitoring;
 * 53 starts the live stream: the last whole second of the record, then one second each second of
 * its clock (the app's worker reads them as unasked 53 replies);
 * 58 the seconds of the record asked (start second, count).
 * A second is a time stamp (seconds from the record's start, big-endian int), a flag byte (bit 7
 * electrode off, low two bits the channels: 1), and 250 samples (16-bit, little-endian) taken in
 * turn from the recording the test gives (250 a second, repeated).
 * Dates are packed as year-2012, month, day, hour, minute, second (6/4/5/5/6/6 bits).
 * The link reports to the service handler as the BLE helper does: 1002 search started,
 * 12288 found ("name|address"), 1011 opening, 1012 opened.
 */
public class PatchSimulator extends SimulatedLink {

	public static final int SAMPLES_PER_SECOND = 250;

	private static final int DEVICE_NUMBER = 206;
	private static final String NAME = "mCloud-E1-000206";
	private static final String ADDRESS = "00:11:22:33:44:06";

	private short[] recording = new short[SAMPLES_PER_SECOND];
	private final int battery = 80;
	private int recordNumber;
	private int recordStart;
	private long startedAt;
	private int nextSecond;

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int sent;
	private volatile boolean monitoring;
	private volatile boolean streaming;

	private PatchSimulator() {
		super(DEVICE_NUMBER, 65536);
	}

	/**
	 * A patch, registered in place of the BLE link of device 206; it also answers to the device tag
	 * EcgMonitor gives it (empty in this build: number 0).
	 */
	public static PatchSimulator patch() {
		PatchSimulator sim = new PatchSimulator();
		sim.register(DeviceType.HOLTER2, BFactory.ChannelType.BLE, false, EcgWorker2.class, CloudDevice.getIntType(""));
		return sim;
	}

	/** The samples the patch picks up, 250 a second, repeated for as long as it monitors. */
	public void setRecording(short[] samples) {
		recording = samples.clone();
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	/** The seconds of the running record, by the patch's clock. */
	public int recordSeconds() {
		return monitoring ? (int) ((SystemClock.uptimeMillis() - startedAt) / 1000) : 0;
	}

	// ---- IChannel ----

	/** The link is open: a thread sends the live seconds while the app streams. */
	@Override
	protected void opened() {
		whileOpen("patch", 5, new Runnable() {
			@Override
			public void run() {
				if (streaming && nextSecond < recordSeconds()) {
					send(53, second(nextSecond++));
				}
			}
		});
	}

	@Override
	protected void closing() {
		streaming = false;
	}

	// ---- IDiscovery ----

	@Override
	public int search(DeviceType type, String filter) {
		report(1002, 0, null);
		report(12288, -60, NAME + "|" + ADDRESS);
		return 0;
	}

	// ---- the device end ----

	/** Collects the app's bytes and answers each complete frame. */
	@Override
	protected synchronized void fromApp(byte[] b, int off, int len) {
		split(pending, b, off, len, 3,
				(buf, pos, bodyLen) -> onCommand(buf[pos + 1] & 0xff, ByteBuffer.wrap(buf, pos + 3, bodyLen).slice()));
	}

	private void onCommand(int command, ByteBuffer body) {
		switch (command) {
			case 10:
				if (!monitoring) {
					monitoring = true;
					recordNumber++;
					startedAt = SystemClock.uptimeMillis();
					recordStart = encodeDate(System.currentTimeMillis());
				}
				ok();
				break;
			case 11:
				monitoring = false;
				streaming = false;
				ok();
				break;
			case 55:
				if (monitoring) {
					int now = encodeTimeCode((int) (SystemClock.uptimeMillis() - startedAt));
					send(55, ByteBuffer.allocate(15).putInt(recordStart).putInt(now).putInt(now)
							.putShort((short) recordNumber).put((byte) battery).array());
				} else {
					ok();
				}
				break;
			case 53:
				if (monitoring && recordSeconds() > 0) {
					nextSecond = recordSeconds() - 1;
					send(53, second(nextSecond++));
					streaming = true;
				} else {
					ok();
				}
				break;
			case 58:
				int from = body.remaining() >= 8 ? body.getInt(0) : 0;
				int count = body.remaining() >= 8 ? body.getInt(4) : 0;
				for (int s = from; s < from + count && s < recordSeconds(); s++) {
					send(58, second(s));
				}
				if (count <= 0 || from >= recordSeconds()) {
					ok();
				}
				break;
			default:
				ok();
				break;
		}
	}

	/** One second of the record: time stamp, flags, 250 samples little-endian. */
	private byte[] second(int s) {
		ByteBuffer b = ByteBuffer.allocate(5 + 2 * SAMPLES_PER_SECOND);
		b.putInt(s).put((byte) 0x01);
		for (int i = 0; i < SAMPLES_PER_SECOND; i++) {
			short v = recording[(s * SAMPLES_PER_SECOND + i) % recording.length];
			b.put((byte) v).put((byte) (v >> 8));
		}
		return b.array();
	}

	private void ok() {
		send(0, new byte[0]);
	}

	private synchronized void send(int command, byte[] body) {
		byte[] f = new byte[body.length + 6];
		f[0] = 0x6C;
		f[1] = (byte) command;
		f[2] = (byte) sent++;
		f[3] = (byte) (body.length >> 8);
		f[4] = (byte) body.length;
		System.arraycopy(body, 0, f, 5, body.length);
		f[5 + body.length] = check(f, 0, 5 + body.length);
		write(f);
	}
}
