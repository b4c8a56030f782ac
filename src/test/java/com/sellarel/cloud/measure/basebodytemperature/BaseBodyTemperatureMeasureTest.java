package com.sellarel.cloud.measure.basebodytemperature;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.firstMonth;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.measureService;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.next;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.signIn;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.synced;
import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenMeasureTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureServiceManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import devicesim.ShadowDecode;
import devicesim.measurec.BleMeterSimulator;

/**
 * Basal body temperature with the BLE thermometer, opened as the home tab opens it: the
 * thermometer picked (lost and found again on "reconnect") and measuring goes on to the measuring
 * step, which asks for its id; its stored readings are imported into the "et" table, synced and
 * shown in the data centre; a reading under 32 (taken in the air) shows no value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class BaseBodyTemperatureMeasureTest {

	@Test
	public void storedReadingsAreImportedSyncedAndShown() throws Exception {
		Account account = signIn("13900001801");
		BleMeterSimulator gone = BleMeterSimulator.basalThermometer();
		MeasureActivity measure = pickThermometer();
		// out of range and back: the connect step's "reconnect" opens it again
		gone.drop();
		assertTrue(TestBackend.waitFor(() -> measure.bluetoothState == 4 && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		BleMeterSimulator thermometer = BleMeterSimulator.basalThermometer(); // in range again
		// two readings it took this morning
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 7);
		at.set(Calendar.MINUTE, 10);
		at.set(Calendar.SECOND, 0);
		thermometer.store(36.62, at);
		at.set(Calendar.HOUR_OF_DAY, 6);
		at.set(Calendar.MINUTE, 30);
		thermometer.store(36.41, at);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.bluetoothState == 2));

		// the thermometer measuring: the measuring step asks for its id and stored readings
		thermometer.measure(36.10, 120);
		assertTrue(await(() -> step(measure) instanceof BbtMeasureFragment));
		// then a reading taken in the air
		thermometer.measure(31.00, 100);
		assertTrue(await(() -> shows(step(measure).getView(), measure.getString(R.string.bbt_measure_new_record, 2))));
		assertEquals(measure.getString(R.string.no_value),
				((TextView) step(measure).getView().findViewById(com.sellarel.profile.R.id.tv_value)).getText().toString());

		step(measure).getView().findViewById(R.id.tv_load).performClick();
		assertTrue(await(() -> step(measure) instanceof FragmentTemperatureList && step(measure).getView() != null));
		step(measure).getView().findViewById(R.id.tv_ftl_load).performClick();
		List<EarTemperature> saved = DatabaseHelper.getInstance().getDao(EarTemperature.class)
				.queryForEq("master_account_id", account.getId());
		assertEquals(2, saved.size());
		MeasureDataActivity centre = next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> synced("et", account).size() == 2));
		assertEquals("36.62", synced("et", account).get(0).get("value1").getAsString());
		// graded by the fresh server's rule library: normal (2)
		assertEquals(2, synced("et", account).get(0).get("state").getAsInt());
		firstMonth(centre);
		assertTrue(TestBackend.waitFor(() -> shows(centre.getWindow().getDecorView(), "36.62")
				&& shows(centre.getWindow().getDecorView(), "36.41")));
	}

	/** Back on the measuring step ends the flow; once its screen is gone, the step's 800 ms timer ticks no more. */
	@Test
	public void backOnTheMeasuringStepClosesTheFlow() throws Exception {
		signIn("13900001803");
		BleMeterSimulator thermometer = BleMeterSimulator.basalThermometer();
		MeasureActivity measure = pickThermometer();
		thermometer.measure(36.10, 120);
		assertTrue(await(() -> step(measure) instanceof BbtMeasureFragment && step(measure).getView() != null));
		Handler ticks = ReflectionHelpers.getField(step(measure), "handler");

		measure.onBackPressed();
		assertTrue(measure.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(measure); // the finished screen goes
		ticks.removeMessages(3);
		Thread.sleep(1000);
		MeasureServiceManager.release(); // as the app ends: the next test's app binds the service anew
		assertFalse(ticks.hasMessages(3));
	}

	/**
	 * The thermometer's next reading, sent right behind the one that opens the measuring step,
	 * reaches that step before it is added: it is let go, and the next one ends the measuring.
	 */
	@Test
	public void readingBeforeTheMeasuringStepIsAddedIsLetGo() throws Exception {
		signIn("13900001802");
		BleMeterSimulator thermometer = BleMeterSimulator.basalThermometer();
		MeasureActivity measure = pickThermometer();

		thermometer.measure(36.40, 1);
		thermometer.measure(36.50, 0);
		Thread.sleep(500);
		assertTrue(await(() -> step(measure) instanceof BbtMeasureFragment && step(measure).getView() != null));
		thermometer.measure(36.50, 0);
		assertTrue(await(() -> step(measure) instanceof BodyTemperatureResultFragment));
		MeasureServiceManager.release(); // as the app ends: the next test's app binds the service anew
	}

	/** Opens the flow as the home tab does and picks the thermometer in range; it connects. */
	private static MeasureActivity pickThermometer() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		measureService();
		MeasureActivity.launchWithFlags(RuntimeEnvironment.getApplication(), MeasureFactory.getModuleByType(DeviceType2.BBT)
				.getMeasureFragmentProxy(), false, true, false);
		MeasureActivity measure = next(MeasureActivity.class);
		assertTrue(TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ListView devices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.device_list);
		devices.getAdapter().getView(devices.getAdapter().getCount() - 1, null, devices)
				.findViewById(R.id.show_device_link).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.bluetoothState == 2));
		return measure;
	}
}
