package com.sellarel.cloud.measure.electrocardiogram;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.within;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Locale;

import devicesim.ShadowDecode;
import devicesim.ecg.HolterSimulator;
import devicesim.erouter.ShadowNativeDlna;

/**
 * The multi-lead ECG opened as the home tab opens it, the Holter stand-in answering the
 * app's worker behind the measuring service (under the device tag the app's controller gives). The
 * wearer picks the recorder (number 42) the search lists; it runs no record, so the connect step
 * asks for the electrodes; the wearer steps on and agrees, and monitoring starts, showing the
 * recorder's heart rate. The job goes no further in this build: the record's name takes the
 * recorder's number through a format string that is hidden (empty) here.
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
	public void recorderIsOpenedAndMonitoringStarts() throws Exception {
		Account me = MeasureGroupsFixture.signIn("13900000612");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MeasureGroupsFixture.measureService();
		me.setTall(172f);
		HolterSimulator holter = HolterSimulator.holter();
		holter.setNumber(42, 6);
		holter.setHeartRate(72);
		ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.ECG);
		MeasureActivity.launchWithFlags(RuntimeEnvironment.getApplication(), module.getMeasureFragmentProxy(), false,
				true, false);
		MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
		// the search lists the recorder under its name (BFactory's label and its number); the wearer picks it
		assertTrue(MeasureGroupsFixture.pickFoundDevice().startsWith("mCloud-E-000042|"));
		View next = measure.findViewById(R.id.btn_measure);
		assertTrue(within(10000, () -> next.isEnabled() && EcgMeasureController.getInstance().getStateCode() == 4));
		next.performClick();
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((android.app.DialogFragment) measure.getFragmentManager().findFragmentByTag("dialog")).getView()
				.findViewById(R.id.right_btn).performClick();
		assertTrue(within(10000, () -> step(measure) instanceof EcgMeasureFragment));
		// the recorder's clock is set: 0xC6, command 2, its mark, seven bytes of date and time
		Calendar now = Calendar.getInstance();
		String date = String.format(Locale.US, "%02X %02X %02X %02X", now.get(Calendar.YEAR) / 100,
				now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		assertTrue(within(10000, () -> ShadowLog.getLogsForTag("ClientWoker").stream()
				.anyMatch(l -> l.msg.matches("send command =  2,.*content =C6 02 [0-9A-F]{2} 07 " + date + " .*"))));
		// The job stops here: the app names the record by the recorder's number, formatted by a format
		// string hidden in this build (EcgMeasureController, command 3), so no record is made from the
		// recorder's state, and nothing is marked, synced or listed.
		// the recorder's heart rate shows
		TextView rate = measure.findViewById(R.id.text_number);
		assertTrue(within(60000, () -> "72".contentEquals(rate.getText())));
	}

	@Test
	public void closingTheRecorderWithoutCancellingStopsTheEventFetch() throws Exception {
		EcgMeasureController controller = EcgMeasureController.getInstance();
		controller.startMeasure();
		// the result screen closes the recorder without cancelling the measurement first
		controller.close();
		Handler handler = ReflectionHelpers.getField(controller, "handler");
		assertFalse(handler.hasMessages(518)); // the mid-VRG fetch sent to the recorder
		assertFalse(Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getSimpleName().equals("EventFetchThread")));
	}
}
