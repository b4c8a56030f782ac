/*
 * Unwraps lab results along the chain data → JYSheetDetails → JYSheetDetail, which is an array of
 * items with code, name, result, indicator, reference range and units. getItemList walks that
 * chain and returns null when either level is missing.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HisJYSheetDetail extends BaseHisResult {
    public class JYItem implements Serializable {
        @SerializedName(value = "Code")
        public String id;

        @SerializedName(value = "ItemName")
        public String itemName;

        @SerializedName(value = "Result")
        public String itemValue;

        @SerializedName(value = "Indicator")
        public String itemState;

        @SerializedName(value = "ResultRange")
        public String itemRange;

        @SerializedName(value = "Units")
        public String unit;
    }

    public class JYSheetDetail implements Serializable {
        @SerializedName(value = "JYSheetDetail")
        public List<JYItem> itemList;
    }

    public class JYSheet implements Serializable {
        @SerializedName(value = "ResultCode")
        public String resultCode;

        @SerializedName(value = "JYSheetDetails")
        public JYSheetDetail detail;

    }

    public List<JYItem> getItemList() {
        // Here JYSheetDetail names the field declared below, which obscures the nested type of the
        // same name, so the expression reads the JYSheet instance.
        if (JYSheetDetail == null) {
            return null;
        }

        if (JYSheetDetail.detail == null) {
            return null;
        }

        return JYSheetDetail.detail.itemList;
    }

    @SerializedName(value = "data")
    public JYSheet JYSheetDetail;
}
