package com.sellarel.cloud.measure.electrocardiogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;

import devicesim.ShadowDecode;
import devicesim.erouter.ShadowNativeDlna;

/**
 * Job 12: the multi-lead ECG opened as the home tab opens it; the recorder reports its number (3),
 * the record it started (55), the wearer marks chest pain, and the recorder ends the record (the
 * relay of 57), as the measuring service hands these on. The record reaches the server as "ecg"
 * with its event and takes the server's id, the history lists it, and its detail opens with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowNativeDlna.class, ShadowDecode.class },
		instrumentedPackages = { "com.sellarel.cloud.measure.erouter.dlna", "com.sellarel.mcloud.background.abHelper" })
public class EcgMultiLeadMeasureTest {

	@BeforeClass
	public static void startServer() {
		TestBackend.get();
	}

	@Test
	public void holterRecordIsSavedSyncedListedAndShown() throws Exception {
		Account me = MeasureGroupsFixture.signIn("13900000612");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MeasureGroupsFixture.measureService();
		ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.ECG);
		MeasureActivity.launchWithFlags(RuntimeEnvironment.getApplication(), module.getMeasureFragmentProxy(), false,
				true, false);
		MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
		assertTrue(step(measure) instanceof ElectroCardioGramConnectFragment);

		EcgMeasureController ecg = EcgMeasureController.getInstance();
		ecg.onMessage(reply(3, new byte[] { 42, 0, 0, 0 }));
		// record 7 started 2026-12-14 20:30:00 (date code: year-2012, month, day, hour, minute, second)
		int start = (14 << 26) | (12 << 22) | (14 << 17) | (20 << 12) | (30 << 6);
		byte[] state = new byte[15];
		state[0] = (byte) (start >> 24);
		state[1] = (byte) (start >> 16);
		state[2] = (byte) (start >> 8);
		state[3] = (byte) start;
		state[13] = 7;
		ecg.onMessage(reply(55, state));
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("ecg", me).size() == 1));
		JsonObject first = MeasureGroupsFixture.synced("ecg", me).get(0);
		assertEquals("20261214203000000042", first.get("measureuid").getAsString());
		assertEquals("7", first.get("readme").getAsString());

		ecg.addEvent(90000, 2, null);
		ecg.onMessage(Message.obtain(null, 300, 6, 57));
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("ecg", me).get(0).has("value2")));
		byte[] events = Base64.decode(MeasureGroupsFixture.synced("ecg", me).get(0).get("value2").getAsString(), 0);
		Event[] sent = Event.readArray(events, 0, events.length);
		assertEquals(1, sent.length);
		assertEquals(2, sent[0].feel);
		assertEquals(3, sent[0].timeStamp >> 16);

		EcgRecordController records = (EcgRecordController) module.getCacheController();
		assertTrue(TestBackend.waitFor(() -> Integer.valueOf(first.get("recordid").getAsInt())
				.equals(records.readRecord("20261214203000000042").getRecordID())));

		module.toDataCenter(measure);
		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> laidOut(centre, "20:30:00") != null));
		ExpandableListView list = centre.findViewById(R.id.expandableListView_list);
		TextView row = find(list, "20:30:00");
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertTrue(TestBackend.waitFor(() -> laidOut(centre, "2026-12-14 20:30:00") != null));
		Event opened = EcgRecordCache.getInstance().events.get(3 << 16);
		assertEquals(2, opened.feel);
	}

	/**
	 * The recorder must hold ECG samples before it monitors: none refuses with 252 (check the SD
	 * card), under 200 with 249 (SD card full), 256 starts the monitoring; its stop ends it.
	 */
	@Test
	public void monitoringNeedsSamples() throws Exception {
		MeasureGroupsFixture.signIn("13900000613");
		MeasureGroupsFixture.measureService();
		EcgMeasureController ecg = EcgMeasureController.getInstance();
		ecg.onMessage(Message.obtain(null, 100, 6, 1012, "00:11:22:33:44:66"));
		ecg.onMessage(ack(54));
		assertEquals(4, ecg.getStateCode());
		assertEquals(252, ecg.startMeasure());
		ecg.onMessage(reply(8, new byte[] { 0, (byte) 150 }));
		assertEquals(249, ecg.startMeasure());
		ecg.onMessage(reply(8, new byte[] { 1, 0 }));
		assertEquals(0, ecg.startMeasure());
		assertEquals(3, ecg.getStateCode());
		ecg.cancelMeasure();
		ecg.onMessage(ack(11));
		assertEquals(4, ecg.getStateCode());
	}

	/** A command the recorder took without an answer of data: status 1. */
	private static Message ack(int cmd) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("status", 1);
		return Message.obtain(null, 200, 6, cmd, params);
	}

	/** A command's answer as the measuring service hands it to the app: what 200, device 6. */
	private static Message reply(int cmd, byte[] detail) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("status", 0);
		params.put("detail", detail);
		return Message.obtain(null, 200, 6, cmd, params);
	}

	private static Fragment step(MeasureActivity measure) {
		return measure.getSupportFragmentManager().findFragmentById(R.id.measure_container);
	}

	private static TextView laidOut(android.app.Activity screen, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return find(screen.getWindow().getDecorView(), text);
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
