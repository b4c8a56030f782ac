/*
 * One lab or imaging sheet entry. Gson fills state, request number, check time and item class, and
 * the list responses set phylum and the patient fields after parsing. The two comparators sort
 * entries by class name or by check time.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class HisSheetInfo implements Serializable {
    @SerializedName(value = "State")
    public String state;
    @SerializedName(value = "ReqNo")
    public String sheetId;

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @SerializedName(value = "CheckTime")
    public String checkTime;

    /**
     * Takes the text before the first space of the trimmed time, so " X Y " gives "X"; the time
     * must contain a space.
     */
    public String getCheckDate() {
        String checkTimeTrim = checkTime.trim();
        int endIndex = checkTimeTrim.indexOf(" ");
        return checkTimeTrim.substring(0, endIndex);
    }

    public String getCheckTime() {
        return checkTime.trim();
    }

    public String getType() {
        return sheetClass.trim();
    }

    public String getSheetId() {
        return sheetId.trim();
    }

    @SerializedName(value = "ItemClass")
    public String sheetClass;

    public SheetPhylum phylum;

    public String patientName;

    public String patientSex;

    public static Comparator<HisSheetInfo> nameComparator = new Comparator<HisSheetInfo>() {
        @Override
        public int compare(HisSheetInfo lhs, HisSheetInfo rhs) {
            // Ascending by raw sheetClass, untrimmed unlike getType; both values must be non-null.
            return lhs.sheetClass.compareTo(rhs.sheetClass);
        }
    };

    public static Comparator<HisSheetInfo> timeComparator = new Comparator<HisSheetInfo>() {
        @Override
        public int compare(HisSheetInfo lhs, HisSheetInfo rhs) {
            // Negating the comparison gives descending string order of the untrimmed checkTime, so
            // "B" sorts before "A".
            return -1 * lhs.checkTime.compareTo(rhs.checkTime);
        }
    };

    public enum SheetPhylum {
        JY,
        JC
    }
}
