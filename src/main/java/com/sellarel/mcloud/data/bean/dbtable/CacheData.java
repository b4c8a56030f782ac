/*
 * Stores one cache entry as an ORMLite row: a type key, an optional sub type and extra string
 * value, a sync id, and a payload kept as the UTF-8 bytes of Gson JSON. One of the save methods
 * serializes a response object into the payload before the row is persisted. getString or convert
 * later decode those bytes and parse the JSON back. The type constants group rows by feature, and
 * the column-name constants are the names the annotations map each field to.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 缓存表
 */
public class CacheData extends BaseIdDatabaseObject {

    /**
     * 通用服务广告
     */
    public static final String TYPE_COMMON_SERVICE_AD = "common_service_ad";
    /**
     * 首页云数据缓存
     */
    public static final String TYPE_HOME_CLOUD_LIST = "home_cloud_msg_list";
    /**
     * 服务列表缓存
     */
    public static final String TYPE_SERVICE_LIST = "service_list";

    /**
     * 问卷缓存
     */
    public static final String TYPE_QUESTIONNAIRE_CACHE = "questionnaire_cache";

    /**
     * 首页频道栏目数据缓存
     */
    public static final String TYPE_HOMEPAGE_MODULE_RESPONSE = "homepage_module_response";

    /**
     * 药品搜索缓存
     */
    public static final String TYPE_MEDICATION_SEARCH = "medication_search";
    /**
     * 血透处方缓存
     */
    public static final String TYPE_HEMODIALYSIS_RECIPE = "hemodialysis_recipe";

    /**
     * 药品搜索-最近记录
     */
    public static final String SUB_TYPE_MEDICATION_SEARCH_RECENT = "medication_search_recent";


    /**
     * Column names are public constants reused by the annotation, so code that filters by sync id
     * can use the same string as the mapping.
     */
    public static final String NAME_FIELD_SYNC_ID = "cache_sync_id";

    @DatabaseField(columnName = NAME_FIELD_SYNC_ID, dataType = DataType.INTEGER)
    private int syncId;

    public static final String NAME_FIELD_TYPE = "cache_type";

    @DatabaseField(columnName = NAME_FIELD_TYPE, dataType = DataType.STRING)
    private String type;

    public static final String NAME_FIELD_SUB_TYPE = "cache_sub_type";

    @DatabaseField(columnName = NAME_FIELD_SUB_TYPE, dataType = DataType.STRING)
    private String subType;

    public static final String NAME_FIELD_VALUE1 = "cache_value1";

    /**
     * Extra free-form string stored next to type and sub type.
     */
    @DatabaseField(columnName = NAME_FIELD_VALUE1, dataType = DataType.STRING)
    private String value1;

    public static final String NAME_FIELD_JSON = "cache_json";

    /**
     * The payload is a blob of UTF-8 encoded JSON rather than a text column; getString decodes it.
     */
    @DatabaseField(columnName = NAME_FIELD_JSON, dataType = DataType.BYTE_ARRAY)
    private byte[] json;

    public CacheData() {
    }

    public CacheData(int syncId, String type, String subType, String value1, byte[] json) {
        this.syncId = syncId;
        this.type = type;
        this.subType = subType;
        this.value1 = value1;
        this.json = json;
    }

    public int getSyncId() {
        return syncId;
    }

    public void setSyncId(int syncId) {
        this.syncId = syncId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public byte[] getJson() {
        return json;
    }

    public void setJson(byte[] json) {
        this.json = json;
    }

    /**
     * Returns null when no payload is set. UTF-8 is a standard charset, so the catch branch is not
     * expected to run.
     */
    public String getString() {

        byte[] bytes = this.getJson();

        if (bytes == null)
            return null;

        try {

            return new String(bytes, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }


    public void setCaheData(byte[] jsonBytes) {
        this.json = jsonBytes;
    }

    /**
     * @param data 给定数据
     * @param <T>  范型标示
     * @return 新的对象类型
     */
    public static <T> T convert(CacheData data) {
        // A row with no payload, or one whose decoded text is empty, yields null without
        // attempting a parse.
        if (data == null || TextUtils.isEmpty(data.getString())) {
            return null;
        }

        // Any exception from Gson, such as malformed JSON, is swallowed and the method returns
        // null.
        try {
            Type type = new TypeToken<T>() {
            }.getType();

            return new Gson().fromJson(data.getString(), type);

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 保存service返回的数据对象
     *
     * @param data
     * @param serviceData
     */
    public static CacheData save(CacheData data, Object serviceData) {
        // A null response leaves the existing payload untouched and returns the same row, so an
        // earlier cached value survives.
        if (serviceData == null) {
            return data;
        }

        try {
            // Stores the JSON text's UTF-8 bytes. If serialization throws, the old payload stays
            // in place.
            data.setCaheData(new Gson().toJson(serviceData).getBytes("UTF-8"));
        } catch (Exception e) {

        }
        return data;
    }


    /**
     * 保存service返回的数据对象
     *
     * @param serviceData
     */
    public void save(Object serviceData) {
        // Unlike the static save, null is not skipped: Gson writes it as the text "null", which
        // then replaces the payload.
        try {
            setCaheData(new Gson().toJson(serviceData).getBytes("UTF-8"));
        } catch (Exception e) {

        }
    }


}
