/*
 * Holds one medical record entry as read by Gson, with its attachments kept as a single
 * comma-separated string that getAttachments splits into a list.
 */
package com.sellarel.cloud.karte.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电子病历
 */
public class Karte implements Serializable {

    public static final String TAG = "Karte";

    /**
     * 日期
     */
    public @SerializedName("date")
    String date;
    public @SerializedName("content")
    String content;
    /**
     * 附件，以逗号分隔
     */
    public @SerializedName("attachment")
    String attachment;

    private ArrayList<String> attachmentList;

    /**
     * Builds a fresh list on every call, so changes to a returned list are lost on the next call.
     * Empty pieces are skipped, so "a.jpg,,b.jpg" gives [a.jpg, b.jpg], and a null or empty
     * attachment gives an empty list.
     */
    public ArrayList<String> getAttachments() {

        attachmentList = new ArrayList<>();
        if (TextUtils.isEmpty(attachment)) {
            return attachmentList;
        }
        String[] splits = attachment.split(",");
        for (String s : splits) {
            if (!TextUtils.isEmpty(s)) {
                attachmentList.add(s);
            }
        }
        return attachmentList;
    }

}
