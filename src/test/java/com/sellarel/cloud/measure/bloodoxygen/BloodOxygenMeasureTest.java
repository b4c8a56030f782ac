package com.sellarel.cloud.measure.bloodoxygen;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenHistoryController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ClickDebouncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import devicesim.DeviceSimulator;
import devicesim.ShadowDecode;

/**
 * Two readings of the simulated oximeter and one typed by hand are graded and saved from
 * the measuring flow the records tab opens, reach the backend stand-in and show in the data
 * centre's history; a reading typed without its pulse is refused with its message; an oximeter
 * that drops its link leaves the connect step disconnected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class BloodOxygenMeasureTest {

	@Test
	public void measureTwiceTypeOnceAndRefuseEmpty() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = MeasureGroupsFixture.signIn("13900001515");
		MeasureGroupsFixture.measureService();
		MeasureProxy<?> proxy = DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.OXY)
				.getMeasureFragmentProxy();

		for (int reading : new int[] { 97, 88 }) {
			DeviceSimulator oximeter = DeviceSimulator.oximeter(); // switched on
			ActivityController<MeasureActivity> flow = Robolectric.buildActivity(MeasureActivity.class,
					MeasureActivity.createIntent(app, proxy, null, 0)).setup();
			MeasureActivity activity = flow.get();
			assertTrue(await(() -> activity.findViewById(R.id.oxygen_connect_start_btn).isEnabled()));
			activity.findViewById(R.id.oxygen_connect_start_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			oximeter.sendNoFinger(); // the finger not yet in the probe: the oximeter's own hint
			assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog()
					.getWindow().getDecorView(), app.getString(R.string.insert_spo2))));
			oximeter.send(reading, 72);
			assertTrue(await(() -> activity.findViewById(R.id.oxygen_measure_complete).isEnabled()));
			activity.findViewById(R.id.oxygen_measure_complete).performClick();
			assertTrue(await(() -> activity.findViewById(R.id.measure_bottom_completeLL) != null));
			assertEquals(String.valueOf(reading), ((TextView) activity.findViewById(R.id.oxygen_result_oxygenTV)).getText().toString());
			ClickDebouncer.isRapidClick(0); // the second reading's save is no double tap of the first
			activity.findViewById(R.id.measure_bottom_completeLL).performClick();
			assertTrue(await(activity::isFinishing));
			flow.destroy();
			// leaving the flow turns the oximeter off
			assertTrue(await(() -> !oximeter.isOpen()));
		}

		// an oximeter that goes out of range leaves the connect step disconnected, without its start
		DeviceSimulator dropped = DeviceSimulator.oximeter();
		ActivityController<MeasureActivity> lost = Robolectric.buildActivity(MeasureActivity.class,
				MeasureActivity.createIntent(app, proxy, null, 0)).setup();
		assertTrue(await(() -> lost.get().findViewById(R.id.oxygen_connect_start_btn).isEnabled()));
		dropped.drop();
		assertTrue(await(() -> lost.get().bluetoothState == 4));
		assertFalse(lost.get().findViewById(R.id.oxygen_connect_start_btn).isEnabled());
		lost.destroy();

		proxy.putExtra("key_measuretype", "input");
		MeasureActivity input = Robolectric.buildActivity(MeasureActivity.class,
				MeasureActivity.createIntent(app, proxy, null, 0)).setup().get();
		((TextView) input.findViewById(R.id.oxygen_input_oxygenTV)).setText("95");
		input.findViewById(R.id.tv_oxygen_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				app.getString(R.string.MEASURE_CODE_HEART_RATE_EMPTY)));
		((TextView) input.findViewById(R.id.oxygen_input_rateTV)).setText("64");
		input.findViewById(R.id.tv_oxygen_save).performClick();
		assertTrue(await(() -> input.findViewById(R.id.measure_bottom_completeLL) != null));
		Thread.sleep(1000); // a save again within a second (of the wall clock) counts as a double tap
		input.findViewById(R.id.measure_bottom_completeLL).performClick();

		assertTrue(await(() -> MeasureGroupsFixture.synced("oxy", account).size() == 3));
		for (JsonObject record : MeasureGroupsFixture.synced("oxy", account)) {
			// graded by the fresh server's rule library: 95 and above normal (1), below 90 hypoxaemia (3)
			assertEquals(record.toString(), record.get("value1").getAsInt() < 90 ? 3 : 1, record.get("state").getAsInt());
		}
		// the data centre's history: this month's three records
		BloodOxygenHistoryController history = (BloodOxygenHistoryController) DefaultModuleManager.getInstance()
				.getModuleByType(account, DeviceType2.OXY).getCacheController();
		history.loadStatistics(System.currentTimeMillis());
		assertEquals(3, history.getChildData().get(0).size());
		// the typed reading's save opened its detail
		MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(await(() -> detail.findViewById(R.id.oxygen_result_details_oxygenTV) != null
				&& "95".contentEquals(((TextView) detail.findViewById(R.id.oxygen_result_details_oxygenTV)).getText())));
		// the data centre opens on its curve, whose share asks the backend for the curve's link
		shadowOf(app).clearNextStartedActivities();
		DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.OXY).toDataCenter(detail);
		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(await(() -> centre.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right) != null));
		centre.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
		assertTrue(await(() -> TestBackend.get().records("share").stream().anyMatch(
				sh -> "oxy".equals(sh.get("type").getAsString()) && "curve".equals(sh.get("subtype").getAsString()))));
	}

	/** Runs the main looper, its clock too (the service's replies come delayed), until the condition holds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
