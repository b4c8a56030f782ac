/*
 * Stores peritoneal dialysis records as ORMLite rows and parses them from server JSON.
 * createExtranealList walks a JSON array and makes one new instance per element through
 * createExtraneal. createExtraneal ties the instance to an account and then hands it to prease,
 * which fills the fields. The column-name constants also serve as the JSON keys, so one name links
 * a table column to a JSON field. getUfv derives the ultrafiltration volume from the stored
 * drainage and inject amounts.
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
 * 腹透
 */
public class Extraneal extends BaseMeasureData {
    /**
     * 设备实现Tag标示
     */
    public static final String TAG = "df";

    /**
     * Used both as the ORMLite column names and as the JSON keys read in prease, so renaming one
     * changes both the table mapping and the parsing.
     */
    public static final String FIELD_VALUE1 = "value1";
    private static final String FIELD_VALUE_TYPE = "value_type";
    private static final String FIELD_VALUE_TIME = "value_time";
    private static final String FIELD_VALUE_DURATION = "value_duration";

    public static final String FIELD_VALUE2 = "value2";

    /**
     * 排出量
     */
    @DatabaseField(columnName = FIELD_VALUE1)
    private int drainage;
    /**
     * 注入量
     */
    @DatabaseField(columnName = FIELD_VALUE2)
    private int inject;

    /**
     * 透析液的浓度；
     */
    @DatabaseField(columnName = FIELD_VALUE_TYPE)
    private int extranealType;

    /**
     * 留腹时间
     */
    @DatabaseField(columnName = FIELD_VALUE_TIME)
    private String inTime;

    /**
     * 留腹时长
     */
    @DatabaseField(columnName = FIELD_VALUE_DURATION)
    private double storeTime;

    /**
     * The tag "df" is set on every new instance, including those built by createExtraneal.
     */
    public Extraneal() {
        super();
        setTag(TAG);
    }

    public int getExtranealType() {
        return extranealType;
    }

