/*
 * Holds a present/absent record with a date, a file and a list of named values, filled one key at
 * a time through setValue. toString serializes it to JSON with Gson, but only when exists is set;
 * otherwise it returns an empty string, so an absent record produces no payload.
 */
package com.sellarel.questionnaire.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sellarel.questionnaire.option.ValueSetter;

import java.io.Serializable;
import java.util.List;

public class ExistDateRecord implements ValueSetter, Serializable {
    @SerializedName("a")
    public boolean exists;
    @SerializedName("value_date")
    public String valueDate;
    @SerializedName("value_file")
    public String valueFile;
    @SerializedName("values")
    public List<NamedUnitValue> values;

    @Override
    public String toString() {
        if (!exists) {
            return "";
        }
        return new Gson().toJson(this);
    }

    @Override
    public void setValue(String filed, String value) {
        switch (filed) {
            case "value_file":
                valueFile = value;
                break;
            case "value_date":
                valueDate = value;
                break;
            // The setter key is "value_exist" while the JSON name is "a". Only "A" in any case
            // sets the flag; null or any other text clears it.
            case "value_exist":
                exists = value != null && value.equalsIgnoreCase("A");
                break;
            default:
        }
    }

    /**
     * setValue here ignores the field name and always overwrites value.
     */
    public class NamedUnitValue implements ValueSetter, Serializable {
        @SerializedName("chineseName")
        public String chineseName;
        @SerializedName("value")
        public String value;
        @SerializedName("unit")
        public String unit;

        @Override
        public void setValue(String field, String value) {
            this.value = value;
        }
    }
}
