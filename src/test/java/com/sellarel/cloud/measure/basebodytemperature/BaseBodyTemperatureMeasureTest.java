package com.sellarel.cloud.measure.basebodytemperature;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.measureService;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.next;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.signIn;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.synced;
import static com.sellarel.cloud.measure.eartemperature.EarTemperatureMeasureTest.seedRules;
import static com.sellarel.cloud.measure.eartemperature.EarTemperatureMeasureTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import devicesim.ShadowDecode;
import devicesim.measurec.BleMeterSimulator;

/**
 * Job 18: basal body temperature from the home tab's entry: a temperature entered by hand is saved
 * in the "et" table, synced and shown in its detail; the readings stored on the BLE thermometer
 * are imported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class BaseBodyTemperatureMeasureTest {

	/** The thermometer's id: made 2026-01-15, batch 1, serial 7. */
	private static final byte[] ID = { 26, 1, 15, 1, 0, 7 };

	/** Opens the home tab's entry; the thermometer found is picked from the list and connects. */
	private static MeasureActivity connected(Application app) throws Exception {
		MeasureActivity measure = opened(app);
		// the list: the default entry (not found), then the thermometer found
		assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.device_list)).getCount() == 2));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.show_device_link).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.bluetoothState == 2));
		return measure;
	}

	private static MeasureActivity opened(Application app) throws Exception {
		MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.BBT)
				.getMeasureFragmentProxy(), false, true, false);
		return next(MeasureActivity.class);
	}

	@Test
	public void enteredTemperatureIsSavedSyncedAndShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = signIn("13900001801");
		seedRules();
		MeasureActivity measure = opened(app);
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.actionbar_right) != null));
		measure.findViewById(R.id.actionbar_right).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_bbt_temperature_save) != null));
		((EditText) measure.findViewById(R.id.temperature_input_etTV)).setText("36.72");
		measure.findViewById(R.id.tv_bbt_temperature_save).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
		assertTrue(shows(measure.getWindow().getDecorView(), "36.72"));
		measure.findViewById(R.id.measure_bottom_completeLL).performClick();

		List<EarTemperature> saved = DatabaseHelper.getInstance().getDao(EarTemperature.class)
				.queryForEq("master_account_id", account.getId());
		assertEquals(1, saved.size());
		assertEquals(36.72f, saved.get(0).getTemperature(), 0.001f);
		assertTrue(TestBackend.waitFor(() -> !synced("et", account).isEmpty()));
		assertEquals("36.72", synced("et", account).get(0).get("value1").getAsString());
		MeasureDataActivity detail = next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "36.72")));
	}

	/** The readings stored on the thermometer are listed and imported as oral temperatures. */
	@Test
	public void storedReadingsAreImported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = signIn("13900001802");
		seedRules();
		measureService();
		BleMeterSimulator thermometer = BleMeterSimulator.basalThermometer();
		MeasureActivity measure = connected(app);
		// the thermometer measures (status 0x10; 30 readings to come): the measuring step opens
		thermometer.send(2, 0x10, new byte[] { 36, 60, 36, 58, 36, 55, 30, 0 });
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.apb_progress) != null));
		assertTrue(TestBackend.waitFor(() -> measure.bluetoothState == 2));
		thermometer.send(1, 0, ID);
		// 36.62 on 2026-01-15 08:30 and 36.41 at 06:45
		thermometer.send(5, 0, new byte[] { 36, 62, 26, 1, 15, 8, 30, 0, 36, 41, 26, 1, 15, 6, 45, 0 });
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_load).isClickable()));
		measure.findViewById(R.id.tv_load).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_ftl_load) != null));
		measure.findViewById(R.id.tv_ftl_load).performClick();

		List<EarTemperature> saved = DatabaseHelper.getInstance().getDao(EarTemperature.class)
				.queryForEq("master_account_id", account.getId());
		assertEquals(2, saved.size());
		assertEquals(EarTemperature.MeasureSection.OralCavity.getValue(), saved.get(0).getTemperatureType());
		MeasureDataActivity centre = next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> shows(centre.getWindow().getDecorView(), "36.62")));
		assertTrue(TestBackend.waitFor(() -> synced("et", account).size() == 2));
	}
}
