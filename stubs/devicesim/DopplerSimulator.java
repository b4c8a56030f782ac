package devicesim;

import android.content.Context;

/**
 * A stand-in for the fetal Doppler on the headset jack (device 5, "mCloud-FH"). Plugged in, it is
 * the wired headset Android reports, as the other meters on the jack; it sends no frames and hears
 * no commands: on the microphone line it plays the heart sounds it picks up, at the rate the caller
 * sets (44.1 kHz, in real time), and the app works the rate out of the sound.
 *
 * <pre>
 *   DopplerSimulator doppler = DopplerSimulator.doppler(context);
 *   doppler.setHeartRate(140);   // beats a minute; 0: nothing heard
 *   doppler.plugIn();
 * </pre>
 */
public class DopplerSimulator extends JackMeterSimulator {

	private static final int RATE = 44100;

	private volatile int heartRate;
	private long sample;

	private DopplerSimulator(Context context) {
		super(context, 5);
	}

	public static DopplerSimulator doppler(Context context) {
		return new DopplerSimulator(context);
	}

	/** The rate of the heart it listens to, beats a minute. */
	public void setHeartRate(int beatsPerMinute) {
		heartRate = beatsPerMinute;
	}

	/** The Doppler hears nothing the phone plays. */
	@Override
	public void hear(short[] tones, int offset, int size) {
	}

	@Override
	protected short next() {
		return heartSound(heartRate, RATE, sample++);
	}

	/**
	 * Sample n of a heart heard at a rate (beats a minute), taken sampleRate times a second: each
	 * beat a burst of a 300 Hz tone, 80 ms long, swelling and fading as a half sine; quiet between.
	 */
	public static short heartSound(int beatsPerMinute, int sampleRate, long n) {
		if (beatsPerMinute <= 0) {
			return 0;
		}
		double t = (double) n / sampleRate;
		double inBeat = t % (60.0 / beatsPerMinute);
		if (inBeat >= 0.08) {
			return 0;
		}
		return (short) (8000 * Math.sin(Math.PI * inBeat / 0.08) * Math.sin(2 * Math.PI * 300 * t));
	}
}
