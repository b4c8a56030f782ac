/*
 * Keeps medicine reminders in the database and the AlarmManager in step, per account. resetAlarms
 * first cancels the alarms of the account's stored reminders and deletes those rows, then stores
 * each new reminder and schedules the ones that are on. Each time of a reminder gets its own
 * repeating broadcast. That broadcast's PendingIntent is built the same way by schedule and
 * cancel, so a later reset can find it again.
 */
package com.sellarel.mcloud.alarm.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sellarel.mcloud.data.bean.dbtable.AlarmClockEntity;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 * The medicine reminders of an account: resetAlarms replaces the stored reminders with the given
 * ones and sets an alarm for each time of each reminder that is on (times as hour * 100 + minute,
 * daily, or weekly on the week day 1-7 given for the time).
 */
public class MedicineAlarmManager {

    public static final String ACTION_MEDICINE_ALARM = "com.sellarel.medication.MEDICINE_ALARM";
    public static final String EXTRA_HINT = "hint";

    /**
     * A single shared instance; it keeps no state of its own.
     */
    private static final MedicineAlarmManager INSTANCE = new MedicineAlarmManager();

    public static MedicineAlarmManager getInstance() {
        return INSTANCE;
    }

    public void resetAlarms(Context context, int accountId, List<AlarmClockEntity> clocks) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            Dao<AlarmClockEntity, Integer> dao = DatabaseHelper.getHelper().getDao(AlarmClockEntity.class);
            // The old rows are read and their alarms cancelled before the delete, because after it
            // nothing is left to rebuild their PendingIntents from.
            for (AlarmClockEntity old : dao.queryForEq(AlarmClockEntity.NAME_FIELD_ACCOUNT_ID, accountId)) {
                cancel(context, alarmManager, old);
            }
            DeleteBuilder<AlarmClockEntity, Integer> delete = dao.deleteBuilder();
            delete.where().eq(AlarmClockEntity.NAME_FIELD_ACCOUNT_ID, accountId);
            delete.delete();
            for (AlarmClockEntity clock : clocks) {
                dao.create(clock);
                // A reminder that is off is still stored but gets no alarm.
                if (clock.isOnOff()) {
                    schedule(context, alarmManager, clock);
                }
            }
        } catch (SQLException e) {
            // On a database error the reset stops partway; the error is only printed and the
            // caller is not told.
            e.printStackTrace();
        }
    }

    private void schedule(Context context, AlarmManager alarmManager, AlarmClockEntity clock) {
        // The three fields are ";"-joined lists matched by position, e.g. times "800;1230" with
        // hints "a;b" give 8:00 with "a" and 12:30 with "b".
        String[] times = split(clock.getHourMinutes());
        String[] weeks = split(clock.getPeriodTimes());
        String[] hints = split(clock.getAlarmHint());
        for (int i = 0; i < times.length; i++) {
            int time = Integer.parseInt(times[i].trim());
            // A missing week entry is -1, which falls outside 1-7 and so means daily.
            int week = i < weeks.length ? Integer.parseInt(weeks[i].trim()) : -1;
            Calendar at = Calendar.getInstance();
            // The time is hour * 100 + minute: 1230 gives hour 12, minute 30.
            at.set(Calendar.HOUR_OF_DAY, time / 100);
            at.set(Calendar.MINUTE, time % 100);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            long interval = AlarmManager.INTERVAL_DAY;
            if (week >= 1 && week <= 7) {
                // week 1 is Monday ... 7 is Sunday
                at.set(Calendar.DAY_OF_WEEK, week % 7 + 1);
                interval = AlarmManager.INTERVAL_DAY * 7;
            }
            // Setting the hour or week day can give a moment already past; adding whole intervals
            // moves it to the next one still to come, e.g. a daily 8:00 set at 9:00 fires tomorrow
            // at 8:00.
            while (at.getTimeInMillis() <= System.currentTimeMillis()) {
                at.setTimeInMillis(at.getTimeInMillis() + interval);
            }
            PendingIntent operation = operation(context, clock, i, i < hints.length ? hints[i] : null);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), interval, operation);
        }
    }

    private void cancel(Context context, AlarmManager alarmManager, AlarmClockEntity clock) {
        String[] times = split(clock.getHourMinutes());
        for (int i = 0; i < times.length; i++) {
            // The null hint still matches the scheduled alarm, since PendingIntent matching
            // ignores extras.
            alarmManager.cancel(operation(context, clock, i, null));
        }
    }

    private PendingIntent operation(Context context, AlarmClockEntity clock, int index, String hint) {
        Intent intent = new Intent(ACTION_MEDICINE_ALARM);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_HINT, hint);
        // Request codes set one time's alarm apart from the others: drug 3, time 2 gives 3 * 16 +
        // 2 = 50, and they stay unique only while a reminder has at most 16 times.
        int requestCode = clock.getDrugId() * 16 + index;
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static String[] split(String joined) {
        // Null or empty gives no entries, so schedule and cancel do nothing for that reminder.
        return joined == null || joined.isEmpty() ? new String[0] : joined.split(";");
    }
}
