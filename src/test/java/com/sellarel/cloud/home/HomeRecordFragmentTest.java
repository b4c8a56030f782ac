package com.sellarel.cloud.home;

import android.support.v7.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sellarel.TestBackend;
import com.sellarel.cloud.home.adapter.HomeRecordAdapter;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureDataController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: a blood pressure reading saved through its cache shows as a row of the records tab,
 * under its day's header.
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
        BloodPressure reading = data.createRecord(null, 131, 85, 70, null, null);
        data.saveOwnRecord(account, reading, null);

        HomeRecordFragment records = (HomeRecordFragment) HomeSettingsFixture.openTab(1);
        EasyRecyclerView list = (EasyRecyclerView) records.getView().findViewById(R.id.recycler_view);
        HomeRecordAdapter adapter = (HomeRecordAdapter) list.getAdapter();
        assertTrue(TestBackend.waitFor(() -> adapter.getRecords().size() == 2));
        assertEquals(reading.getMeasureUID(), ((BloodPressure) adapter.getRecords().get(1).getEntity()).getMeasureUID());

        RecyclerView rows = list.getRecyclerView();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertTrue(HomeSettingsFixture.shows(rows, "131"));
    }
}
