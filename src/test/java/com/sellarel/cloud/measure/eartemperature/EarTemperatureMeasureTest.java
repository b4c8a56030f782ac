package com.sellarel.cloud.measure.eartemperature;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.next;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.signIn;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.synced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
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

import java.util.List;

/**
 * Job 17: the ear thermometer from the records tab's device list. Without the thermometer on the
 * jack the reading is entered by hand (one out of range is refused); the result is saved in the
 * "et" table, synced, and shown in its detail and in the data centre.
 */
@RunWith(RobolectricTestRunner.class)
public class EarTemperatureMeasureTest {

	@Test
	public void enteredTemperatureIsSavedSyncedAndShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = signIn("13900001701");
		seedRules();
		MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.ET)
				.getMeasureFragmentProxy(), false, true, true);
		MeasureActivity measure = next(MeasureActivity.class);
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.actionbar_right) != null));
		measure.findViewById(R.id.actionbar_right).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_temperature_save) != null));

		EditText input = (EditText) measure.findViewById(R.id.temperature_input_etTV);
		input.setText("45");
		measure.findViewById(R.id.tv_temperature_save).performClick();
		assertEquals("", input.getText().toString());
		input.setText("37.65");
		measure.findViewById(R.id.tv_temperature_save).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
		assertTrue(shows(measure.getWindow().getDecorView(), "37.65"));
		measure.findViewById(R.id.measure_bottom_completeLL).performClick();

		List<EarTemperature> saved = DatabaseHelper.getInstance().getDao(EarTemperature.class)
				.queryForEq("master_account_id", account.getId());
		assertEquals(1, saved.size());
		assertEquals(37.65f, saved.get(0).getTemperature(), 0.001f);
		assertTrue(TestBackend.waitFor(() -> !synced("et", account).isEmpty()));
		JsonObject record = synced("et", account).get(0);
		assertEquals("37.65", record.get("value1").getAsString());
		assertEquals(saved.get(0).getMeasureUID(), record.get("measureuid").getAsString());

		MeasureDataActivity detail = next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "37.65")));
		MeasureFactory.getModuleByType(DeviceType2.ET).toDataCenter(detail);
		MeasureDataActivity centre = next(MeasureDataActivity.class);
		ExpandableListView months = (ExpandableListView) centre.findViewById(R.id.expandableListView_list);
		assertTrue(TestBackend.waitFor(() -> months.getExpandableListAdapter() != null
				&& months.getExpandableListAdapter().getGroupCount() == 1));
		months.expandGroup(0);
		assertTrue(TestBackend.waitFor(() -> shows(centre.getWindow().getDecorView(), "37.65")));
	}

	/** The server's rule library for temperatures: normal (2), low fever (1), fever (3), high fever (4). */
	public static void seedRules() {
		if (TestBackend.get().records("rule").isEmpty()) {
			TestBackend.get().seed("rule", "{\"tag\":\"et\",\"min1\":32,\"max1\":37.29,\"state\":2}");
			TestBackend.get().seed("rule", "{\"tag\":\"et\",\"min1\":37.3,\"max1\":37.99,\"state\":1}");
			TestBackend.get().seed("rule", "{\"tag\":\"et\",\"min1\":38,\"max1\":38.99,\"state\":3}");
			TestBackend.get().seed("rule", "{\"tag\":\"et\",\"min1\":39,\"max1\":0,\"state\":4}");
		}
	}

	public static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
