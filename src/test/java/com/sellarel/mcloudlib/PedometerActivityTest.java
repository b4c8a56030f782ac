package com.sellarel.mcloudlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.pedometer.PedometerData;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import devicesim.ShadowDecode;
import devicesim.measurec.BleMeterSimulator;

/**
 * Job 26: the step counter's screen. Refresh searches for the "SJM" counter, the service opens it,
 * and the steps of a walk it sends show as the count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MlibApp.class, shadows = ShadowDecode.class,
		instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class PedometerActivityTest {

	@Test
	public void walkShowsAsStepCount() throws Exception {
		MlibApp app = (MlibApp) RuntimeEnvironment.getApplication();
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MMeasureService.class), service.onBind(new Intent()));
		BleMeterSimulator counter = BleMeterSimulator.pedometer();
		PedometerActivity screen = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.battery_status).performClick();
		awaitText(screen, R.id.ask_doctor, "connected");

		int before = PedometerData.getInstance().getStepsNumber();
		counter.walk(48);
		TextView count = screen.findViewById(R.id.bar4);
		for (int i = 0; i < 200 && Integer.parseInt(count.getText().toString()) < before + 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		int shown = Integer.parseInt(count.getText().toString());
		assertTrue("shown " + shown, shown >= before + 5 && shown <= before + 48);
	}

	private static void awaitText(PedometerActivity activity, int viewId, String expected) throws InterruptedException {
		TextView view = activity.findViewById(viewId);
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (view.getText().toString().contains(expected)) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("\"" + expected + "\" not in \"" + view.getText() + "\"");
	}
}
