/*
 * Holds one hemodialysis measurement as a row stored through ORMLite, extending BaseMeasureData,
 * and builds such rows from server JSON. createHemodialysisList walks a JSONArray and creates one
 * tagged instance per element, bound to the given account. It hands each instance to parse, which
 * copies only the keys that are present and non-null. The same string constants name both the
 * database columns and the JSON keys, so renaming one changes both the schema and the input that
 * is accepted.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血透(血液净化)实体定义一个血液透析数据.
 */
public class Hemodialysis extends BaseMeasureData {

    /**
     * Each of these constants is used by the column mapping below and by parse as the JSON key, so
     * the stored column name and the incoming key must stay identical.
     */
    public final static String FIELD_VALUE1 = "value1";
    public final static String FIELD_VALUE2 = "value2";
    public final static String FIELD_VALUE3 = "value3";
    public final static String FIELD_VALUE_WEIGHT = "value_weight";
    public final static String FIELD_VALUE_BP1 = "value_bp1";
    public final static String FIELD_VALUE_BP2 = "value_bp2";
    public final static String FIELD_VALUE_DURATION = "value_duration";

    @DatabaseField(columnName = FIELD_VALUE1)
    private Integer value1;
    @DatabaseField(columnName = FIELD_VALUE2)
    private Float value2;
    @DatabaseField(columnName = FIELD_VALUE3)
    private Integer value3;
    @DatabaseField(columnName = FIELD_VALUE_WEIGHT)
    private Float value_weight;
    @DatabaseField(columnName = FIELD_VALUE_BP1)
    private Integer value_bp1;
    @DatabaseField(columnName = FIELD_VALUE_BP2)
    private Integer value_bp2;
    @DatabaseField(columnName = FIELD_VALUE_DURATION)
    private Float value_duration;

    /**
     * The no-argument constructor writes this tag into every instance, and createHemodialysis
     * builds its instances through that constructor.
     */
    public static final String TAG = "hd";

    public Hemodialysis() {
        super();
        setTag(TAG);
    }

    public Integer getValue1() {
        return value1;
    }

    public void setValue1(Integer value1) {
        this.value1 = value1;
    }

    public Float getValue2() {
        return value2;
    }

    public void setValue2(Float value2) {
        this.value2 = value2;
    }

    public Integer getValue3() {
        return value3;
    }

    public void setValue3(Integer value3) {
        this.value3 = value3;
    }

    public Float getValue_weight() {
        return value_weight;
    }

    public void setValue_weight(Float value_weight) {
        this.value_weight = value_weight;
    }

    public Integer getValue_bp1() {
        return value_bp1;
    }

    public void setValue_bp1(Integer value_bp1) {
        this.value_bp1 = value_bp1;
    }

    public Integer getValue_bp2() {
        return value_bp2;
    }

    public void setValue_bp2(Integer value_bp2) {
        this.value_bp2 = value_bp2;
    }

    public Float getValue_duration() {
        return value_duration;
    }

    public void setValue_duration(Float value_duration) {
        this.value_duration = value_duration;
    }

    @Override
    public String getMeasureName() {
        return null;
    }

    @Override
    public List<Rule> getRulesCollects() {
        return null;
    }

    public static List<Hemodialysis> createHemodialysisList(JSONArray obj,
                                                            Account belongAccount) {
        // On a JSONException, such as an element that is not an object, the loop stops and the
        // list built so far is returned; later elements are dropped and no error reaches the
        // caller. A zero-length array yields an empty list, never null.
        List<Hemodialysis> list = new ArrayList<Hemodialysis>();
        try {
            for (int i = 0; i < obj.length(); i++) {
                Hemodialysis h = createHemodialysis(obj.getJSONObject(i),
                        belongAccount);
                list.add(h);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The account is set before parsing because parse only fills measurement fields and never
     * touches belongAccount.
     */
    private static Hemodialysis createHemodialysis(JSONObject obj,
                                                   Account belongAccount) {
        Hemodialysis hemodialysis = new Hemodialysis();
        hemodialysis.setBelongAccount(belongAccount);
        return parse(obj, hemodialysis);
    }

    /**
     * Fills the passed instance in place and returns it; a key that is absent or JSON null leaves
     * the current value untouched, so for {"value2": 3.5, "state": 1} only value2 becomes 3.5f and
     * abnormal becomes 1. Fields are read in the order below. A type error on one key, such as
     * "value1": "abc", throws out of the block, so every later key is skipped and the state flag
     * is not set, yet the partly filled object is still returned.
     */
    public static Hemodialysis parse(JSONObject obj, Hemodialysis hd) {

        try {
            if (obj.has("recordid") && !obj.isNull("recordid")) {
                hd.setRecordID(obj.getInt("recordid"));
            }
            if (obj.has("measureuid") && !obj.isNull("measureuid")) {
                hd.setMeasureUID(obj.getString("measureuid"));
            }
            if (obj.has("source") && !obj.isNull("source")) {
                hd.setSource(obj.getString("source"));
            }
            if (obj.has("readme") && !obj.isNull("readme")) {
                hd.setReadme(obj.getString("readme"));
            }
            if (obj.has("x") && !obj.isNull("x")) {
                hd.setX(obj.getDouble("x"));
            }
            if (obj.has("y") && !obj.isNull("y")) {
                hd.setY(obj.getDouble("y"));
            }
            if (obj.has("z") && !obj.isNull("z")) {
                hd.setZ(obj.getDouble("z"));
            }
            // The incoming "state" key fills the abnormal field.
            if (obj.has("state") && !obj.isNull("state")) {
                hd.setAbnormal(obj.getInt("state"));
            }
            if (obj.has("uptime") && !obj.isNull("uptime")) {
                hd.setUptime(obj.getLong("uptime"));
            }
            if (obj.has(FIELD_VALUE1) && !obj.isNull(FIELD_VALUE1)) {
                hd.setValue1(obj.getInt(FIELD_VALUE1));
            }
            if (obj.has(FIELD_VALUE2) && !obj.isNull(FIELD_VALUE2)) {
                // The double is narrowed to float, so a value with more significant digits than a
                // float can hold is rounded before storage.
                hd.setValue2((float) obj.getDouble(FIELD_VALUE2));
            }
            if (obj.has(FIELD_VALUE3) && !obj.isNull(FIELD_VALUE3)) {
                hd.setValue3(obj.getInt(FIELD_VALUE3));
            }
            if (obj.has(FIELD_VALUE_WEIGHT) && !obj.isNull(FIELD_VALUE_WEIGHT)) {
                hd.setValue_weight((float) obj.getDouble(FIELD_VALUE_WEIGHT));
            }
            if (obj.has(FIELD_VALUE_BP1) && !obj.isNull(FIELD_VALUE_BP1)) {
                hd.setValue_bp1(obj.getInt(FIELD_VALUE_BP1));
            }
            if (obj.has(FIELD_VALUE_BP2) && !obj.isNull(FIELD_VALUE_BP2)) {
                hd.setValue_bp2(obj.getInt(FIELD_VALUE_BP2));
            }
            if (obj.has(FIELD_VALUE_DURATION)
                    && !obj.isNull(FIELD_VALUE_DURATION)) {
                hd.setValue_duration((float) obj.getDouble(FIELD_VALUE_DURATION));
            }
            // Reached only when every present key parsed without error, so a flag of 2 marks a
            // record whose read finished.
            hd.setStateFlag(2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hd;
    }

    /**
     * Reports a healthy state for every record, whatever its stored values.
     */
    @Override
    public boolean isHealthState() {
        return true;
    }

    @Override
    public void toMap(Map<String, String> maps) {
    }

}
