/*
 * Holds a file reference and a list of entries with label, value, unit, date and style. setValue
 * at both levels updates only the keys it knows and ignores any others. toString serializes the
 * whole record, entries included, to JSON with Gson.
 */
package com.sellarel.questionnaire.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sellarel.questionnaire.option.ValueSetter;

import java.io.Serializable;
import java.util.List;

public class ValueFileRecord implements ValueSetter, Serializable {
    @SerializedName("value_file")
    private String valueFile;
    @SerializedName("values")
    private List<ValueEntry> values;

    public String getValueFile() {
        return valueFile;
    }

    public List<ValueEntry> getValues() {
        return values;
    }

    @Override
    public void setValue(String filed, String value) {
        // Only "value_file" is settable here; the entry list is not touched by setValue.
        switch (filed) {
            case "value_file":
                valueFile = value;
                break;
            default:
        }
    }

    /**
     * Entry setValue accepts "value" and "date" only, so label, unit and style cannot be changed
     * through it.
     */
    public class ValueEntry implements ValueSetter, Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("value")
        public String value;
        @SerializedName("unit")
        public String unit;
        @SerializedName("date")
        public String date;
        @SerializedName("style")
        public int style;

        @Override
        public void setValue(String filed, String value) {
            switch (filed) {
                case "value":
                    this.value = value;
                    break;
                case "date":
                    this.date = value;
                    break;
                default:
            }
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
