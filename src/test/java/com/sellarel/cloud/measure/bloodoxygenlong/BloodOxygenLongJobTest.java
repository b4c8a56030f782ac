package com.sellarel.cloud.measure.bloodoxygenlong;

import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import devicesim.DeviceSimulator;
import devicesim.ShadowDecode;

/**
 * Job 16: a long measurement on the simulated oximeter samples SpO2 and pulse every 2 s; once it
 * may be completed (after 30 s) it is saved with its averages and reaches the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class BloodOxygenLongJobTest {

	@Test
	public void sampleCompleteAndSave() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = MeasureGroupsFixture.signIn("13900001616");
		MeasureGroupsFixture.measureService();
		DeviceSimulator oximeter = DeviceSimulator.oximeter();
		MeasureProxy<?> proxy = DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.OXYL)
				.getMeasureFragmentProxy();
		MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class,
				MeasureActivity.createIntent(app, proxy, null, 0)).setup().get();
		assertTrue(await(() -> activity.findViewById(R.id.oxygen_connect_start_btn).isEnabled()));
		activity.findViewById(R.id.oxygen_connect_start_btn).performClick();
		assertTrue(await(() -> activity.findViewById(R.id.oxygen_measure_complete) != null));
		oximeter.send(96, 70);
		// completing is allowed after 30 s of the wall clock, while the samples are taken every 2 s
		long end = System.currentTimeMillis() + 40000;
		while (!activity.findViewById(R.id.oxygen_measure_complete).isEnabled() && System.currentTimeMillis() < end) {
			oximeter.send(96, 70);
			await(() -> false);
		}
		activity.findViewById(R.id.oxygen_measure_complete).performClick();

		assertTrue(await(() -> MeasureGroupsFixture.synced("oxyl", account).size() == 1));
		JsonObject record = MeasureGroupsFixture.synced("oxyl", account).get(0);
		assertEquals(2, record.get("value_period").getAsInt());
		assertTrue(record.toString(), record.get("value1_avg").getAsInt() > 0 && record.get("value2_avg").getAsInt() > 0);
	}
}
