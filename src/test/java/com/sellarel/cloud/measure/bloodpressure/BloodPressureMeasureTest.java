package com.sellarel.cloud.measure.bloodpressure;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: blood pressure from the home tab's entry. The meter is not found, so the values are
 * typed in (a systolic not above the diastolic is refused first); the result is saved, synced to
 * the backend, shown in its detail and listed in the data centre.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureMeasureTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    /** Registers and signs in as the app does after its register screen. */
    static void signIn(String phone) throws Exception {
        UrlFormatter.getInstance().load();
        Account account = new Account();
        account.setPhone(phone);
        account.setPasswordUnEncoded("measure-pw");
        assertEquals(0, UrlFormatter.getInstance().registerByPhone(phone, null,
                account.getPassword(), "Measurer", true, null, null).getCode());
        final int[] state = {-1};
        AccountProxy.getInstance();
        EventBus.getDefault().post(AccountProxy.LoginEvent.create(account, (code, result) -> state[0] = code));
        assertTrue(TestBackend.waitFor(() -> state[0] != -1));
        assertEquals(0, state[0]);
    }

    /** Whether a TextView under the view shows this text. */
    static boolean shows(View view, String text) {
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
        signIn("13900000901");
        MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.BP)
                .getMeasureFragmentProxy(), false, true, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class, started).setup().get();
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
        measure.findViewById(R.id.measure_bottom_completeLL).performClick();

        assertTrue(TestBackend.waitFor(() -> !TestBackend.get().records("rec:bp").isEmpty()));
        JsonObject record = TestBackend.get().records("rec:bp").get(0);
        assertEquals(128, record.get("value1").getAsInt());
        assertEquals(84, record.get("value2").getAsInt());
        assertEquals(72, record.get("value3").getAsInt());
        assertTrue(measure.isFinishing());
        MeasureDataActivity detail = Robolectric.buildActivity(MeasureDataActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "128")));

        MeasureFactory.getModuleByType(DeviceType2.BP).toDataCenter(app);
        MeasureDataActivity centre = Robolectric.buildActivity(MeasureDataActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> shows(centre.getWindow().getDecorView(), "128")));
    }
}
