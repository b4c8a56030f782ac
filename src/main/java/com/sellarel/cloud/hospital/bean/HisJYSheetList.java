/*
 * Mirrors HisJCSheetList for JY sheets: data carries patient details and a JYSheets.JYSheet array,
 * and getSheetInfoList stamps each entry with phylum JY and the patient's name and sex.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HisJYSheetList extends BaseHisResult {

    /**
     * These getters read info without a null check, so data must be present.
     */
    public String getError() {
        return info.resultCode;
    }

    public String getPatientName() {
        return info.patientName;
    }

    public String getPatientSex() {
        return info.patientSex;
    }

    class JYSheets implements Serializable {
        @SerializedName(value = "JYSheet")
        List<HisSheetInfo> sheetList;
    }

    class JYSheetListInfo implements Serializable {
        @SerializedName(value = "ResultCode")
        public String resultCode;

        @SerializedName(value = "ErrorMsg")
        public String errMsg;

        @SerializedName(value = "PatientId")
        public String patientId;

        @SerializedName(value = "PatName")
        public String patientName;

        @SerializedName(value = "Sex")
        public String patientSex;

        @SerializedName(value = "JYSheets")
        public JYSheets sheets;

    }

    public List<HisSheetInfo> getSheetInfoList() {
        // Returns null when data or JYSheets is missing; otherwise the loop needs sheetList to be
        // set.
        if (info == null || info.sheets == null) {
            return null;
        }

        for (HisSheetInfo sheetInfo : info.sheets.sheetList) {
            sheetInfo.phylum = HisSheetInfo.SheetPhylum.JY;
            sheetInfo.patientName = info.patientName;
            sheetInfo.patientSex = info.patientSex;
        }
        // Returns the list held by this object itself rather than a copy, so changes to it are
        // seen here too.
        return info.sheets.sheetList;
    }

    @SerializedName(value = "data")
    private JYSheetListInfo info;

}
