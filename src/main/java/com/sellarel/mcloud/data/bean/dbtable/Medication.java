/*
 * Holds one medication plan as an ORMLite row that Gson can also fill from server JSON, each field
 * carrying its column name and its serialized key. The dose plan stays as JSON text in setting and
 * is turned into plan items on every getSetting call, with nothing cached; setSetting writes items
 * back as text. Start and stop days are plain "yyyy-MM-dd" strings: getStart compares them as
 * text, and getDays parses them with the shared DAY format.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseDatabaseObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One medication plan of an account (/api/medicineList, /api/medicineHandle): the medicine, its
 * dose unit, frequency, the dose plan (setting, a JSON array of plan items), start and stop day
 * ("0000-00-00" for none) and the amount left.
 */
@DatabaseTable(tableName = "medication")
public class Medication extends BaseDatabaseObject {

    /**
     * Fixed pattern with Locale.US, so the digits are ASCII whatever the device locale; getStart
     * formats today with it and getDays parses both days with it.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The server's plan id is also the table's primary key, so two plans with the same id cannot
     * both be stored.
     */
    @DatabaseField(id = true, columnName = "medicine_id")
    @SerializedName("id")
    private int medicineID;

    @DatabaseField(columnName = "medicine_name")
    @SerializedName("medicinename")
    private String medicineName;

    @DatabaseField(columnName = "drug_id")
    @SerializedName("drugid")
    private int drugId;

    @DatabaseField(columnName = "frequency")
    @SerializedName("freq")
    private int frequency;

    /**
     * Raw JSON array text of plan items; getSetting returns the parsed items, getStrSetting the
     * text as stored.
     */
    @DatabaseField(columnName = "setting")
    @SerializedName("setting")
    private String setting;

    @DatabaseField(columnName = "unit")
    @SerializedName("unit")
    private String unit;

    /**
     * Kept as the server's text, not a boolean; isClock and isClock2 return it unchanged.
     */
    @DatabaseField(columnName = "is_clock")
    @SerializedName("isclock")
    private String clock;

    @DatabaseField(columnName = "is_clock2")
    @SerializedName("isclock2")
    private String clock2;

    @DatabaseField(columnName = "rest_num")
    @SerializedName("restnum")
    private float restNum;

    @DatabaseField(columnName = "start_time")
    @SerializedName("starttime")
    private String startTime;

    @DatabaseField(columnName = "stop_time")
    @SerializedName("stoptime")
    private String stopTime;

    @DatabaseField(columnName = "url")
    @SerializedName("url")
    private String url;

    @DatabaseField(columnName = "specification")
    @SerializedName("specification")
    private String specification;

    @DatabaseField(columnName = "company")
    @SerializedName("company")
    private String company;

    public int getMedicineID() {
        return medicineID;
    }

    public void setMedicineID(int medicineID) {
        this.medicineID = medicineID;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public int getDrugId() {
        return drugId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getStrSetting() {
        return setting;
    }

    public void setStrSetting(String setting) {
        this.setting = setting;
    }

    /**
     * The plan items read from the setting text.
     */
    public List<MedicationAddPlanItem> getSetting() {
        // Parses anew on each call, so edits to the returned list change nothing stored until the
        // list is passed to setSetting.
        return MedicationAddPlanItem.parse(setting);
    }

    public void setSetting(List<MedicationAddPlanItem> items) {
        this.setting = MedicationAddPlanItem.parse(items).toString();
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String isClock() {
        return clock;
    }

    public String isClock2() {
        return clock2;
    }

    public float getRestNum() {
        return restNum;
    }

    public void setRestNum(float restNum) {
        this.restNum = restNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSpecification() {
        return specification;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Whether the plan has begun: its start day is today or before.
     */
    public boolean getStart() {
        // A null start counts as begun. Comparing text matches day order because the pattern is
        // fixed-width and zero-padded from year down to day; a start equal to today compares as 0
        // and counts as begun.
        return startTime == null || startTime.compareTo(DAY.format(new Date())) <= 0;
    }

    /**
     * The number of days from the start day to the stop day, both counted; "" while either is
     * unknown.
     */
    public String getDays() {
        try {
            long start = DAY.parse(startTime).getTime();
            long stop = DAY.parse(stopTime).getTime();
            // Both ends count: a stop two days after the start differs by 172800000 ms, which is 2
            // days, plus 1 gives 3, and the same day gives 1. Rounding keeps a 23- or 25-hour day
            // across a clock change from shifting the count. A stop before the start gives "".
            return stop < start ? "" : String.valueOf(Math.round((stop - start) / 86400000.0) + 1);
        } catch (Exception e) {
            // A null or unparsable day makes parse throw, which ends here with "".
            return "";
        }
    }
}
