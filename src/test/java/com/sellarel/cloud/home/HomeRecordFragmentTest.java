/*
 * Saves two blood pressure readings through BloodPressureDataController, opens the records tab,
 * and checks the adapter's entries and the laid-out rows. It then waits until the rule cache holds
 * bp rules, runs a sync on the BP cache controller, and polls the stored reading until its grade
 * changes. The wait for rules comes before synchronize, so grading runs against a filled rule
 * library.
 */
package com.sellarel.cloud.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.home.adapter.HomeRecordAdapter;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureDataController;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureRecordController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Blood pressure readings saved through their cache show as rows of the records tab,
 * newest first under their day's header; the main tabs fetch the fresh server's rule library,
 * which grades the reading saved without a grade when it is synced.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRecordFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void savedReadingIsARowOfTheRecordsTab() throws Exception {
        Account account = HomeSettingsFixture.signIn("13900000501");
        BloodPressureDataController data = new BloodPressureDataController();
        // This reading is five seconds older than the second, so it sorts after it; the abnormal
        // value of 0 saved with it is what the sync replaces.
        BloodPressure earlier = data.createRecord(null, 118, 76, 66, System.currentTimeMillis() - 5000, 1);
        earlier.setAbnormal(0);
        data.saveOwnRecord(account, earlier, null);
        BloodPressure reading = data.createRecord(null, 131, 85, 70, System.currentTimeMillis(), 1);
        reading.setAbnormal(1);
        data.saveOwnRecord(account, reading, null);

        HomeRecordFragment records = (HomeRecordFragment) HomeSettingsFixture.openTab(1);
        EasyRecyclerView list = (EasyRecyclerView) records.getView().findViewById(R.id.recycler_view);
        HomeRecordAdapter adapter = (HomeRecordAdapter) list.getAdapter();
        // Two readings make three entries: one day header plus two rows, since both fall on the
        // same day. Index 1, the first row after the header, is the newer reading.
        assertTrue(TestBackend.waitFor(() -> adapter.getRecords().size() == 3));
        assertEquals(reading.getMeasureUID(), ((BloodPressure) adapter.getRecords().get(1).getEntity()).getMeasureUID());

        RecyclerView rows = list.getRecyclerView();
        // A RecyclerView creates row views only after measure and layout. The fixed 480 by 2000
        // size lets all three entries be laid out so their text can be searched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        assertTrue(HomeSettingsFixture.shows(rows, "131"));
        assertTrue(HomeSettingsFixture.shows(rows, "118"));

        // findRules for bp stays empty until the rule fetch started by the main tabs has been
        // stored in the cache.
        assertTrue(TestBackend.waitFor(() -> !((NewRuleCache) RuleDataController.getInstance().getModel())
                .findRules("bp", null).isEmpty()));
        // synced as a save syncs it: 118/76 is ideal (2)
        BloodPressureRecordController bp = (BloodPressureRecordController) MeasureFactory.getModuleByType(DeviceType2.BP)
                .getCacheController();
        bp.synchronize(null, null, null);
        // The sync works in the background, so the stored record is read back by its measure UID
        // until its abnormal value becomes 2.
        assertTrue(TestBackend.waitFor(() -> bp.getModel().queryForMeasureUID(earlier.getMeasureUID())
                .getAbnormal() == 2));
    }
}
