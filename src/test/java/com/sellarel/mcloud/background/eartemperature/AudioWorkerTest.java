package com.sellarel.mcloud.background.eartemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import devicesim.JackMeterSimulator;

/**
 * The ear thermometer on the headset jack: the worker plays the measure command as tones, the
 * thermometer hears it, and its answer on the mic line is decoded by dalravik and reaches the
 * service as a reading (what 200, command 2, "36.52"), which makes an "et" record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AudioWorkerTest.JackLine.class)
public class AudioWorkerTest {

	/** The headset line: what the app plays reaches the meter; the meter's tones are the mic's input. */
	@Implements(AudioTrack.class)
	public static class JackLine extends ShadowAudioTrack {
		private static JackMeterSimulator meter;

		public static void connect(final JackMeterSimulator jack) {
			meter = jack;
			ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					return jack.read(data, offset, size);
				}
			});
		}

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			meter.hear(data, offset, size);
			return size;
		}
	}

	/** Runs the main looper (its clock too: the worker spaces its commands) until the condition holds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	private AudioWorker worker;
	private Message reading;

	@After
	public void tearDown() {
		worker.uninit();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void measureCommandBringsTemperature() throws Exception {
		JackMeterSimulator thermometer = JackMeterSimulator.earThermometer(RuntimeEnvironment.getApplication());
		JackLine.connect(thermometer);
		thermometer.setTemperature(36.52);
		worker = new AudioWorker(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200 && msg.arg2 == 2) {
					reading = Message.obtain(msg);
				}
			}
		});

		worker.sendTo(2, null);

		assertTrue(await(() -> reading != null));
		String detail = (String) ((Map<?, ?>) reading.obj).get("detail");
		assertEquals("36.52", detail);
		EarTemperature record = new EarTemperature();
		record.setTemperature(Float.valueOf(detail));
		assertEquals("et", record.getMeasureName());
		assertEquals("36.52", record.toJson().getString("value1"));
	}
}
