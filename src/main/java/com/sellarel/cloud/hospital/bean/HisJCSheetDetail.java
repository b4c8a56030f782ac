/*
 * Unwraps an imaging report: "data" holds a result code and a detail with description and
 * impression text, and getJCDetail reaches that detail in one step. Unlike the other responses it
 * does not extend BaseHisResult, so no code or message fields are mapped.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HisJCSheetDetail implements Serializable {
    /**
     * Returns null when data is absent; a missing detail inside data also comes back as null.
     */
    public JCItem getJCDetail() {
        if (sheetDetail == null) {
            return null;
        }
        return sheetDetail.detail;
    }

    public class JCSheet implements Serializable {
        @SerializedName(value = "ResultCode")
        public String resultCode;

        @SerializedName(value = "JCSheetDetail")
        public JCItem detail;

    }

    public class JCItem implements Serializable {
        /**
         * 影像所见
         */
        @SerializedName(value = "Description")
        public String description;

        /**
         * 影像提示
         */
        @SerializedName(value = "Impression")
        public String impression;
    }

    @SerializedName(value = "data")
    public JCSheet sheetDetail;
}
