package com.sellarel.cloud.measure.bloodsugar;

import android.app.Application;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.sellarel.cloud.measure.bloodpressure.BloodPressureMeasureTest.shows;
import static com.sellarel.cloud.measure.bloodpressure.BloodPressureMeasureTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: blood sugar from the home tab's entry. With no meter plugged in, the value is typed in
 * (an empty value is refused first); the result is saved, synced to the backend, shown in its
 * detail and listed in the data centre.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarMeasureTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void typedValueIsSavedSyncedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("13900001001");
        MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.BS)
                .getMeasureFragmentProxy(), false, true, false);
        MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.actionbar_right) != null));

        measure.findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_sugar_save) != null));
        measure.findViewById(R.id.tv_sugar_save).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(measure.findViewById(R.id.tv_sugar_save));

        ((EditText) measure.findViewById(R.id.bloodsugar_input_etTV)).setText("5.6");
        measure.findViewById(R.id.tv_sugar_save).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
        assertTrue(shows(measure.getWindow().getDecorView(), "5.6"));
        measure.findViewById(R.id.measure_bottom_completeLL).performClick();

        assertTrue(TestBackend.waitFor(() -> !TestBackend.get().records("rec:bs").isEmpty()));
        JsonObject record = TestBackend.get().records("rec:bs").get(0);
        assertEquals(5.6, record.get("value1").getAsDouble(), 0.001);
        assertTrue(measure.isFinishing());
        MeasureDataActivity detail = Robolectric.buildActivity(MeasureDataActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "5.6")));

        MeasureFactory.getModuleByType(DeviceType2.BS).toDataCenter(app);
        MeasureDataActivity centre = Robolectric.buildActivity(MeasureDataActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> shows(centre.getWindow().getDecorView(), "5.6")));
    }
}
