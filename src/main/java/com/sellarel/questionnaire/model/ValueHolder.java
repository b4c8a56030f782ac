/*
 * Has no fields of its own, so toString gives Gson's JSON for an empty object. The labeled value
 * type is nested in it as a non-static inner class.
 */
package com.sellarel.questionnaire.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValueHolder implements Serializable {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public class LabeledValue implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("value")
        public String value;
        @SerializedName("unit")
        public String unit;
        @SerializedName("date")
        public String date;
    }
}
