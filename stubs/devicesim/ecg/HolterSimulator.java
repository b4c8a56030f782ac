package devicesim.ecg;

import android.os.SystemClock;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.ecg.EcgWorker;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.util.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devicesim.SimulatedLink;

import static devicesim.ecg.EcgFrames.check;
import static devicesim.ecg.EcgFrames.encodeDate;
import static devicesim.ecg.EcgFrames.encodeTimeCode;
import static devicesim.ecg.EcgFrames.split;

/**
 * Stand-in for the multi-lead ECG Holter recorder (BLE, device 6, "mCloud-E-" and its number) and its radio
 * link. It takes the place of the BLE channel of DeviceType.HOLTER in BFactory, so that the app's
 * own MMeasureService, EcgWorker and EcgProtocal run. The device end reads the frames EcgProtocal
 * packs (0xC6, command, NS/NR, body length, body, check = two's complement of the byte sum) and
 * answers in the same layout with the head 0xC6 turned into 0x6C; a command done without data is
 * answered by command 0 (the protocol's "ok" for the pending command).
 * What it answers, in the layouts the app's beans read:
 * 3 its number (int, little-endian), 8 the room left on its card in samples (short), 9 its battery (byte);
 * 10 starts a record (its next record number, started now by its clock), 11 ends it;
 * 55 the state of the running record (MachineState: start date, record time, filter time, record
 * number, battery), 54 the latest VRG (time, marks, heart rate, event, electrode flags, battery,
 * samples little-endian), 60 the wearer's mark of a 30-second unit (index, feel);
 * 15 its record list (number, start date, end date), 56 the events of the open record
 * (2-byte start, then time, type, duration, feel), 57 its heart rates from the time asked at the
 * step asked (time, step, rate; at most 90), 53/58 ECG slices (time code, flag byte
 * type/channels, 16-bit big-endian samples). Without a running record 54 and 55 get a bare "ok",
 * as does 57 for a time past the record.
 * The record runs on the device's own clock (SystemClock); its dates come from the wall clock.
 * Dates are packed as year-2012, month, day, hour, minute, second (6/4/5/5/6/6 bits), record times
 * as 30-second units, seconds within them and 4-ms steps. The recording (one channel, 250 samples
 * a second from time code 0), the heart rate and number are what a test gives; the battery stays at 80.
 * The link reports to the service handler as the BLE helper does: 1002 search started, 12288 found
 * ("name|address"), 1011 opening, 1012 opened, 1014 closed.
 */
public class HolterSimulator extends SimulatedLink {

	/** The ECG samples in one slice: the body of a frame holds at most 255 bytes. */
	public static final int SLICE_SAMPLES = 100;

	private static final int DEVICE_NUMBER = 6;
	private static final String ADDRESS = "00:11:22:33:44:66";

	private short[] recording = new short[0];
	private final int battery = 80;
	private int number = 1;
	/** The room left on its card, in samples (answer to 8). */
	private final int sampleRoom = 1000;
	private int heartRate = 70;

	/** Records on the card: number, start date code, end date code. */
	private final List<int[]> records = new ArrayList<int[]>();
	/** The wearer's marks of the running or last record: time code, feel. */
	private final List<int[]> marks = new ArrayList<int[]>();
	private int recordNumber;
	private int recordStart;
	private long startedAt;

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int sent;
	private int received;
	private volatile boolean monitoring;

	private HolterSimulator() {
		super(DEVICE_NUMBER, 16384);
	}

	/**
	 * A Holter recorder ("mCloud-E-" and its number, device 6), registered in place of the BLE link; it also
	 * answers to the device tag EcgMeasureController gives it (empty in this build: number 0).
	 */
	public static HolterSimulator holter() {
		HolterSimulator sim = new HolterSimulator();
		sim.register(DeviceType.HOLTER, BFactory.ChannelType.BLE, false, EcgWorker.class, CloudDevice.getIntType(""));
		return sim;
	}

	/** The samples the recorder holds, one channel at 250 Hz from time code 0. */
	public void setRecording(short[] samples) {
		recording = samples.clone();
	}

	/** The recorder's number (answer to 3) and the number of its last record. */
	public void setNumber(int number, int lastRecord) {
		this.number = number;
		recordNumber = lastRecord;
	}