    public void setExtranealType(int extranealType) {
        this.extranealType = extranealType;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public double getStoreTime() {
        return storeTime;
    }

    public void setStoreTime(double storeTime) {
        this.storeTime = storeTime;
    }

    public int getDrainage() {
        return drainage;
    }

    /**
     * 超滤量（腹透）
     *
     * @return 排出量小于0时返回-1；
     */
    public int getUfv() {
        // A negative drainage returns -1 without subtracting. Otherwise the result is drainage
        // minus inject: drainage 2100 and inject 2000 give 100, and drainage 1800 and inject 2000
        // give -200.
        if (getDrainage() < 0) {
            return -1;
        }
        return getDrainage() - getInject();
    }

    public void setDrainage(int drainage) {
        this.drainage = drainage;
    }

    public int getInject() {
        return inject;
    }

    public void setInject(int inject) {
        this.inject = inject;
    }

    /**
     * 创建腹透数据集合；
     */
    public static List<Extraneal> createExtranealList(JSONArray extranealArray, Account account) {
        List<Extraneal> extraneals = new ArrayList<Extraneal>();
        try {
            // If getJSONObject throws, the loop stops and the method returns only the elements
            // parsed before the bad one.
            for (int i = 0; i < extranealArray.length(); i++) {
                Extraneal extraneal = createExtraneal(extranealArray.getJSONObject(i), account);
                extraneals.add(extraneal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraneals;
    }

    /**
     * 创建腹透对象
     */
    private static Extraneal createExtraneal(JSONObject extranealObjcet, Account account) {
        Extraneal extraneal = new Extraneal();
        // The account is set before parsing, so each record in the returned list belongs to the
        // given account.
        extraneal.setBelongAccount(account);
        return prease(extranealObjcet, extraneal);
    }

    /**
     * Copies each key only when it is present and non-null, leaving other fields unchanged. If a
     * read throws, for example on a wrong value type, later keys are skipped and the same partly
     * filled instance is still returned.
     */
    public static Extraneal prease(JSONObject extranealObjcet,
                                   Extraneal extraneal) {
        try {
            if (extranealObjcet.has("recordid") && !extranealObjcet.isNull("recordid")) {
                extraneal.setRecordID(extranealObjcet.getInt("recordid"));
            }
            if (extranealObjcet.has("measureuid") && !extranealObjcet.isNull("measureuid")) {
                extraneal.setMeasureUID(extranealObjcet.getString("measureuid"));
            }
            if (extranealObjcet.has("source") && !extranealObjcet.isNull("source")) {
                extraneal.setSource(extranealObjcet.getString("source"));
            }
            if (extranealObjcet.has("readme") && !extranealObjcet.isNull("readme")) {
                extraneal.setReadme(extranealObjcet.getString("readme"));
            }
            if (extranealObjcet.has("x") && !extranealObjcet.isNull("x")) {
                extraneal.setX(extranealObjcet.getDouble("x"));
            }
            if (extranealObjcet.has("y") && !extranealObjcet.isNull("y")) {
                extraneal.setY(extranealObjcet.getDouble("y"));
            }
            if (extranealObjcet.has("z") && !extranealObjcet.isNull("z")) {
                extraneal.setZ(extranealObjcet.getDouble("z"));
            }
            // The JSON key "state" is stored through the inherited setAbnormal setter.
            if (extranealObjcet.has("state") && !extranealObjcet.isNull("state")) {
                extraneal.setAbnormal(extranealObjcet.getInt("state"));
            }
            if (extranealObjcet.has("uptime") && !extranealObjcet.isNull("uptime")) {
                extraneal.setUptime(extranealObjcet.getLong("uptime"));
            }

            // value1 carries the drainage amount and value2 the inject amount; getUfv combines the
            // two.
            if (extranealObjcet.has(FIELD_VALUE1) && !extranealObjcet.isNull(FIELD_VALUE1)) {
                extraneal.setDrainage(extranealObjcet.getInt(FIELD_VALUE1));
            }

            if (extranealObjcet.has(FIELD_VALUE2) && !extranealObjcet.isNull(FIELD_VALUE2)) {
                extraneal.setInject(extranealObjcet.getInt(FIELD_VALUE2));
            }

            if (extranealObjcet.has(FIELD_VALUE_TYPE) && !extranealObjcet.isNull(FIELD_VALUE_TYPE)) {
                extraneal.setExtranealType(extranealObjcet.getInt(FIELD_VALUE_TYPE));
            }

            if (extranealObjcet.has(FIELD_VALUE_TIME) && !extranealObjcet.isNull(FIELD_VALUE_TIME)) {
                extraneal.setInTime(extranealObjcet.getString(FIELD_VALUE_TIME));
            }

            if (extranealObjcet.has(FIELD_VALUE_DURATION) && !extranealObjcet.isNull(FIELD_VALUE_DURATION)) {
                extraneal.setStoreTime(extranealObjcet.getDouble(FIELD_VALUE_DURATION));
            }

            // Sits inside the try block, so the flag becomes 2 only when every earlier read
            // succeeded.
            extraneal.setStateFlag(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraneal;
    }

    @Override
    public boolean isHealthState() {
        // Extraneal always reports a non-healthy state and adds nothing to the values map.
        return false;
    }

    @Override
    public void toMap(Map<String, String> measuredValuesMap) {

    }

    @Override
    public String getMeasureName() {
        // The measure name and the rule collection are both null, so callers must handle null for
        // this type.
        return null;
    }

    @Override
    public List<Rule> getRulesCollects() {
        return null;
    }

    @Override
    public String toString() {
        // Lists only the five fields declared in this class; inherited fields such as the record
        // id are left out.
        return "Extraneal{" +
                "drainage=" + drainage +
                ", inject=" + inject +
                ", extranealType=" + extranealType +
                ", inTime='" + inTime + '\'' +
                ", storeTime=" + storeTime +
                '}';
    }
}
