package com.sellarel.mcloud.background.eartemperature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalravik.communicate.OutputBufferMaker;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The ear thermometer on the headset jack: the worker sends the measure command as tones, the
 * thermometer's answer heard on the mic line is decoded by dalravik and reaches the service as a
 * reading (what 200, command 2, "36.52"), which makes an "et" record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioWorkerTest {

	private AudioWorker worker;
	private final List<Message> replies = new ArrayList<Message>();

	@After
	public void tearDown() {
		if (worker != null) {
			worker.uninit();
		}
		ShadowAudioRecord.clearSource();
	}

	/** The device's tones: 32 samples a bit, + then - for 0, - then + for 1, 0x7E around the bytes. */
	private static int synth(short[] out, int at, int... bytes) {
		int[] framed = new int[bytes.length + 2];
		framed[0] = 0x7E;
		System.arraycopy(bytes, 0, framed, 1, bytes.length);
		framed[framed.length - 1] = 0x7E;
		for (int b : framed) {
			for (int i = 7; i >= 0; i--) {
				int first = ((b >> i) & 1) == 0 ? 1 : -1;
				for (int k = 0; k < 16; k++) {
					short v = (short) (6000 * Math.sin(Math.PI * k / 16));
					out[at + k] = (short) (first * v);
					out[at + 16 + k] = (short) (-first * v);
				}
				at += 32;
			}
		}
		return at;
	}

	@Test
	public void measureCommandBringsTemperature() throws Exception {
		worker = new AudioWorker(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		// The mic hears the command's own tones (echo), then the thermometer's answer.
		short[] command = new OutputBufferMaker(32, 2).getBuffer(2);
		final short[] mic = new short[20000];
		System.arraycopy(command, 0, mic, 500, command.length);
		// answer 0x32 (reading), status 0x04, 36 and 52 hundredths, check byte
		int[] answer = { 5, 0x32, 0x04, 0x00, 36, 52, 0 };
		for (int i = 1; i < 6; i++) {
			answer[6] ^= answer[i];
		}
		answer[6] ^= 0xFF;
		synth(mic, 500 + command.length + 1000, answer);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = pos < mic.length ? mic[pos++] : 0;
				}
				return size;
			}
		});

		worker.sendTo(2, null);

		Message reading = null;
		for (int i = 0; i < 300 && reading == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (Message m : replies) {
				if (m.what == 200 && m.arg2 == 2) {
					reading = m;
				}
			}
			Thread.sleep(20);
		}
		if (reading == null) {
			throw new AssertionError("no reading in " + replies.size() + " replies");
		}
		String detail = (String) ((Map<?, ?>) reading.obj).get("detail");
		assertEquals("36.52", detail);

		EarTemperature record = new EarTemperature();
		record.setTemperature(Float.valueOf(detail));
		assertEquals("et", record.getMeasureName());
		assertEquals("36.52", record.toJson().getString("value1"));
	}
}
