package com.sellarel.mcloud.data.bean.dbtable;

import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.util.ByteCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ECG record (data type "ecg"): a multi-lead Holter record (dcgType 6) or a single-lead patch
 * record (dcgType 26). It holds the record's event list and heart-rate thumbnail as the recorder
 * gives them, its length, the counters of the 30-second segments sent so far, and the server's
 * report links. deviceRecordId is the record's index on the recorder while it is connected.
 */
public class Record extends BaseMeasureData {

    public static final String TAG = "ecg";

    /** The size of one entry of the recorder's record list: index (2), start (4), end (4). */
    public static final int DEVICE_ENTRY_SIZE = 10;

    private static String deviceID;

    @DatabaseField(columnName = "dcgType")
    private Integer dcgType;

    @DatabaseField(columnName = "eventList", dataType = DataType.BYTE_ARRAY)
    private byte[] eventList;

    @DatabaseField(columnName = "heartRateThumbnail", dataType = DataType.BYTE_ARRAY)
    public byte[] heartRateThumbnail;

    @DatabaseField(columnName = "avgHeartRate")
    private Short avgHeartRate;

    /** 0: only segments were sent; 1: the full record. */
    @DatabaseField(columnName = "fulldataFlag")
    private Integer fulldataFlag;

    @DatabaseField(columnName = "segEventTimes")
    private Integer segEventTimes;

    @DatabaseField(columnName = "segFeelTimes")
    private Integer segFeelTimes;

    @DatabaseField(columnName = "segWarningTimes")
    private Integer segWarningTimes;

    /** The record's length (s) as stored and sent. */
    @DatabaseField(columnName = "duration")
    private Long duration;

    /** The record's length (s) as the recorder reports it now. */
    @DatabaseField(columnName = "recordDuration")
    private Long recordDuration;

    /** The record's index on the recorder. */
    @DatabaseField(columnName = "recordUId")
    private Short recordUId;

    @DatabaseField(columnName = "ecgDownloaded")
    private Integer ecgDownloaded;

    @DatabaseField(columnName = "reportUrl")
    private String reportUrl;

    @DatabaseField(columnName = "pdfUrl")
    public String pdfUrl;

    @DatabaseField(columnName = "ecgUrl")
    public String ecgUrl;

    @DatabaseField(columnName = "conclusion")
    private String conclusion;

    /** The record's index on the connected recorder; not stored. */
    public short deviceRecordId;

    /** Changed since it was read: the caches write back only such records. */
    private boolean invalidate;

    public Record() {
        super();
        setTag(TAG);
    }

    /** The id of the recorder records are read from; measure uids are built with it. */
    public static void setDeviceID(String id) {
        deviceID = id;
    }

    public static String getDeviceID() {
        return deviceID;
    }

    // ---- the recorder's record list ----

    /**
     * The entries of the recorder's record list in data[pos..length): index (2), start and end as
     * date codes (4 each, big-endian). The measure time and the length are taken from them.
     */
    public static Record[] readArray(byte[] data, int pos, int length) {
        int end = Math.min(length, data == null ? 0 : data.length);
        int n = (end - pos) / DEVICE_ENTRY_SIZE;
        if (n <= 0) {
            return new Record[0];
        }
        Record[] records = new Record[n];
        for (int i = 0; i < n; i++) {
            int p = pos + i * DEVICE_ENTRY_SIZE;
            Record r = new Record();
            r.deviceRecordId = (short) (((data[p] & 0xff) << 8) | (data[p + 1] & 0xff));
            long start = ByteCodec.decodeDate(ByteCodec.readInt(data, p + 2)).getTime() / 1000L;
            long stop = ByteCodec.decodeDate(ByteCodec.readInt(data, p + 6)).getTime() / 1000L;
            r.setMeasureTime(start);
            r.setRecordDuration(Math.max(0L, stop - start));
            records[i] = r;
        }
        return records;
    }

    public short getRecordId() {
        return deviceRecordId;
    }

    // ---- server ----

