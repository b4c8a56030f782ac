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

import java.util.List;

import devicesim.ShadowDecode;

/**
 * Job 18: basal body temperature from the home tab's entry: a temperature entered by hand is saved
 * in the "et" table, synced and shown in its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class BaseBodyTemperatureMeasureTest {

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
		measureService();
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

}
