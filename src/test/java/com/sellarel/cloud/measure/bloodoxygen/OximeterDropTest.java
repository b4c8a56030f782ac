package com.sellarel.cloud.measure.bloodoxygen;

import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenJobTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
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
 * The measuring host: an oximeter that goes out of range leaves the connect step disconnected,
 * without its start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class OximeterDropTest {

	@Test
	public void droppedOximeterShowsDisconnected() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = MeasureGroupsFixture.signIn("13900001516");
		MeasureGroupsFixture.measureService();
		DeviceSimulator oximeter = DeviceSimulator.oximeter();
		MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class, MeasureActivity.createIntent(app,
				DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.OXY).getMeasureFragmentProxy(), null, 0))
				.setup().get();
		assertTrue(await(() -> activity.findViewById(R.id.oxygen_connect_start_btn).isEnabled()));
		oximeter.drop();
		assertTrue(await(() -> activity.bluetoothState == 4));
		assertFalse(activity.findViewById(R.id.oxygen_connect_start_btn).isEnabled());
	}
}
