package com.sellarel.cloud.measure.bloodpressure;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ClickDebouncer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import devicesim.DeviceSimulator;
import devicesim.ShadowDecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenMeasureTest.await;
import static com.sellarel.cloud.home.HomeSettingsFixture.shows;

/**
 * Blood pressure from the home tab's entry. Two readings of the simulated meter and one
 * typed in (a systolic not above the diastolic is refused first) are saved and synced to the
 * backend; the typed one shows in its detail (whose share gets a link) and all are listed in the
 * data centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class BloodPressureMeasureTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void measureTwiceTypeOnceRefuseAndList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = MeasureGroupsFixture.signIn("13900000901");
        MeasureGroupsFixture.measureService();
        MeasureProxy<?> proxy = MeasureFactory.getModuleByType(DeviceType2.BP).getMeasureFragmentProxy();

        for (int[] reading : new int[][] { { 118, 76, 66 }, { 135, 88, 80 } }) {
            DeviceSimulator meter = DeviceSimulator.bpMeter(); // switched on
            // as the home tab's entry starts it (launchWithFlags)
            ActivityController<MeasureActivity> flow = Robolectric.buildActivity(MeasureActivity.class,
                    MeasureActivity.createIntent(app, proxy, null, 0)).setup();
            MeasureActivity measure = flow.get();
            // connected, and the measure step started the meter
            assertTrue(await(meter::isMeasuring));
            meter.sendBloodPressure(reading[0], reading[1], reading[2]);
            assertTrue(await(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
            assertEquals(String.valueOf(reading[0]), ((TextView) measure.findViewById(R.id.pressure_result_highTV)).getText().toString());
            ClickDebouncer.isRapidClick(0);
            measure.findViewById(R.id.measure_bottom_completeLL).performClick();
            assertTrue(await(measure::isFinishing));
            flow.destroy();
            // leaving the flow turns the meter off
            assertTrue(await(() -> !meter.isOpen()));
        }
        shadowOf(app).clearNextStartedActivities();

        // typed in, as the meter chooser's manual input opens it
        proxy.putExtra("key_measuretype", "input");
        MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class,
                MeasureActivity.createIntent(app, proxy, null, 0)).setup().get();
        type(measure, "128");
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
        // measuring again after typed-in values starts the flow over: the input step
        measure.findViewById(R.id.measure_bottom_againLL).performClick();
        assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.step(measure) instanceof BloodPressureInputFragment));
        type(measure, "80");
        assertEquals(app.getString(R.string.MEASURE_CODE_SYSTOLIC_LESS_THAN_DIASTOLIC), ShadowToast.getTextOfLatestToast());
        assertNotNull(measure.findViewById(R.id.measurea_bp_input_save));

        type(measure, "128");
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
        assertEquals("128", ((TextView) measure.findViewById(R.id.pressure_result_highTV)).getText().toString());
        ClickDebouncer.isRapidClick(0);
        measure.findViewById(R.id.measure_bottom_completeLL).performClick();

        assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("bp", account).size() == 3));
        JsonObject record = MeasureGroupsFixture.synced("bp", account).stream()
                .filter(r -> r.get("value1").getAsInt() == 128).findFirst().get();
        assertEquals(84, record.get("value2").getAsInt());
        assertEquals(72, record.get("value3").getAsInt());
        // graded by the fresh server's rule library: 120-139 or 80-89 normal-high (3)
        assertEquals(3, record.get("state").getAsInt());
        // a reading of the meter carries the meter's id
        assertTrue(MeasureGroupsFixture.synced("bp", account).stream().anyMatch(r -> r.get("value1").getAsInt() == 135
                && r.get("value2").getAsInt() == 88 && r.get("value3").getAsInt() == 80 && r.has("source")));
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
        // the list tab shows the three readings and the statistics the highest
        View list = centre.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> shows(list, "128/84") && shows(list, "118/76") && shows(list, "135/88")));
        assertTrue(shows(centre.findViewById(R.id.tv_stat_bp_max_value), "135/88"));
    }

    /** With kPa chosen on a phone whose locale writes decimal commas, a typed reading's detail shows. */
    @Test
    public void kpaDetailShowsUnderGermanLocale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeasureGroupsFixture.signIn("13900000902");
        MeasureProxy<?> proxy = MeasureFactory.getModuleByType(DeviceType2.BP).getMeasureFragmentProxy();
        MeasureFactory.getModuleByType(DeviceType2.BP).getModuleSpecification().setValue("1");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            proxy.putExtra("key_measuretype", "input");
            MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class,
                    MeasureActivity.createIntent(app, proxy, null, 0)).setup().get();
            type(measure, "128");
            assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
            ClickDebouncer.isRapidClick(0);
            measure.findViewById(R.id.measure_bottom_completeLL).performClick();
            MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
            assertTrue(TestBackend.waitFor(() -> detail.findViewById(R.id.pressure_result_details_hpl_unitTV) != null
                    && shows(detail.findViewById(R.id.pressure_result_details_hpl_unitTV), "kPa")));
        } finally {
            Locale.setDefault(locale);
            MeasureFactory.getModuleByType(DeviceType2.BP).getModuleSpecification().setValue("0");
        }
    }

    /** Types a systolic pressure over 84/72 and saves it. */
    private static void type(MeasureActivity measure, String systolic) {
        ((EditText) measure.findViewById(R.id.measurea_bp_input_high)).setText(systolic);
        ((EditText) measure.findViewById(R.id.measurea_bp_input_low)).setText("84");
        ((EditText) measure.findViewById(R.id.measurea_bp_input_rate)).setText("72");
        measure.findViewById(R.id.measurea_bp_input_save).performClick();
    }
}
