package com.sellarel.medication;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.AlarmClockEntity;
import com.sellarel.mcloud.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 46: the medication home, opened as the home page opens it, lists the account's current
 * medications and sets their reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityMedicationMainTest {

    @Test
    public void listsCurrentMedicationsAndSetsTheirReminders() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        BackendServer server = TestBackend.get();
        Account account = OtherPartsFixture.register("13900004601");
        account.setMedicationClock("Y");
        String plan = "[{\\\"week\\\":-1,\\\"time\\\":800,\\\"num\\\":1},{\\\"week\\\":-1,\\\"time\\\":2000,\\\"num\\\":1}]";
        server.seed("medicine", "{\"owner\":" + account.getId() + ",\"medicinename\":\"Aspirin\",\"freq\":2,\"unit\":\"片\","
                + "\"drugid\":11,\"restnum\":20,\"starttime\":\"2026-01-01\",\"stoptime\":\"2099-12-31\",\"setting\":\"" + plan + "\"}");
        server.seed("medicine", "{\"owner\":" + account.getId() + ",\"medicinename\":\"Metformin\",\"freq\":2,\"unit\":\"片\","
                + "\"drugid\":12,\"restnum\":30,\"starttime\":\"2026-01-01\",\"stoptime\":\"2099-12-31\",\"setting\":\"" + plan + "\"}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMedicationMain.start(home, account);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityMedicationMain activity = Robolectric.buildActivity(ActivityMedicationMain.class, intent).setup().get();

        assertTrue(TestBackend.waitFor(() -> currentList(activity) != null));
        RecyclerView current = currentList(activity);
        assertTrue(TestBackend.waitFor(() -> current.getAdapter() != null && current.getAdapter().getItemCount() == 2));

        assertTrue(TestBackend.waitFor(() -> alarms(account).size() == 2));
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(4, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    private static RecyclerView currentList(ActivityMedicationMain activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CurrentMedicationFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    private static List<AlarmClockEntity> alarms(Account account) {
        try {
            return DatabaseHelper.getHelper().<com.j256.ormlite.dao.Dao<AlarmClockEntity, Integer>, AlarmClockEntity>getDao(AlarmClockEntity.class)
                    .queryForEq(AlarmClockEntity.NAME_FIELD_ACCOUNT_ID, account.getId());
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
