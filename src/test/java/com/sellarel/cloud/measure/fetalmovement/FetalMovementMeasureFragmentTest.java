/*
 * Drives tap-counted fetal movement sessions on the measure screen and checks the results through
 * the movement cache, the test backend and the data centre. Each test opens the screen the same
 * way, by building the activity from the intent the launch call queues. A private field read by
 * reflection gives the session row the fragment holds. One test back-dates that session past the
 * minimum length so it can be saved. Another ends a session at once and expects a refusal and no
 * stored row. The third closes the screen and checks that the chart's refresh handler stops
 * posting.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.cloud.measure.FetalFixture;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Counting fetal movements by tapping, from the records tab's entry to the synced record,
 * its detail (taps within five minutes are one movement) and the data centre's history.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalMovementMeasureFragmentTest {

    private MeasureActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.FM);
        // The launch only queues an intent; Robolectric doesn't start the activity by itself.
        MeasureActivity.launchWithFlags(app, module.getMeasureFragmentProxy(), !module.allowManualInput(), true, false);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Builds the activity from the queued intent and takes it through setup so its fragment
        // and views exist when this returns.
        return Robolectric.buildActivity(MeasureActivity.class, next).setup().get();
    }

    /**
     * Reads the fragment's private "movement" field, the session row created when counting begins.
     * A missing field throws NoSuchFieldException.
     */
    private static FetalMovement movementOf(Fragment counting) throws Exception {
        Field f = FetalMovementMeasureFragment.class.getDeclaredField("movement");
        f.setAccessible(true);
        return (FetalMovement) f.get(counting);
    }

    @Test
    public void countedSessionIsSavedSyncedAndShown() throws Exception {
        Account me = FetalFixture.signIn("13900002501", false);
        MeasureActivity activity = open();
        Fragment counting = activity.getSupportFragmentManager().findFragmentById(R.id.measure_container);
        assertTrue(counting instanceof FetalMovementMeasureFragment);

        // the mother began counting 20 minutes ago (the session row carries the start)
        FetalMovement started = movementOf(counting);
        FetalMovementCache cache = new FetalMovementCache();
        cache.setAccountAttached(me);
        // The cached row and the fragment's in-memory object are separate. Both get the earlier
        // start so that saving, from either one, sees a 20-minute session.
        FetalMovement row = cache.queryForMeasureUID(started.getMeasureUID());
        // 20 × 60 × 1000 = 1,200,000 ms, past the fifteen-minute minimum that the second test
        // shows being refused.
        long begin = System.currentTimeMillis() - 20 * 60 * 1000L;
        row.setRecordBeginTime(begin);
        // Invalidates the row before flush so the changed begin time is written rather than
        // skipped.
        row.invalidate();
        cache.flush(row);
        started.setRecordBeginTime(begin);

        activity.findViewById(R.id.tv_record_fetal_movement).performClick();
        activity.findViewById(R.id.tv_record_fetal_movement).performClick(); // within 5 minutes: one movement
        activity.findViewById(R.id.tv_measure_complete).performClick();
        // Runs the posted work from the complete tap before the bottom complete button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.measure_bottom_completeLL).performClick();

        String uid = started.getMeasureUID();
        FetalMovement saved = cache.queryForMeasureUID(uid);
        // Both taps are stored as clicks even though they count as only one movement.
        assertEquals(2, saved.getHmClickCount());
        // The hourly average is movements per minute times 60: 1 / 20 × 60 = 3.
        assertEquals(3, saved.getAvgFetal().intValue()); // one movement in 20 minutes: 3 an hour
        // The synced record must match the uid and carry value1, so a bare placeholder upload
        // doesn't pass.
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("rec:fm").stream()
                .anyMatch(r -> uid.equals(r.get("measureuid").getAsString()) && r.has("value1"))));

        MeasureDataActivity shown = MeasureGroupsFixture.next(MeasureDataActivity.class);
        // The detail shows the session's single movement as "1次".
        assertTrue(TestBackend.waitFor(() -> HomeSettingsFixture.shows(shown.getWindow().getDecorView(), "1次")));
        MeasureFactory.getModuleByType(DeviceType2.FM).toDataCenter(shown);
        ExpandableListView months = MeasureGroupsFixture.firstMonth(MeasureGroupsFixture.next(MeasureDataActivity.class));
        assertEquals(1, months.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void sessionUnderFifteenMinutesIsNotSaved() throws Exception {
        Account me = FetalFixture.signIn("13900002502", false);
        MeasureActivity activity = open();
        FetalMovement started = movementOf(activity.getSupportFragmentManager().findFragmentById(R.id.measure_container));
        activity.findViewById(R.id.tv_record_fetal_movement).performClick();
        activity.findViewById(R.id.tv_measure_complete).performClick();

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refusal);
        // The negative button closes the screen without saving, as the finishing check and the
        // null cache row confirm.
        refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        FetalMovementCache cache = new FetalMovementCache();
        cache.setAccountAttached(me);
        assertNull(cache.queryForMeasureUID(started.getMeasureUID()));
    }

    @Test
    public void closedCountingScreenStopsTheChartMoving() throws Exception {
        FetalFixture.signIn("13900002503", false);
        Application app = RuntimeEnvironment.getApplication();
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.FM);
        MeasureActivity.launchWithFlags(app, module.getMeasureFragmentProxy(), !module.allowManualInput(), true, false);
        ActivityController<MeasureActivity> screen = Robolectric.buildActivity(MeasureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Object chart = ReflectionHelpers.getField(
                screen.get().getSupportFragmentManager().findFragmentById(R.id.measure_container), "chart");
        // The chart's refreshHandler posts message 0 to move the chart on, up to the 40-minute
        // limit.
        Handler refresh = ReflectionHelpers.getField(chart, "refreshHandler");

        // the mother leaves the screen long before the 40-minute limit
        screen.pause().stop().destroy();
        // Clears a message 0 that may have been queued before destroy. After that, any message 0
        // seen after the wait could only have come from a loop that is still running.
        refresh.removeMessages(0);
        // The wait of 1.5 s gives a live refresh loop time to post again.
        Thread.sleep(1500);
        assertFalse(refresh.hasMessages(0));
    }
}
