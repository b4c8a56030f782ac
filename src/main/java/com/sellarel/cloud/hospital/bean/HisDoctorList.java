/*
 * Maps a "data" array of doctors; the same Doctor shape also backs the single-doctor response in
 * HisDoctor.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HisDoctorList extends BaseHisResult {
    /**
     * A non-static inner class, so creating one in code needs an enclosing HisDoctorList instance.
     */
    public class Doctor implements Serializable {
        @SerializedName(value = "DoctorName")
        public String name;
        @SerializedName(value = "DoctorTitle")
        public String title;
        @SerializedName(value = "DoctorIco")
        public String icon;
        @SerializedName(value = "DoctorId")
        public String id;
        @SerializedName(value = "DeptId")
        public String deptId;
        @SerializedName(value = "DeptName")
        public String deptName;
        /**
         * A primitive int, so it stays 0 when ResNo is absent, and the JSON value must be numeric.
         */
        @SerializedName(value = "ResNo")
        public int totalResNo;
        @SerializedName(value = "GoodAt")
        public String goodAt;
        @SerializedName(value = "DoctorIntro")
        public String introduction;
        @SerializedName(value = "DoctorBigImg")
        public String portrait;
    }

    @SerializedName(value = "data")
    public List<Doctor> doctorList;

}
