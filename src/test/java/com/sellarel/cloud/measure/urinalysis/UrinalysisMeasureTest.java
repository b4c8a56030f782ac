/*
 * Runs a BLE urine analysis from launch to stored record against a simulated analyser and the test
 * backend. The guide is skipped, which opens the device dialog. The last listed device is linked
 * and the measure is started, and the strip values given to the simulator must come back unchanged
 * in the synced "ua" record and the local table. ShadowDecode stands in for the decoder, and the
 * abHelper package is instrumented so Robolectric shadows reach it.
 */
package com.sellarel.cloud.measure.urinalysis;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import devicesim.ShadowDecode;
import devicesim.measurec.BleMeterSimulator;

/**
 * A urine test with the BLE analyser, opened as the home tab opens it: the guide, the
 * analyser picked from the list, its 60 s countdown and 11 item values, the result saved; the
 * record reaches the server as "ua" and its detail shows the abnormal item first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class UrinalysisMeasureTest {

	@BeforeClass
	public static void startServer() {
		// Starts the backend once per class before any test signs in.
		TestBackend.get();
	}

	@Test
	public void stripFromAnalyserIsSavedSyncedAndShown() throws Exception {
		Account account = MeasureGroupsFixture.signIn("13900001901");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MeasureGroupsFixture.measureService();
		BleMeterSimulator analyser = BleMeterSimulator.urineAnalyser();

		MeasureActivity.launchWithFlags(RuntimeEnvironment.getApplication(),
				MeasureFactory.getModuleByType(DeviceType2.URINE).getMeasureFragmentProxy(), false, true, false);
		MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
		assertTrue(step(measure) instanceof UrinalysisGuideFragment);
		step(measure).getView().findViewById(R.id.btn_skip).performClick();
		assertTrue(TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));

		// the analyser in the list of devices found: connect, then start
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListView devices = (ListView) list.findViewById(R.id.device_list);
		// Takes the last entry in the found-devices adapter and taps its link control.
		int last = devices.getAdapter().getCount() - 1;
		devices.getAdapter().getView(last, null, devices).findViewById(R.id.show_device_link).performClick();
		// Waits until bluetoothState reaches 2 before the start button is pressed.
		assertTrue(TestBackend.waitFor(() -> measure.bluetoothState == 2));
		step(measure).getView().findViewById(R.id.pressure_connect_start_btn).performClick();
		assertTrue(TestBackend.waitFor(() -> step(measure) instanceof UrinalysisDeviceStartFragment));

		// GLU +2, SG 1.020, UBG 1, pH 6.5; the rest negative
		analyser.testStrip(0, 2, 0, 4, 0, 0, 1, 0, 3, 0, 0);
		// the worker hands the frames on 100 ms later
		assertTrue(TestBackend.waitFor(() -> {
			// Each poll advances the main looper by 200 ms, more than the worker's 100 ms
			// hand-off, so the frames arrive even though the clock is paused.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return step(measure) instanceof UrinalysisResultFragment && step(measure).getView() != null;
		}));
		step(measure).getView().findViewById(R.id.measure_bottom_completeLL).performClick();

		MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("ua", account).size() == 1));
		JsonObject synced = MeasureGroupsFixture.synced("ua", account).get(0);
		assertEquals("EMP-Ui0001", synced.get("source").getAsString());
		assertEquals("[0,2,0,4,0,0,1,0,3,0,0]", synced.get("values").toString());

		ListView items = (ListView) detail.findViewById(R.id.lv_result);
		// The detail sorts abnormal items first, so GLU at +2 leads the list even though it is not
		// the first value sent.
		Urinalysis.FactorItem first = (Urinalysis.FactorItem) items.getAdapter().getItem(0);
		assertEquals("GLU", first.key);
		assertEquals("+2", first.display);
		List<Urinalysis> stored = DatabaseHelper.getInstance().getDao(Urinalysis.class).queryForAll();
		assertEquals(1, stored.size());
		// Exactly one Urinalysis row is stored locally, and its abnormal field holds 2.
		assertEquals(Integer.valueOf(2), stored.get(0).getAbnormal());
	}
}
