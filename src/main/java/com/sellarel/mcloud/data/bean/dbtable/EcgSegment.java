package com.sellarel.mcloud.data.bean.dbtable;

import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One 30-second piece of an ECG record (or, for the single-lead patch, the stretch around an
 * event): the record it belongs to (ecgMeasureUID), its number, the event and felt-symptom mark
 * found in it, its wave (16-bit little-endian samples, the channels interleaved) and a voice or
 * other note. The event travels as five bytes: type (4, big-endian) and feel.
 */
public class EcgSegment extends BaseMeasureData {

    public static final String TAG = "ecg";

    /** Samples a second of one channel. */
    public static final int SAMPLE_RATE = 250;

    @DatabaseField(columnName = "ecgMeasureUID")
    private String ecgMeasureUID;

    @DatabaseField(columnName = "segmentId")
    private Integer segmentId;

    @DatabaseField(columnName = "eventType")
    private Integer eventType;

    @DatabaseField(columnName = "feelType")
    private Integer feelType;

    @DatabaseField(columnName = "ecgSegments", dataType = DataType.BYTE_ARRAY)
    private byte[] ecgSegments;

    @DatabaseField(columnName = "note", dataType = DataType.BYTE_ARRAY)
    private byte[] note;

    /** The length (s). */
    @DatabaseField(columnName = "duration")
    private Integer duration;

    /** Channels interleaved in the wave. */
    @DatabaseField(columnName = "chanel")
    private Integer chanel;

    /** Changed since it was read: the caches write back only such segments. */
    private boolean invalidate;

    public EcgSegment() {
        super();
        setTag(TAG);
    }

    /**
     * The segments of a get-segment answer: segmentid, event, wave and note (Base64), duration,
     * chanel.
     */
    public static List<EcgSegment> createEcgSegment(JSONArray array, Account belongAccount) {
        List<EcgSegment> list = new ArrayList<EcgSegment>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                EcgSegment s = new EcgSegment();
                s.setBelongAccount(belongAccount);
                if (has(obj, "segmentid")) {
                    s.setSegmentId(obj.getInt("segmentid"));
                }
                if (has(obj, "event")) {
                    s.setEventBytes(Base64.decode(obj.getString("event"), 0));
                }
                if (has(obj, "wave")) {
                    s.setEcgSegments(Base64.decode(obj.getString("wave"), 0));
                }
                if (has(obj, "note")) {
                    s.setNote(Base64.decode(obj.getString("note"), 0));
                }
                if (has(obj, "duration")) {
                    s.setDuration(obj.getInt("duration"));
                }
                if (has(obj, "chanel")) {
                    s.chanel = obj.getInt("chanel");
                }
                s.setStateFlag(2);
                list.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static boolean has(JSONObject obj, String key) {
        return obj.has(key) && !obj.isNull(key);
    }

    public String getEcgMeasureUID() {
        return ecgMeasureUID;
    }

    public void setEcgMeasureUID(String ecgMeasureUID) {
        this.ecgMeasureUID = ecgMeasureUID;
    }

    public int getSegmentId() {
        return segmentId == null ? 0 : segmentId;
    }

    public void setSegmentId(int segmentId) {
        this.segmentId = segmentId;
    }

    public int getEventType() {
        return eventType == null ? 0 : eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getFeelType() {
        return feelType == null ? 0 : feelType;
    }

    public void setFeelType(int feelType) {
        this.feelType = feelType;
    }

    /** The events found in the segment: its event, if any. */
    public int getEventCount() {
        return getEventType() == 0 ? 0 : 1;
    }

    /** The warnings found in the segment: its event, if it is a warning. */
    public int getWarningCount() {
        return Event.isWarning(getEventType()) ? 1 : 0;
    }

    public byte[] getEcgBytes() {
        return ecgSegments;
    }

    public void setEcgSegments(byte[] ecgSegments) {
        this.ecgSegments = ecgSegments;
    }

    public byte[] getNote() {
        return note;
    }

    public void setNote(byte[] note) {
        this.note = note;
    }

    public int getDuration() {
        return duration == null ? 0 : duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getChanel() {
        return chanel == null || chanel <= 0 ? 1 : chanel;
    }

    public void setChanel(int chanel) {
        this.chanel = chanel;
    }

    /** The segment's event as sent: type (4, big-endian), feel. */
    public byte[] getEventBytes() {
        int type = getEventType();
        return new byte[] { (byte) (type >> 24), (byte) (type >> 16), (byte) (type >> 8), (byte) type,
                (byte) getFeelType() };
    }

    private void setEventBytes(byte[] b) {
        if (b == null || b.length < 5) {
            return;
        }
        setEventType((b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff));
        setFeelType(b[4] & 0xff);
    }

    /**
     * The wave cut into slices of {@code interval} samples (all channels), each keyed by the
     * number of its first sample of one channel in the record (segment number x 30 s x 250).
     */
    public EcgSlice[] toSlice(int channels, int interval) {
        int ch = Math.max(1, channels);
        int samples = ecgSegments == null ? 0 : ecgSegments.length / 2;
        int n = interval <= 0 ? 0 : samples / interval;
        EcgSlice[] slices = new EcgSlice[n];
        int first = getSegmentId() * 30 * SAMPLE_RATE;
        for (int i = 0; i < n; i++) {
            EcgSlice s = new EcgSlice();
            s.timeStamp = first + i * interval / ch;
            s.chanel = ch;
            s.ecgChanel = new short[interval];
            for (int k = 0; k < interval; k++) {
                int p = 2 * (i * interval + k);
                s.ecgChanel[k] = (short) ((ecgSegments[p] & 0xff) | (ecgSegments[p + 1] << 8));
            }
            slices[i] = s;
        }
        return slices;
    }

    /** Marks the segment changed: the caches write it back. */
    public void invalidate() {
        invalidate = true;
    }

    public boolean isInvalidate() {
        return invalidate;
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