	/** The heart rate the recorder measures. */
	public void setHeartRate(int bpm) {
		heartRate = bpm;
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

	/** The link closes (or the recorder goes out of range): the monitoring stops. */
	@Override
	protected void closing() {
		monitoring = false;
	}

	// ---- IDiscovery ----

	@Override
	public int search(DeviceType type, String filter) {
		report(1002, 0, null);
		report(12288, -60, String.format("mCloud-E-%06d|", number) + ADDRESS);
		return 0;
	}

	// ---- the device end ----

	/** Collects the app's bytes and answers each complete frame. */
	@Override
	protected synchronized void fromApp(byte[] b, int off, int len) {
		split(pending, b, off, len, 4, (buf, pos, bodyLen) -> {
			received = (buf[pos + 2] >> 4) & 0x0F;
			onCommand(buf[pos + 1] & 0xff, Arrays.copyOfRange(buf, pos + 4, pos + 4 + bodyLen));
		});
	}

	private void onCommand(int command, byte[] body) {
		switch (command) {
			case 3:
				send(3, IOUtils.intToLeBytes(number));
				break;
			case 8:
				send(8, IOUtils.shortToByteArray(sampleRoom));
				break;
			case 9:
				send(9, new byte[] { (byte) battery });
				break;
			case 10:
				monitoring = true;
				recordNumber++;
				startedAt = SystemClock.uptimeMillis();
				recordStart = encodeDate(System.currentTimeMillis());
				marks.clear();
				ok();
				break;
			case 11:
				if (monitoring) {
					records.add(new int[] { recordNumber, recordStart,
							encodeDate(ByteCodec.decodeDate(recordStart).getTime() + elapsed()) });
				}
				monitoring = false;
				ok();
				break;
			case 15:
				browse(body.length < 2 ? 0 : IOUtils.byteArrayToShort(body, 0));
				break;
			case 53:
			case 58:
				send(command, slice(decodeTimeCode(readInt(body))));
				break;
			case 54:
				if (monitoring) {
					send(54, vrg());
				} else {
					ok();
				}
				break;
			case 55:
				if (monitoring) {
					send(55, state());
				} else {
					ok();
				}
				break;
			case 56:
				send(56, events());
				break;
			case 57:
				byte[] rates = heartRates(readInt(body));
				if (rates.length == 0) {
					ok();
				} else {
					send(57, rates);
				}
				break;
			case 60:
				if (body.length == 3) {
					marks.add(new int[] { IOUtils.byteArrayToShort(body, 0) << 16, body[2] & 0xff });
				}
				ok();
				break;
			default:
				ok();
				break;
		}
	}

	/** Record time of the running record, ms. */
	private int elapsed() {
		return monitoring ? (int) (SystemClock.uptimeMillis() - startedAt) : 0;
	}

	private byte[] state() {
		ByteBuffer b = ByteBuffer.allocate(MachineState.SIZE);
		int now = encodeTimeCode(elapsed());
		b.putInt(recordStart).putInt(now).putInt(now).putShort((short) recordNumber).put((byte) battery);
		return b.array();
	}

	private byte[] vrg() {
		int ms = elapsed();
		int first = Math.min(ms / 4, recording.length);
		int count = Math.min(50, recording.length - first);
		ByteBuffer b = ByteBuffer.allocate(13 + 2 * count);
		b.putInt(encodeTimeCode(ms)).putInt(marks.size()).putShort((short) heartRate).put((byte) 0).put((byte) 0)
				.put((byte) battery);
		for (int i = 0; i < count; i++) {
			b.put((byte) recording[first + i]).put((byte) (recording[first + i] >> 8));
		}
		return b.array();
	}

	/** The records on the card after the given number. */
	private void browse(int after) {
		ByteBuffer b = ByteBuffer.allocate(10 * records.size());
		for (int[] r : records) {
			if (r[0] > after) {
				b.putShort((short) r[0]).putInt(r[1]).putInt(r[2]);
			}
		}
		if (b.position() == 0) {
			ok();
		} else {
			send(15, Arrays.copyOf(b.array(), b.position()));
		}
	}

	private byte[] events() {
		ByteBuffer b = ByteBuffer.allocate(2 + Event.SIZE * marks.size());
		b.putShort((short) 0);
		for (int[] m : marks) {
			b.putInt(m[0]).putShort((short) 0).put((byte) 0).put((byte) m[1]);
		}
		return b.array();
	}

	/** Heart rates from the asked time (its low byte is the step in seconds), at most 90. */
	private byte[] heartRates(int asked) {
		int step = Math.max(1, asked & 0xFF);
		int from = decodeTimeCode(asked & ~0xFF);
		int length = monitoring ? elapsed() : records.isEmpty() ? 0 : lastDuration();
		ByteBuffer b = ByteBuffer.allocate(HeartRate.SIZE * 90);
		for (int ms = from; ms <= length && b.hasRemaining(); ms += step * 1000) {
			b.putInt(encodeTimeCode(ms)).put((byte) step).put((byte) heartRate);
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	private int lastDuration() {
		int[] last = records.get(records.size() - 1);
		return (int) (ByteCodec.decodeDate(last[2]).getTime() - ByteCodec.decodeDate(last[1]).getTime());
	}

	private void ok() {
		send(0, new byte[0]);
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

	private static int decodeTimeCode(int code) {
		return ((code >> 16) & 0xFFFF) * 30000 + ((code >> 8) & 0xFF) * 1000 + (code & 0xFF) * 4;
	}

	private static int readInt(byte[] b) {
		if (b.length < 4) {
			return 0;
		}
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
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
}
