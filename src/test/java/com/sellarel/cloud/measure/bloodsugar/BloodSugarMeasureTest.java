package com.sellarel.cloud.measure.bloodsugar;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;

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

import static com.sellarel.cloud.measure.bloodpressure.BloodPressureMeasureTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 10: blood sugar from the home tab's entry. With no meter plugged in, the value is typed in
 * (an empty value is refused first); the result is saved, synced to the backend, shown in its
 * detail (whose share gets a link) and listed in the data centre.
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
        Account account = MeasureGroupsFixture.signIn("13900001001");
        MeasureGroupsFixture.measureService();
        MeasureActivity.launchWithFlags(app, MeasureFactory.getModuleByType(DeviceType2.BS)
                .getMeasureFragmentProxy(), false, true, false);
        MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
        measure.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.tv_sugar_save) != null));
        measure.findViewById(R.id.tv_sugar_save).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(measure.findViewById(R.id.tv_sugar_save));

        ((EditText) measure.findViewById(R.id.bloodsugar_input_etTV)).setText("5.6");
        measure.findViewById(R.id.tv_sugar_save).performClick();
        assertTrue(TestBackend.waitFor(() -> measure.findViewById(R.id.measure_bottom_completeLL) != null));
        assertTrue(shows(measure.getWindow().getDecorView(), "5.6"));
        Thread.sleep(1000); // a save within a second (of the wall clock) of the last counts as a double tap
        measure.findViewById(R.id.measure_bottom_completeLL).performClick();

        assertTrue(TestBackend.waitFor(() -> !MeasureGroupsFixture.synced("bs", account).isEmpty()));
        JsonObject record = MeasureGroupsFixture.synced("bs", account).get(0);
        assertEquals(5.6, record.get("value1").getAsDouble(), 0.001);
        assertTrue(measure.isFinishing());
        MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
        assertTrue(TestBackend.waitFor(() -> shows(detail.getWindow().getDecorView(), "5.6")));
        // its share asks the backend for a link to the synced record
        detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("share").stream().anyMatch(
                sh -> "bs".equals(sh.get("type").getAsString())
                        && record.get("recordid").getAsString().equals(sh.get("recordid").getAsString()))));

        MeasureFactory.getModuleByType(DeviceType2.BS).toDataCenter(detail);
        MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
        // the list tab: this month's group opened shows the reading
        ((ViewPager) centre.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertTrue(TestBackend.waitFor(() -> centre.findViewById(R.id.expandableListView_list) != null));
        ExpandableListView list = (ExpandableListView) centre.findViewById(R.id.expandableListView_list);
        assertTrue(TestBackend.waitFor(() -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() > 0));
        list.expandGroup(0);
        assertTrue(TestBackend.waitFor(() -> shows(list, "5.6")));
    }
}
