package com.sellarel.mcloud.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import devicesim.DeviceSimulator;
import devicesim.ShadowDecode;

/**
 * The measuring service opens the simulated oximeter through its own worker and protocol, passes
 * a reading on as "SpO2;pulse", and reports the device that goes away as closed (1014).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowDecode.class,
		instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class MMeasureServiceTest {

	private final List<Message> replies = new ArrayList<Message>();

	@Test
	public void oximeterReadingAndDrop() throws Exception {
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		DeviceSimulator oximeter = DeviceSimulator.oximeter();
		Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});

		Message open = Message.obtain(null, 1, 2 | 2 << 16, 0, "00:11:22:33:44:55");
		open.replyTo = client;
		serviceMessenger.send(open);
		Message connected = await(100, 1012);
		assertEquals("00:11:22:33:44:55", connected.obj);

		oximeter.send(97, 72);
		Message reading = await(200, 2);
		assertEquals("97;72", ((Map<?, ?>) reading.obj).get("detail"));
		assertEquals(0, ((Map<?, ?>) reading.obj).get("status"));

		oximeter.drop();
		assertNotNull(await(100, 1014));
	}

	/** Waits for the service's reply with this what and arg2. */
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
