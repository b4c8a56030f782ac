/*
 * Serializable voice clip holding its URL and length. It is built by the constructor or by Gson
 * from "url" and "length", and VoiceAdapter displays the length divided by 1000.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 语音消息
 */
public class VoiceMessage implements Serializable {

    public VoiceMessage(String url, long length) {
        this.url = url;
        this.length = length;
    }

    @SerializedName("url")
    private String url;

    @SerializedName("length")
    private long length;

    public String getUrl() {
        return url;
    }

    public long getLength() {
        return length;
    }
}
