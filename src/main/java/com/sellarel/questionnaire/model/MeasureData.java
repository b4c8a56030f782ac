package com.sellarel.questionnaire.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One measurement linked from a questionnaire message: its type name, its value and the address
 * of its record.
 */
public class MeasureData implements Serializable {
    @SerializedName("typename")
    private String typeName;
    @SerializedName("value")
    private String value;
    @SerializedName("url")
    private String url;

    public MeasureData(String typeName, String value, String url) {
        this.typeName = typeName;
        this.value = value;
        this.url = url;
    }
}
