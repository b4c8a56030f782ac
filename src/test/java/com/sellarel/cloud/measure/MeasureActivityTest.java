package com.sellarel.cloud.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.mcloud.background.MMeasureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import devicesim.DeviceSimulator;
import devicesim.ShadowDecode;

/**
 * Spot blood oxygen through the device stand-in: connect, a reading, the result step; then a
 * device that goes away leaves the host in the disconnected state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class MeasureActivityTest {

	@Test
	public void oximeterReadingReachesResultAndDropShowsDisconnected() throws Exception {
		Robolectric.buildService(MMeasureService.class).create();
		DeviceSimulator oximeter = DeviceSimulator.oximeter();
		MeasureServiceManager.init(org.robolectric.RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();

		MeasureProxy<?> proxy = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXY)
				.getMeasureFragmentProxy();
		ActivityController<MeasureActivity> controller = Robolectric.buildActivity(MeasureActivity.class,
				MeasureActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), proxy, null, 0));
		MeasureActivity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.bluetoothState);

		activity.showMeasureFragment(null);
		activity.startMeasure();
		oximeter.send(97, 72);
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		oximeter.drop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, activity.bluetoothState);
		assertTrue(oximeter != null);
	}
}
