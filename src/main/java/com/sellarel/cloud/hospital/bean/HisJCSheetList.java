/*
 * Maps a sheet-list response whose "data" carries patient details and a nested JCSheets.JCSheet
 * array. getSheetInfoList copies the patient's name and sex onto each HisSheetInfo and tags it as
 * JC, so each entry carries them once taken out of this response.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HisJCSheetList extends BaseHisResult {
    /**
     * This getter and the two below read info directly, so data must be present.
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

    class JCSheets implements Serializable {
        @SerializedName(value = "JCSheet")
        List<HisSheetInfo> sheetList;
    }

    class JCSheetListInfo implements Serializable {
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

        @SerializedName(value = "JCSheets")
        public JCSheets sheets;

    }

    public List<HisSheetInfo> getSheetInfoList() {
        // Returns null when data or JCSheets is missing; otherwise the loop needs sheetList to be
        // set.
        if (info == null || info.sheets == null) {
            return null;
        }
        // The returned list is new, but it holds the same HisSheetInfo objects that the loop
        // changes in place.
        List<HisSheetInfo> infoList = new ArrayList<HisSheetInfo>();
        for (HisSheetInfo sheetInfo : info.sheets.sheetList) {
            sheetInfo.phylum = HisSheetInfo.SheetPhylum.JC;
            sheetInfo.patientName = info.patientName;
            sheetInfo.patientSex = info.patientSex;
        }
        infoList.addAll(info.sheets.sheetList);
        return infoList;
    }



    @SerializedName(value = "data")
    private JCSheetListInfo info;
}
