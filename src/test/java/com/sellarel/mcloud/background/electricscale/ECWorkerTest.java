package com.sellarel.mcloud.background.electricscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.bodyfat.BFData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import devicesim.ScaleSimulator;

/**
 * Weighing on the body-fat scale (job 11, device side): the measuring service opens the simulated
 * scale through ECWorker and ECProtocal, and each weighing reaches the client as the eight
 * ':'-separated fields the weight screens read, weight first, with the body values computed for
 * the profile in BFData; a weighing without a usable impedance keeps the weight and BMI and
 * reports the other values as 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class ECWorkerTest {

	private final List<Message> replies = new ArrayList<Message>();

	@Test
	public void twoWeighingsAndOneWithoutImpedance() throws Exception {
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		ScaleSimulator scale = ScaleSimulator.scale();
		BFData profile = BFData.getInstance();
		profile.setSex(1);
		profile.setAge(30);
		profile.setHeight(175);
		Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});

		int device = ScaleSimulator.DEVICE;
		Message open = Message.obtain(null, 1, BFactory.getParentType(device) | device << 16, 0, "00:11:22:33:44:66");
		open.replyTo = client;
		serviceMessenger.send(open);
		await(100, 1012);

		scale.send(70.5f, 500);
		String[] first = fields(await(200, 2));
		assertEquals(8, first.length);
		assertEquals("70.5", first[0]);
		assertEquals("23.0", first[4]);
		float fat = Float.parseFloat(first[1]);
		assertTrue("body fat " + fat, fat > 5 && fat < 40);

		replies.clear();
		scale.send(80.0f, 450);
		String[] second = fields(await(200, 2));
		assertEquals("80.0", second[0]);
		assertEquals("26.1", second[4]);
		assertTrue("heavier at the same height gives more fat", Float.parseFloat(second[1]) > fat);

		replies.clear();
		scale.send(72.0f, 0);
		String[] missed = fields(await(200, 2));
		assertEquals("72.0", missed[0]);
		assertEquals("0", missed[1]);
		assertEquals("23.5", missed[4]);
	}

	private static String[] fields(Message reply) {
		Map<?, ?> map = (Map<?, ?>) reply.obj;
		assertEquals(0, map.get("status"));
		return ((String) map.get("detail")).split(":");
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
		StringBuilder seen = new StringBuilder();
		for (Message m : replies) {
			seen.append(" ").append(m.what).append("/").append(m.arg1).append("/").append(m.arg2).append("/").append(m.obj);
		}
		throw new AssertionError("no reply " + what + "/" + arg2 + " in" + seen);
	}
}
