package com.sellarel.cloud.measure.bloodpressure;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: blood pressure from the home tab's entry. From the connect step the values are
 * typed in (a systolic not above the diastolic is refused first); the result is saved, synced to
 * the backend, shown in its detail (whose share gets a link) and listed in the data centre.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureMeasureTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    /** Whether a TextView under the view shows this text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    @Test
    public void typedReadingIsSavedSyncedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = MeasureGroupsFixture.signIn("13900000901");
        // the rule library grades the systolic pressure: 120-139 is normal-high (3)
        TestBackend.get().seed("rule", "{tag:'bp', min1:120, max1:139.9, state:3}");
        MeasureGroupsFixture.measureService();
        MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.BP)
                .getMeasureFragmentProxy(), false, true, false);
        MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measurea_bp_connect_input) != null));

        measure.findViewById(R.id.measurea_bp_connect_input).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measurea_bp_input_save) != null));
        ((EditText) measure.findViewById(R.id.measurea_bp_input_high)).setText("80");
        ((EditText) measure.findViewById(R.id.measurea_bp_input_low)).setText("84");
        ((EditText) measure.findViewById(R.id.measurea_bp_input_rate)).setText("72");
        measure.findViewById(R.id.measurea_bp_input_save).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(measure.findViewById(R.id.measurea_bp_input_save));

        ((EditText) measure.findViewById(R.id.measurea_bp_input_high)).setText("128");
        measure.findViewById(R.id.measurea_bp_input_save).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
        assertEquals("128", ((TextView) measure.findViewById(R.id.pressure_result_highTV)).getText().toString());
        Thread.sleep(1000); // a save within a second (of the wall clock) of the last counts as a double tap
        measure.findViewById(R.id.measure_bottom_completeLL).performClick();

        assertTrue(TestBackend.waitFor(() -> !MeasureGroupsFixture.synced("bp", account).isEmpty()));
        JsonObject record = MeasureGroupsFixture.synced("bp", account).get(0);
        assertEquals(128, record.get("value1").getAsInt());
        assertEquals(84, record.get("value2").getAsInt());
        assertEquals(72, record.get("value3").getAsInt());
        assertEquals(3, record.get("state").getAsInt());
        assertTrue(measure.isFinishing());
        MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
        assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "128")));
        // its share asks the backend for a link to the synced record
        detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("share").stream().anyMatch(
                sh -> "bp".equals(sh.get("type").getAsString())
                        && record.get("recordid").getAsString().equals(sh.get("recordid").getAsString()))));

        detail.findViewById(R.id.more_data_container).performClick();
        MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
        // the list tab and the statistics show the reading
        assertTrue(TestBackend.waitFor(() -> shows(centre.findViewById(R.id.tv_record_value1), "128/84")));
        assertTrue(shows(centre.findViewById(R.id.tv_stat_bp_max_value), "128/84"));
    }
}
