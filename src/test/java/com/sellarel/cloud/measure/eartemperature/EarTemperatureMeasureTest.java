/*
 * Runs the ear thermometer's flow under Robolectric, with JackLine shadowing the audio line. One
 * simulated thermometer is connected and plugged in once; each round only sets the temperature it
 * will report and then builds a new MeasureActivity from the launcher's intent. Two measured
 * rounds come first, then a hand-entered one. The test then checks the local "et" rows, the synced
 * records and their grades, the history controller's month counts, the detail, and the data
 * centre's month list.
 */
package com.sellarel.cloud.measure.eartemperature;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.firstMonth;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.measureService;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.next;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.signIn;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.synced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureController;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ClickDebouncer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.stream.Stream;

import devicesim.JackLine;
import devicesim.JackMeterSimulator;

/**
 * The ear thermometer from the records tab's device list. Plugged into the headset jack it
 * answers the app's command tones on the mic line: two readings are measured; one more is entered
 * by hand (one out of range is refused). The results are saved in the "et" table, graded, synced,
 * and shown in the detail and in the data centre, whose month counts those not normal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JackLine.class)
public class EarTemperatureMeasureTest {

	/**
	 * JUnit runs this even when the test fails, so no thermometer is left on the shadowed audio
	 * source for later tests.
	 */
	@After
	public void pullOut() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void measuredAndEnteredTemperaturesAreSavedSyncedAndShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = signIn("13900001701");
		measureService();
		JackMeterSimulator thermometer = JackMeterSimulator.earThermometer(app);
		JackLine.connect(thermometer);
		thermometer.plugIn();
		for (String reading : new String[] { "36.52", "38.25" }) {
			// The temperature is set before the activity exists, so it is already in place when
			// the app queries the thermometer; the same string is then looked for on screen.
			thermometer.setTemperature(Double.parseDouble(reading));
			ActivityController<MeasureActivity> flow = Robolectric.buildActivity(MeasureActivity.class, launch(app)).setup();
			MeasureActivity measure = flow.get();
			// the app's id query (command 1) is answered: connected
			assertTrue(JackLine.await(() -> measure.audioState == 4));
			// Measuring starts only when the start button is clicked, after the connected state is
			// reached; the test then waits for the result step.
			measure.findViewById(R.id.audio_connect_startBtn).performClick();
			assertTrue(JackLine.await(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
			assertTrue(shows(measure.getWindow().getDecorView(), reading));
			ClickDebouncer.isRapidClick(0);
			measure.findViewById(R.id.measure_bottom_completeLL).performClick();
			assertTrue(TestBackend.waitFor(measure::isFinishing));
			flow.destroy();
		}

		MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class, launch(app)).setup().get();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.actionbar_right) != null));
		measure.findViewById(R.id.actionbar_right).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_temperature_save) != null));
		EditText input = (EditText) measure.findViewById(R.id.temperature_input_etTV);
		// 45 is refused: saving clears the field and the flow stays on the input step, which the
		// check for empty text shows.
		input.setText("45");
		measure.findViewById(R.id.tv_temperature_save).performClick();
		assertEquals("", input.getText().toString());
		input.setText("37.65");
		measure.findViewById(R.id.tv_temperature_save).performClick();
		assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
		assertTrue(shows(measure.getWindow().getDecorView(), "37.65"));
		ClickDebouncer.isRapidClick(0);
		measure.findViewById(R.id.measure_bottom_completeLL).performClick();

		// The rows are read right after the completion click, before any wait for syncing, so the
		// save must already be done here; index 2 is taken as the entered 37.65.
		List<EarTemperature> saved = DatabaseHelper.getInstance().getDao(EarTemperature.class)
				.queryForEq("master_account_id", account.getId());
		assertEquals(3, saved.size());
		assertEquals(37.65f, saved.get(2).getTemperature(), 0.001f);
		assertTrue(TestBackend.waitFor(() -> synced("et", account).size() == 3));
		// The first synced record is tied to the first local row through measureuid, so the
		// backend copy matches the saved reading.
		JsonObject record = synced("et", account).get(0);
		assertEquals("36.52", record.get("value1").getAsString());
		// graded by the fresh server's rule library: up to 37.29 normal (2), 38-38.99 fever (3)
		assertEquals(2, record.get("state").getAsInt());
		assertEquals(3, synced("et", account).get(1).get("state").getAsInt());
		assertEquals(saved.get(0).getMeasureUID(), record.get("measureuid").getAsString());
		// the history's month summary counts the readings outside the normal grade as exceptions
		BodyTemperatureController history = (BodyTemperatureController) MeasureFactory.getModuleByType(DeviceType2.ET)
				.getCacheController();
		// Loading by the current time covers the month that holds all three readings. By the
		// grades stated above, 36.52 is normal, 38.25 is fever, and 37.65 lies above 37.29, so it
		// is not normal either. That gives 3 readings and 2 exceptions.
		history.loadByTime(System.currentTimeMillis());
		assertEquals("3", history.getMonthStatistics().get(0).getMeasureSumTimes());
		assertEquals("2", history.getMonthStatistics().get(0).getMeasureExceptionTimes());

		// Completing the entered value started its detail; the test waits until 37.65 is drawn
		// there.
		MeasureDataActivity detail = next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "37.65")));
		MeasureFactory.getModuleByType(DeviceType2.ET).toDataCenter(detail);
		MeasureDataActivity centre = next(MeasureDataActivity.class);
		ExpandableListView months = firstMonth(centre);
		// All three readings fall in one month, so the adapter has a single group with three
		// children.
		assertEquals(1, months.getExpandableListAdapter().getGroupCount());
		assertEquals(3, months.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(TestBackend.waitFor(() -> Stream.of("36.52", "38.25", "37.65").anyMatch(t -> shows(months, t))));
	}

	/** The records tab's entry opens the flow: the screen the app asks for. */
	private static Intent launch(Application app) {
		shadowOf(app).clearNextStartedActivities();
		// The last flag is true here, where the blood-sugar launch passes false; the first two
		// flags match that launch.
		MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.ET)
				.getMeasureFragmentProxy(), false, true, true);
		return shadowOf(app).getNextStartedActivity();
	}
}
