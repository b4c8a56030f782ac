package com.sellarel.mcloud.background.urine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisValueClassifier;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;

import org.json.JSONArray;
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
 * The urine analyser through the device service: its id, the countdown and the 11 item values
 * reach the client as the urinalysis screens read them, and the values make a "ua" record whose
 * abnormal items come first and whose upload carries the values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowDecode.class,
		instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class UrineWorkerTest {

	private final List<Message> replies = new ArrayList<Message>();

	@Test
	public void stripValuesMakeRecord() throws Exception {
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		BleMeterSimulator analyser = BleMeterSimulator.urineAnalyser();
		Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		Message open = Message.obtain(null, 1, 7 | 7 << 16, 0, "00:11:22:33:44:07");
		open.replyTo = client;
		serviceMessenger.send(open);
		await(100, 1012);

		analyser.send(1, 0, "EMP-Ui0001".getBytes());
		assertEquals("EMP-Ui0001", new String((byte[]) detail(await(200, 1))));
		analyser.send(4, 0, "45".getBytes());
		assertEquals("45", new String((byte[]) detail(await(200, 4))));
		// GLU +2, SG 1.020, UBG 1, pH 6.5; the rest negative
		byte[] strip = { 0, 2, 0, 4, 0, 0, 1, 0, 3, 0, 0 };
		analyser.send(2, 0, strip);
		byte[] values = (byte[]) detail(await(200, 2));
		assertArrayEquals(strip, values);

		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		int[][] classes = UrinalysisValueClassifier.classify(result);
		Urinalysis record = new Urinalysis();
		record.setValueJson(result, classes[0]);
		record.setAbnormal(classes[1][0]);
		assertEquals(Integer.valueOf(2), record.getAbnormal());
		assertEquals("GLU", record.getShowAbnormalList().get(0).key);
		assertEquals("+2", record.getShowAbnormalList().get(0).display);
		assertEquals("1.020", record.getShowItemList().get(3).display);
		assertEquals(new JSONArray("[0,2,0,4,0,0,1,0,3,0,0]").toString(), record.getValueJSONArray().toString());
	}

	private static Object detail(Message m) {
		return ((Map<?, ?>) m.obj).get("detail");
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