    /**
     * The records of a sync or upload answer. Keys: recordid, measureuid, source, readme, x, y,
     * state, uptime, value_duration, value1 (heart-rate thumbnail, Base64), value2 (event list,
     * Base64), fulldata, dcgtype, report_url, pdf_url, ecg_url, conclusion.
     */
    public static List<Record> createRecordList(JSONArray array, Account belongAccount) {
        List<Record> list = new ArrayList<Record>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Record r = new Record();
                r.setBelongAccount(belongAccount);
                list.add(parse(array.getJSONObject(i), r));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static Record parse(JSONObject obj, Record r) {
        try {
            if (has(obj, "recordid")) {
                r.setRecordID(obj.getInt("recordid"));
            }
            if (has(obj, "measureuid")) {
                r.setMeasureUID(obj.getString("measureuid"));
            }
            if (has(obj, "source")) {
                r.setSource(obj.getString("source"));
            }
            if (has(obj, "readme")) {
                r.setReadme(obj.getString("readme"));
            }
            if (has(obj, "x")) {
                r.setX(obj.getDouble("x"));
            }
            if (has(obj, "y")) {
                r.setY(obj.getDouble("y"));
            }
            if (has(obj, "state")) {
                r.setAbnormal(obj.getInt("state"));
            }
            if (has(obj, "uptime")) {
                r.setUptime(obj.getLong("uptime"));
            }
            if (has(obj, "value_duration")) {
                r.setDuration(obj.getLong("value_duration"));
            }
            if (has(obj, "value1")) {
                r.setHeartThumbnail(Base64.decode(obj.getString("value1"), 0));
            }
            if (has(obj, "value2")) {
                r.setEventList(Base64.decode(obj.getString("value2"), 0));
            }
            if (has(obj, "fulldata")) {
                r.setFulldataFlag(obj.getInt("fulldata"));
            }
            if (has(obj, "dcgtype")) {
                r.setDcgType(obj.getInt("dcgtype"));
            }
            if (has(obj, "report_url")) {
                r.reportUrl = obj.getString("report_url");
            }
            if (has(obj, "pdf_url")) {
                r.pdfUrl = obj.getString("pdf_url");
            }
            if (has(obj, "ecg_url")) {
                r.ecgUrl = obj.getString("ecg_url");
            }
            if (has(obj, "conclusion")) {
                r.conclusion = obj.getString("conclusion");
            }
            r.setStateFlag(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    private static boolean has(JSONObject obj, String key) {
        return obj.has(key) && !obj.isNull(key);
    }

    // ---- values ----

    public Integer getDcgType() {
        return dcgType;
    }

    public void setDcgType(Integer dcgType) {
        this.dcgType = dcgType;
    }

    public byte[] getEventList() {
        return eventList;
    }

    public void setEventList(byte[] eventList) {
        this.eventList = eventList;
    }

    public byte[] getHeartRateThumbnail() {
        return heartRateThumbnail;
    }

    public void setHeartThumbnail(byte[] heartRateThumbnail) {
        this.heartRateThumbnail = heartRateThumbnail;
    }

    public Short getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(Short avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getFulldataFlag() {
        return fulldataFlag == null ? 0 : fulldataFlag;
    }

    public void setFulldataFlag(Integer fulldataFlag) {
        this.fulldataFlag = fulldataFlag;
    }

    public int getSegmentEventTimes() {
        return segEventTimes == null ? 0 : segEventTimes;
    }

    public void setSegmentEventTimes(Integer times) {
        this.segEventTimes = times;
    }

    public int getSegmentFeelTimes() {
        return segFeelTimes == null ? 0 : segFeelTimes;
    }

    public void setSegmentFeelTimes(Integer times) {
        this.segFeelTimes = times;
    }

    public int getSegWarningTimes() {
        return segWarningTimes == null ? 0 : segWarningTimes;
    }

    public void setSegWarningTimes(Integer times) {
        this.segWarningTimes = times;
    }

    public long getDuration() {
        return duration == null ? 0L : duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /** Takes the length the recorder reports as the record's length. */
    public void setDuration() {
        this.duration = getRecordDuration();
    }

    public long getRecordDuration() {
        return recordDuration == null ? 0L : recordDuration;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setRecordUId(short recordUId) {
        this.recordUId = recordUId;
    }

    public boolean isEcgDownloaded() {
        return ecgDownloaded != null && ecgDownloaded != 0;
    }

    public void setEcgDownloaded(Integer ecgDownloaded) {
        this.ecgDownloaded = ecgDownloaded;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    /** Marks the record changed: the caches write it back. */
    public void invalidate() {
        invalidate = true;
    }

    public boolean isInvalidate() {
        return invalidate;
    }

    /** Changed since it was read, so its summary must be read from the recorder again. */
    public boolean isDirty() {
        return invalidate;
    }

    // ---- the event list and the heart-rate thumbnail ----

    /**
     * The events of the event list (a single-lead record, dcgType 26, holds them in the wider
     * form of Event.readExtArray); an empty array when there is none.
     */
    public Event[] getEvents() {
        int length = eventList == null ? 0 : eventList.length;
        Event[] events = Integer.valueOf(26).equals(dcgType) ? Event.readExtArray(eventList, 0, length)
                : Event.readArray(eventList, 0, length);
        return events == null ? new Event[0] : events;
    }

    /** The events the recorder found (not marked by the wearer). */
    public int getEventTimes() {
        int n = 0;
        for (Event e : getEvents()) {
            if (e.feel == 0) {
                n++;
            }
        }
        return n;
    }

    /** The events the recorder found that are warnings. */
    public int getWarningTimes() {
        int n = 0;
        for (Event e : getEvents()) {
            if (Event.isWarning(e.type)) {
                n++;
            }
        }
        return n;
    }

    /** The events the wearer marked feeling. */
    public int getFeelTimes() {
        int n = 0;
        for (Event e : getEvents()) {
            if (e.feel != 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * The heart rates of the thumbnail, as the record caches write it: one rate a minute, two bytes
     * each (high byte first), each keyed by the time code of its minute's start; an empty array
     * when there is none.
     */
    public HeartRate[] getHeartRates() {
        int n = heartRateThumbnail == null ? 0 : heartRateThumbnail.length / 2;
        HeartRate[] rates = new HeartRate[n];
        for (int i = 0; i < n; i++) {
            rates[i] = new HeartRate();
            rates[i].timeStamp = TimeUtil.encodeTimeCode(i * 60 * 1000L);
            rates[i].heartRate = (heartRateThumbnail[2 * i] & 0xff) << 8 | heartRateThumbnail[2 * i + 1] & 0xff;
        }
        return rates;
    }

    @Override
    public boolean isHealthState() {
        return false;
    }

    @Override
    public void toMap(Map<String, String> measuredValuesMap) {
    }

    @Override
    public String getMeasureName() {
        return TAG;
    }

    @Override
    public List<Rule> getRulesCollects() {
        return null;
    }
}
