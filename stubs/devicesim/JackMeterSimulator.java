package devicesim;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dalravik.communicate.AudioDataListener;
import com.dalravik.communicate.DataAnalyzer;
import com.dalravik.core.AudioFrame;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * A stand-in for the meters on the headset jack: the ear thermometer (device 3) and the blood
 * sugar meter (device 4). Plugged in, it is the wired headset Android reports. It hears the
 * command tones the phone plays (hear) and answers as the meter does; its answers are frames of
 * length, command byte (device << 4 | command), status[, value, data] and check byte (0xFF xor
 * the bytes after the length), between 0x7E flags with a 0 after five 1s in a row, sent as tones of
 * 32 samples a bit (+ then - for 0, - then + for 1) on the microphone line (read), at 44.1 kHz.
 *
 * <pre>
 *   JackMeterSimulator thermometer = JackMeterSimulator.earThermometer(context);
 *   thermometer.setTemperature(36.52);   // its answer to the measure command (2)
 *   thermometer.plugIn();                // it answers the id query (command 1) with its id
 *   JackMeterSimulator meter = JackMeterSimulator.sugarMeter(context);
 *   meter.plugIn();                      // plugged in, it sends its id by itself
 *   meter.measureSugar(5.4);             // strip in, blood on it, result in mmol/L
 * </pre>
 */
public class JackMeterSimulator {

	private static final int RATE = 44100;
	private static final int EAR_THERMOMETER = 3;
	private static final int SUGAR_METER = 4;
	/** Value 0, then the id the meters report (BluetoothUtils.translateDeviceId): 2026-03-09, batch 2, serial 17. */
	private static final int[] ID = { 0, 26, 3, 9, 2, 0, 17 };

	private final Context context;
	private final int device;
	private final ArrayDeque<Short> line = new ArrayDeque<Short>();
	/** The meter's own ear for the phone's tones: the same line code both ways. */
	private final DataAnalyzer ear;
	private volatile double temperature;

	public static JackMeterSimulator earThermometer(Context context) {
		return new JackMeterSimulator(context, EAR_THERMOMETER);
	}

	public static JackMeterSimulator sugarMeter(Context context) {
		return new JackMeterSimulator(context, SUGAR_METER);
	}

	protected JackMeterSimulator(Context context, int device) {
		this.context = context;
		this.device = device;
		ear = new DataAnalyzer(new AudioDataListener.DataAnalyzeCallback() {
			@Override
			public void dataAnalyze(AudioFrame frame) {
				answer(frame.command & 0x0F);
			}
		});
	}

	/** Into the jack: the wired headset is on and Android's sticky plug broadcast goes out. */
	@SuppressWarnings("deprecation")
	public void plugIn() {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		if (device == SUGAR_METER) {
			send(1, 0x05, ID); // the sugar meter says who it is by itself
		}
	}

	/** The thermometer's next measurement, in degrees Celsius. */
	public void setTemperature(double celsius) {
		temperature = celsius;
	}

	/** The sugar meter measures: strip inserted (status 0x10), blood on it (0x20), result (0x50). */
	public void measureSugar(double mmol) {
		send(2, 0x10);
		send(2, 0x20);
		int hundredths = (int) Math.round(mmol * 100);
		send(2, 0x50, 0, hundredths >> 8, hundredths & 0xFF);
	}

	/** What the phone plays reaches the meter: a command it hears is answered. */
	public void hear(short[] tones, int offset, int size) {
		short[] heard = Arrays.copyOfRange(tones, offset, offset + size + 256); // and the quiet after it
		ear.onAudioData(heard, heard.length);
	}

	private void answer(int command) {
		if (device != EAR_THERMOMETER) {
			return;
		}
		if (command == 1) {
			send(1, 0x04, ID);
		} else if (command == 2) {
			int hundredths = (int) Math.round(temperature * 100);
			send(2, 0x04, 0, hundredths / 100, hundredths % 100);
		}
	}

	/** The microphone line as the phone records it: the meter's tones, else quiet, in real time. */
	public int read(short[] data, int offset, int size) {
		synchronized (line) {
			for (int i = 0; i < size; i++) {
				data[offset + i] = next();
			}
		}
		try {
			Thread.sleep(size * 1000L / RATE);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}

	/** The next sample on the line: the meter's tones, else quiet. */
	protected short next() {
		Short s = line.poll();
		return s == null ? 0 : s;
	}

	private void send(int command, int status, int... valueAndData) {
		int[] body = new int[valueAndData.length + 2];
		body[0] = device << 4 | command;
		body[1] = status;
		System.arraycopy(valueAndData, 0, body, 2, valueAndData.length);
		int[] frame = new int[body.length + 2];
		frame[0] = body.length;
		int check = 0xFF;
		for (int i = 0; i < body.length; i++) {
			frame[i + 1] = body[i];
			check ^= body[i];
		}
		frame[frame.length - 1] = check;
		synchronized (line) {
			quiet(400);
			bits(0x7E, false);
			for (int b : frame) {
				bits(b, true);
			}
			bits(0x7E, false);
			quiet(400);
		}
	}

	private int ones;

	private void bits(int b, boolean stuffed) {
		for (int i = 7; i >= 0; i--) {
			int bit = (b >> i) & 1;
			tone(bit);
			ones = bit == 1 ? ones + 1 : 0;
			if (stuffed && ones == 5) {
				tone(0);
				ones = 0;
			}
		}
		if (!stuffed) {
			ones = 0;
		}
	}

	private void tone(int bit) {
		int first = bit == 0 ? 1 : -1;
		for (int half = 0; half < 2; half++, first = -first) {
			for (int k = 0; k < 16; k++) {
				line.add((short) (first * 6000 * Math.sin(Math.PI * k / 16)));
			}
		}
	}

	private void quiet(int samples) {
		for (int i = 0; i < samples; i++) {
			line.add((short) 0);
		}
	}
}
