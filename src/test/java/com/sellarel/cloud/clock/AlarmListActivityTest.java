/*
 * Drives the alarm list, its editor and AlarmService under Robolectric. The first test adds a
 * reminder through the editor and checks the list grows from two to three entries. It then finds
 * the AlarmService start among the started services, runs it, and reads the scheduled alarm's
 * time. The second test stores a one-time clock through ClockController, schedules it with a
 * refresh command and rings it with a launch command. It then checks that the clock was switched
 * off and that no alarm remains.
 */
package com.sellarel.cloud.clock;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.sellarel.cloud.clock.controller.ClockController;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reminder added on the alarm list (after one refused for its empty label) is listed
 * beside the two default ones, and the alarm service sets Android's alarm for its time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

    @Test
    public void addsAReminderAndSetsItsAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PeopleFixture.signIn("13900003701", "Waker");
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        ListView clocks = (ListView) list.findViewById(R.id.lv_alarm);
        // A freshly signed-in account already lists two default reminders.
        assertEquals(2, clocks.getAdapter().getCount());

        // The add button is the right-hand item of the action bar's custom view, with an id from
        // the mchat resources.
        list.getSupportActionBar().getCustomView().findViewById(com.sellarel.mchat.R.id.actionbar_right).performClick();
        AlarmEditActivity editor = Robolectric.buildActivity(AlarmEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TimePicker time = (TimePicker) editor.findViewById(R.id.tp_clock_time);
        time.setHour(7);
        time.setMinute(30);
        // This first save has an empty label and is refused, so the editor stays open.
        editor.findViewById(R.id.btn_save_clock).performClick();
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.et_clock_label)).setText("pills");
        editor.findViewById(R.id.btn_save_clock).performClick();
        assertTrue(editor.isFinishing());
        // Idling the main looper runs the posted work that updates the list with the saved
        // reminder.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, clocks.getAdapter().getCount());

        Intent refresh;
        // Takes started services one by one until AlarmService; assertNotNull fails the test if
        // the queue runs out first.
        do {
            refresh = shadowOf(app).getNextStartedService();
            assertNotNull(refresh);
        } while (!AlarmService.class.getName().equals(refresh.getComponent().getClassName()));
        // Starts the service with flags 0 and start id 1, as the system would for the intent the
        // save produced.
        Robolectric.buildService(AlarmService.class, refresh).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Read in the default time zone, the trigger is 7:30, and the next assertion puts it in
        // the future, so it is the next occurrence of that time.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    /** A one-time reminder that rang is switched off; with none left on, no alarm stays set. */
    @Test
    public void aOneTimeReminderRingsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PeopleFixture.signIn("13900003702", "Once");
        ClockController clocks = new ClockController();
        Clock once = new Clock();
        once.setAccountID(clocks.getAccount().getId());
        once.setClockTime("06:00");
        once.setTimemillis(600);
        // Repetition 0 is the one-time case this test covers; the clock is also switched on so
        // that the refresh schedules it.
        once.setRepetition(0);
        once.setLabel("once");
        once.setSwitchState(true);
        clocks.addOrUpdateClock(once, null);
        // The refresh command schedules the stored clock; it must fire within the next day.
        Robolectric.buildService(AlarmService.class, new Intent(AlarmService.ACTION_REFRESH)).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long at = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        // The launch command, with start id 2, stands for the reminder ringing.
        Robolectric.buildService(AlarmService.class, new Intent(AlarmService.ACTION_LAUNCH)).create().startCommand(0, 2);
        // The clock is read back by id through the controller, so the switch state checked is the
        // stored one.
        assertFalse(clocks.getClock(once.getClockID()).isSwitchState());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
