/*
 * Keeps a record's answers as one JSON object string in jsonValue, keyed by the column names
 * listed in columns. setValue parses the string, puts one key and writes the whole string back.
 * getField parses it again to read one key, and allFieldsFilled calls getField for each column to
 * check that every one has a non-empty value.
 */
package com.sellarel.questionnaire.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.option.ValueSetter;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecord implements ValueSetter, Serializable {
    @SerializedName("value")
    public String jsonValue;
    @SerializedName("values")
    public List<ColumnDef> columns;

    @Override
    public void setValue(String field, String value) {
        JSONObject object;
        try {
            // A null or empty jsonValue starts a fresh object, so the first setValue creates the
            // JSON.
            if (!StringUtil.isEmpty(jsonValue)) {
                object = new JSONObject(jsonValue);
            } else {
                object = new JSONObject();
            }
            object.put(field, value);
            jsonValue = object.toString();
        } catch (JSONException e) {
            Log.e("record", "set value error" + jsonValue + ", filed=" + field + ", value =" + value + "\nerror =" + e);
        }
    }

    public String getField(String field) {
        if (StringUtil.isEmpty(jsonValue)) {
            return "";
        }
        JSONObject object;
        String value = "";
        try {
            object = new JSONObject(jsonValue);
            // getString throws for a missing key, and that is caught, so a missing column reads as
            // "".
            value = object.getString(field);
        } catch (JSONException e) {
            Log.e("record", "get value error" + jsonValue + ", filed=" + field + "\nerror =" + e);
        }
        return value;
    }

    public boolean allFieldsFilled() {
        // Returns false at the first column that is empty or missing. An empty columns list gives
        // true.
        for (ColumnDef def : columns) {
            if (StringUtil.isEmpty(getField(def.column))) {
                return false;
            }
        }
        return true;
    }

    public class ColumnDef implements Serializable {
        @SerializedName("column")
        public String column;
        @SerializedName("type_name")
        public String typeName;
        @SerializedName("unit")
        public String unit;
        @SerializedName("format")
        public String format;
    }
}
