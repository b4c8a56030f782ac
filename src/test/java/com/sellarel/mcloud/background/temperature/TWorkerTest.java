package com.sellarel.mcloud.background.temperature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sellarel.cloud.measure.basebodytemperature.beans.TemperatureListItem;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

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
 * The basal thermometer ("mCloud-T", 8) through the device service: a reading, then the import
 * of the readings stored on the device (newest first),
 * and a device without stored readings answers "no data".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowDecode.class,
		instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class TWorkerTest {

	private final List<Message> replies = new ArrayList<Message>();

	@Test
	public void readingAndStoredReadings() throws Exception {
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		BleMeterSimulator thermometer = BleMeterSimulator.basalThermometer();
		Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		Message open = Message.obtain(null, 1, 8 | 8 << 16, 0, "00:11:22:33:44:08");
		open.replyTo = client;
		serviceMessenger.send(open);
		await(100, 1012);

		thermometer.send(2, 0, new byte[] { 36, 50, 36, 48, 36, 45, 0, 0 });
		assertEquals("36.50℃;36.48℃;36.45℃;0", detail(await(200, 2)));

		thermometer.send(5, 0, new byte[] { 36, 62, 26, 1, 15, 8, 30, 0, 36, 41, 26, 1, 15, 6, 45, 0 });
		String stored = detail(await(200, 5));
		List<TemperatureListItem> items = TemperatureListItem.parseList(stored.split(" "));
		assertEquals(2, items.size());
		assertEquals(36.62f, items.get(0).getTemperature(), 0.001f);

		EarTemperature record = new EarTemperature();
		record.setTemperature(items.get(1).getTemperature());
		record.setTemperatureType(EarTemperature.MeasureSection.OralCavity.getValue());
		assertEquals("36.41", record.toJson().getString("value1"));
		assertEquals(1, record.toJson().getInt("value_type"));

		thermometer.send(5, 8, new byte[0]);
		assertEquals("no data", detail(await(200, 5)));
	}

	private static String detail(Message m) {
		return (String) ((Map<?, ?>) m.obj).get("detail");
	}

	private Message await(int what, int arg2) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (Message m : replies) {
				if (m.what == what && m.arg2 == arg2) {
					replies.remove(m);
					return m;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no reply " + what + "/" + arg2 + " in " + replies.size() + " replies");
	}
}
