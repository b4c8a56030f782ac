/*
 * Common envelope for these JSON responses: Gson fills a numeric code and three message strings,
 * and each subclass adds its own "data" payload.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseHisResult implements Serializable {
    @SerializedName(value = "code")
    private Integer code;

    @SerializedName(value = "errmsg")
    public String errMsg;

    @SerializedName(value = "errcode")
    public String errcode;

    @SerializedName(value = "msg")
    public String msg;

    public Integer getCode() {
        return code;
    }

    /**
     * Returns msg only; errMsg and errcode are read directly as public fields.
     */
    public String getMessage() {
        return msg;
    }
}
