/*
 * Holds the schedule entries from the response's "data" array and lets the caller pick one. Entry
 * helpers turn the remaining count and the address into display values. The list getters take
 * doctor and department details from the first entry, treating all entries as sharing them.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class HisArrangementList extends BaseHisResult {

    public class Arrangement implements Serializable {
        /**
         * Parses left as an integer; null, empty or non-numeric text makes valueOf throw, so
         * remain stays 0. "3" gives true, while "0" or "x" gives false.
         */
        public boolean available() {
            int remain = 0;
            try {
                remain = Integer.valueOf(left);
            } catch (Exception e) {
                // a non-numeric remainder counts as none left
            }

            return remain > 0;
        }

        /**
         * Null, empty and the literal "0000" all map to an empty string; any other value is
         * returned as is.
         */
        public String getAddress() {
            if(StringUtil.isEmpty(deptAddress)){
                return "";
            }
            if(deptAddress.equals("0000")){
                return "";
            }

            return deptAddress;
        }

        @SerializedName(value = "RBASDate")
        public String date;

        @SerializedName(value = "RBASId")
        public String RBASId;

        @SerializedName(value = "Remain")
        public String left;

        @SerializedName(value = "ResNo")
        public String total;

        @SerializedName(value = "DeptName")
        public String deptName;

        @SerializedName(value = "AdmitAddress")
        public String deptAddress;

        @SerializedName(value = "DoctorId")
        public String doctorId;

        @SerializedName(value = "DoctorName")
        public String doctorName;

        @SerializedName(value = "DoctorTitle")
        public String doctorTitle;

        @SerializedName(value = "RBASSessionCode")
        public String session;

        /**
         * Not read from JSON; only chooseArrangement sets it.
         */
        public boolean checked;
    }

    public static final String TAG = "HisArrangementList";

    @SerializedName(value = "data")
    public List<Arrangement> arrangementList;

    public boolean isEmpty() {
        return arrangementList == null || arrangementList.isEmpty();
    }

    /**
     * This getter and the three below return null for a missing or empty list; getDeptAddress
     * returns the raw value, without the mapping that getAddress applies.
     */
    public String getDoctorName() {
        if (isEmpty()) {
            return null;
        }
        return arrangementList.get(0).doctorName;
    }

    public String getDoctorTitle() {
        if (isEmpty()) {
            return null;
        }
        return arrangementList.get(0).doctorTitle;
    }

    public String getDeptName() {
        if (isEmpty()) {
            return null;
        }
        return arrangementList.get(0).deptName;
    }

    public String getDeptAddress() {
        if (isEmpty()) {
            return null;
        }
        return arrangementList.get(0).deptAddress;
    }

    /**
     * Clears every other flag in the same pass, so one call leaves only the matching ids checked,
     * and a null RBASId matches null. Needs a non-null list and argument.
     */
    public void chooseArrangement(Arrangement arrangement) {
        for (Arrangement arr : arrangementList) {
            arr.checked = arr.RBASId == null ? arrangement.RBASId == null : arr.RBASId.equals(arrangement.RBASId);
        }
    }

}
