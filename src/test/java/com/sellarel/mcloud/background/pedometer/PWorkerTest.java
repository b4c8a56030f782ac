package com.sellarel.mcloud.background.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.abHelper.BFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import devicesim.ShadowDecode;
import devicesim.measurec.BleMeterSimulator;

/**
 * The step counter ("SJM", 201) is known to the device service: the service opens it through
 * PWorker, passes the accelerometer packets on as samples and counts the steps of a walk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowDecode.class,
		instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class PWorkerTest {

	private final List<Message> replies = new ArrayList<Message>();

	@Test
	public void walkThroughTheServiceCountsSteps() throws Exception {
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		assertEquals(201, BFactory.getChildType(DeviceType.SJM, "SJM-01"));
		BleMeterSimulator counter = BleMeterSimulator.pedometer();
		Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		Message open = Message.obtain(null, 1, 201 | 201 << 16, 0, "00:11:22:33:44:C9");
		open.replyTo = client;
		serviceMessenger.send(open);
		await(100, 1012);

		int before = PedometerData.getInstance().getStepsNumber();
		// x, y, z samples (12 bits, low byte first); the y axis swings once every 40 samples.
		int sample = 0;
		for (int packet = 0; packet < 48; packet++) {
			byte[] payload = new byte[40 * 3 * 2];
			for (int i = 0; i < 40; i++, sample++) {
				int[] xyz = { 2000, (int) (2000 + 1000 * Math.sin(2 * Math.PI * sample / 40)), 2100 };
				for (int k = 0; k < 3; k++) {
					payload[(i * 3 + k) * 2] = (byte) (xyz[k] & 0xff);
					payload[(i * 3 + k) * 2 + 1] = (byte) ((xyz[k] >> 8) & 0x0f);
				}
			}
			counter.send(1, 0, payload);
			Thread.sleep(5);
		}
		Message first = await(200, 1);
		assertTrue(((String) ((Map<?, ?>) first.obj).get("detail")).startsWith("2000 "));
		for (int i = 0; i < 100 && PedometerData.getInstance().getStepsNumber() - before < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		int steps = PedometerData.getInstance().getStepsNumber() - before;
		assertTrue("steps " + steps, steps >= 5 && steps <= 48);
	}

	private Message await(int what, int arg2) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (Message m : replies) {
				if (m.what == what && m.arg2 == arg2) {
					return m;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no reply " + what + "/" + arg2 + " in " + replies.size() + " replies");
	}
}
