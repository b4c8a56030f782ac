/*
 * One medicine-reminder row of the alarm_clock table, mapped by ORMLite column by column and read
 * or written through plain getters and setters that do no checking.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

/**
 * The medicine reminders of one medication of an account: its times of day (hourMinutes, "HH:mm"
 * joined by ';'), the week day of each time (periodTimes), the text of each reminder (alarmHint),
 * the plan's frequency (period), start and finish day, and whether reminders are on.
 */
@DatabaseTable(tableName = "alarm_clock")
public class AlarmClockEntity extends BaseIdDatabaseObject<Integer> {

    /**
     * Kept as a constant so the mapping below and any query filtering by account use the same
     * column name.
     */
    public static final String NAME_FIELD_ACCOUNT_ID = "account_id";

    @DatabaseField(columnName = NAME_FIELD_ACCOUNT_ID)
    private int accountId;

    /**
     * Holds only the medication's id, not a foreign object, so loading a reminder does not load
     * the medication.
     */
    @DatabaseField(columnName = "drug_id")
    private int drugId;

    /**
     * Start and finish days are plain text, and nothing here checks their format or that start
     * comes before finish.
     */
    @DatabaseField(columnName = "start_date")
    private String startDate;

    /**
     * The database column is finish_date, while the Java field and its accessors are named
     * finishData; renaming the field in Java leaves the column as it is.
     */
    @DatabaseField(columnName = "finish_date")
    private String finishData;

    @DatabaseField(columnName = "period")
    private int period;

    /**
     * An object created with new starts with reminders off until setOnOff(true) is called.
     */
    @DatabaseField(columnName = "on_off")
    private boolean onOff;

    /**
     * Several times share one string, for example "08:00;20:00" for two reminders a day; splitting
     * and parsing is left to the code that reads it.
     */
    @DatabaseField(columnName = "hour_minutes")
    private String hourMinutes;

    /**
     * Nothing in this class keeps periodTimes and alarmHint the same length as hourMinutes, so
     * whoever changes one must update the others to match.
     */
    @DatabaseField(columnName = "period_times")
    private String periodTimes;

    @DatabaseField(columnName = "alarm_hint")
    private String alarmHint;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getDrugId() {
        return drugId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFinishData() {
        return finishData;
    }

    public void setFinishData(String finishData) {
        this.finishData = finishData;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public String getHourMinutes() {
        return hourMinutes;
    }

    public void setHourMinutes(String hourMinutes) {
        this.hourMinutes = hourMinutes;
    }

    public String getPeriodTimes() {
        return periodTimes;
    }

    public void setPeriodTimes(String periodTimes) {
        this.periodTimes = periodTimes;
    }

    public String getAlarmHint() {
        return alarmHint;
    }

    public void setAlarmHint(String alarmHint) {
        this.alarmHint = alarmHint;
    }
}
