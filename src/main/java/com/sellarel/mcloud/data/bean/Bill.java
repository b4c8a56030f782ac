package com.sellarel.mcloud.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the account's balance record: what kind of entry, the amount, what it was for and
 * when.
 */
public class Bill implements Serializable {
    @SerializedName("type")
    private String type;
    @SerializedName("num")
    private String num;
    @SerializedName("description")
    private String description;
    @SerializedName("date")
    private String date;

    public String getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
