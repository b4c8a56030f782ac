/*
 * Drives the blood-sugar measuring flow end to end under Robolectric. A simulated jack meter is
 * connected once, and each MeasureActivity is built from the intent the app's own launcher starts.
 * Results pass from the completion button into the local database and the test backend. All four
 * tests share the static launch helper, and the backend is set up once for the class. The main
 * test runs in a set order: two measured rounds, then a typed value, then the detail, its share
 * and the data centre, so each step reads the records the steps before it saved.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ClickDebouncer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Stream;

import devicesim.JackLine;
import devicesim.JackMeterSimulator;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Blood sugar from the home tab's entry. The meter on the headset jack measures twice
 * (strip in, blood on it, result), sent as its tones on the mic line; then a value is typed in
 * (an empty value is refused first). The results are saved, graded by the fresh server's rule
 * library, synced to the backend, shown in the detail (whose share gets a link) and listed in the
 * data centre.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarMeasureTest {

    /**
     * Touches the shared TestBackend before any test runs, so it exists when the tests sign in and
     * sync; later calls to TestBackend.get() reach the same instance.
     */
    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    /**
     * JUnit runs this after every test, failed ones too, so a meter connected to the shadowed
     * audio source does not carry over into the next test.
     */
    @After
    public void pullOut() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void measuredAndTypedValuesAreSavedSyncedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = MeasureGroupsFixture.signIn("13900001001");
        MeasureGroupsFixture.measureService();
        // One simulated meter and one connection serve both measuring rounds; only the plug-in is
        // repeated, once each round after the screen is set up.
        JackMeterSimulator meter = JackMeterSimulator.sugarMeter(app);
        JackLine.connect(meter);
        for (String reading : new String[] { "5.4", "7.2" }) {
            // A fresh activity is built and set up each round from a new launcher intent, so both
            // rounds start the flow from its first step.
            ActivityController<MeasureActivity> flow = Robolectric.buildActivity(MeasureActivity.class, launch(app)).setup();
            MeasureActivity measure = flow.get();
            // The meal-time dialog may be missing or already closed in a later round, so both
            // cases are let through. performItemClick is given a row view built from the adapter
            // for item 1.
            Dialog mealTime = ShadowDialog.getLatestDialog();
            if (mealTime != null && mealTime.isShowing()) { // asked once: before a meal
                ListView states = (ListView) mealTime.findViewById(R.id.lv_content);
                states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
            }
            // The meter is plugged in only after setup, and no reading is sent until the container
            // holds BloodSugarMeasureFragment.
            meter.plugIn();
            assertTrue(JackLine.await(() -> measure.getSupportFragmentManager()
                    .findFragmentById(R.id.measure_container) instanceof BloodSugarMeasureFragment));
            // The same string is parsed for the meter and then looked for as text on the screen.
            meter.measureSugar(Double.parseDouble(reading));
            assertTrue(JackLine.await(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
            assertTrue(shows(measure.getWindow().getDecorView(), reading));
            ClickDebouncer.isRapidClick(0);
            measure.findViewById(R.id.measure_bottom_completeLL).performClick();
            // Completing finishes the activity; it is destroyed only after that, ending the round
            // before the next activity is built.
            assertTrue(TestBackend.waitFor(measure::isFinishing));
            flow.destroy();
        }

        // The typed-in path is reached through the action bar's right button of a normally
        // launched flow, not through an intent of its own.
        MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class, launch(app)).setup().get();
        measure.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_sugar_save) != null));
        // Saving with the field still empty must be refused: a toast appears and the save button
        // is still found, so the input step was not left.
        measure.findViewById(R.id.tv_sugar_save).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(measure.findViewById(R.id.tv_sugar_save));

        ((EditText) measure.findViewById(R.id.bloodsugar_input_etTV)).setText("5.6");
        // A valid value moves the flow on to its result step, where the completion button appears.
        measure.findViewById(R.id.tv_sugar_save).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
        assertTrue(shows(measure.getWindow().getDecorView(), "5.6"));
        ClickDebouncer.isRapidClick(0);
        measure.findViewById(R.id.measure_bottom_completeLL).performClick();

        // Waits until all three records reach the backend. The assertions then read index 0 as the
        // first measured value and index 2 as the typed one.
        assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("bs", account).size() == 3));
        JsonObject record = MeasureGroupsFixture.synced("bs", account).get(2);
        assertEquals(5.4, MeasureGroupsFixture.synced("bs", account).get(0).get("value1").getAsDouble(), 0.001);
        assertEquals(5.6, record.get("value1").getAsDouble(), 0.001);
        // graded by the fresh server's rule library: before a meal 5.4 normal (4), 7.2 high (5)
        List<BloodSugar> saved = DatabaseHelper.getInstance().getDao(BloodSugar.class)
                .queryForEq("master_account_id", account.getId());
        // Grades are read from the local rows, queried by the owning account's id; row 0 is taken
        // as 5.4 and row 1 as 7.2.
        assertEquals(4, saved.get(0).getAbnormal().intValue());
        assertEquals(5, saved.get(1).getAbnormal().intValue());
        // Completing the typed value also finishes the flow and starts its detail, which the
        // fixture's next() then returns.
        assertTrue(measure.isFinishing());
        MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
        assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "5.6")));
        // its share asks the backend for a link to the synced record
        detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        // A share request counts only if its type is "bs" and its recordid is the one the synced
        // typed record carries, so a share of another record does not satisfy the wait.
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("share").stream().anyMatch(
                sh -> "bs".equals(sh.get("type").getAsString())
                        && record.get("recordid").getAsString().equals(sh.get("recordid").getAsString()))));

        // The data centre is opened through the module's toDataCenter, with the detail as the
        // screen it starts from.
        MeasureFactory.getModuleByType(DeviceType2.BS).toDataCenter(detail);
        MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
        // the list tab: this month's group opened lists the three readings (the first shows)
        ((ViewPager) centre.findViewById(R.id.viewpager)).setCurrentItem(3);
        ExpandableListView list = MeasureGroupsFixture.firstMonth(centre);
        // The children of group 0 are counted from the adapter, which includes rows that are not
        // drawn; the text check below needs only one of the three values to be drawn.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(TestBackend.waitFor(() -> Stream.of("5.4", "7.2", "5.6").anyMatch(v -> shows(list, v))));
    }

    /** A value begun with its decimal point is kept when the screen is made anew (e.g. turned). */
    @Test
    public void aPartlyTypedValueOutlivesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeasureGroupsFixture.signIn("13900001004");
        ActivityController<MeasureActivity> flow = Robolectric.buildActivity(MeasureActivity.class, launch(app)).setup();
        // The input step is reached through the action bar, as in the main test.
        flow.get().getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> flow.get().findViewById(R.id.bloodsugar_input_etTV) != null));
        ((EditText) flow.get().findViewById(R.id.bloodsugar_input_etTV)).setText(".");
        // The first activity's saved state goes into a bundle, and a new activity is set up with
        // it from a fresh launch intent, as when the screen is made anew.
        Bundle state = new Bundle();
        flow.saveInstanceState(state);
        MeasureActivity again = Robolectric.buildActivity(MeasureActivity.class, launch(app)).setup(state).get();
        assertTrue(TestBackend.waitFor(() -> again.findViewById(R.id.bloodsugar_input_etTV) != null));
        // The field holds only a decimal point, which is not yet a number; it must come back
        // exactly as it was typed.
        assertEquals(".", ((EditText) again.findViewById(R.id.bloodsugar_input_etTV)).getText().toString());
    }

    /** The detail of a reading no longer stored (deleted meanwhile) closes instead of crashing. */
    @Test
    public void detailOfAMissingReadingCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeasureGroupsFixture.signIn("13900001002");
        // as a row of the home tab's history opens it
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The queue is cleared after the host activity's setup, so next() picks up only what
        // toSingleDetail starts.
        shadowOf(app).clearNextStartedActivities();
        // This test saves no reading under this UID for the signed-in account, so the detail has
        // nothing to load; the test passes once the detail finishes itself.
        MeasureFactory.getModuleByType(DeviceType2.BS).toSingleDetail(home, "20260101080000000", false);
        MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
        assertTrue(TestBackend.waitFor(detail::isFinishing));
    }

    /** A stored reading not graded yet (no level) shows its detail, graded from its value. */
    @Test
    public void detailOfAReadingWithNoLevelShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = MeasureGroupsFixture.signIn("13900001003");
        // The row is written straight to the database with a value and a measure state, but
        // setAbnormal is never called, so it has no grade.
        BloodSugar reading = new BloodSugar();
        reading.setBelongAccount(account);
        reading.setMeasureUID("20260102080000000");
        reading.setMeasureTime(System.currentTimeMillis());
        reading.setSugar(6.3f);
        reading.setMeasureState(1);
        DatabaseHelper.getInstance().getDao(BloodSugar.class).create(reading);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // The detail is opened with the same UID the row was stored under; the check waits until
        // 6.3 is drawn in its window.
        MeasureFactory.getModuleByType(DeviceType2.BS).toSingleDetail(home, "20260102080000000", false);
        MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
        assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "6.3")));
    }

    /** The home tab's entry opens the flow: the screen the app asks for. */
    private static Intent launch(Application app) {
        // Clearing the queue first makes getNextStartedActivity return the intent launchWithFlags
        // has just started, not an older one.
        shadowOf(app).clearNextStartedActivities();
        // The flags are passed here as the home tab's entry passes them; the ear-thermometer
        // launch passes true as its last flag instead.
        MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.BS)
                .getMeasureFragmentProxy(), false, true, false);
        return shadowOf(app).getNextStartedActivity();
    }
}
