/*
 * Maps a paged list of the user's registrations. The response's "data" is a page object, and that
 * page's own "data" array holds the records, alongside page numbers, item range, total and
 * neighbouring page URLs. Each record nests doctor details and a schedule block, and carries
 * patient contact fields and a status string. getMyRegisterList and isEmpty hide the two nesting
 * levels, treating a missing page or a missing array as no records.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HisMyRegisterList extends BaseHisResult {
    public class MyRegisterInfo implements Serializable {
        @SerializedName(value = "id")
        public String id;
        @SerializedName(value = "HDate")
        public String hDate;
        @SerializedName(value = "SymptomDesc")
        public String description;
        /**
         * Nested objects under DoctorData and RBASData; either stays null when its key is absent.
         */
        @SerializedName(value = "DoctorData")
        public DoctorInfo doctorInfo;
        @SerializedName(value = "RBASData")
        public RBASInfo RBASInfo;
        @SerializedName(value = "AdmitRange")
        public String time;
        @SerializedName(value = "AvailableRegNum")
        public String registerNo;
        @SerializedName(value = "IDCard")
        public String IDCard;
        @SerializedName(value = "Phone")
        public String patientPhone;
        @SerializedName(value = "PatientName")
        public String patientName;
        @SerializedName(value = "RBASId")
        public String RBASId;
        /**
         * The JSON key "style" is stored as state.
         */
        @SerializedName(value = "style")
        public String state;
        @SerializedName(value ="ApptId")
        public String apptId;
    }
    public class DoctorInfo implements Serializable {
        @SerializedName(value = "GoodAt")
        public String goodAt;
        @SerializedName(value = "DoctorBigImg")
        public String portrait;
        @SerializedName(value = "DoctorIntro")
        public String introduction;
        @SerializedName(value = "DoctorIco")
        public String icon;
    }
    public class RBASInfo implements Serializable {
        @SerializedName(value = "RBASDate")
        public String date;
        @SerializedName(value = "DoctorTitle")
        public String doctorTitle;
        @SerializedName(value="DoctorName")
        public String doctorName;
        @SerializedName(value = "DeptName")
        public String deptName;
        @SerializedName(value = "RBASSessionCode")
        public String session;
        @SerializedName(value = "AdmitAddress")
        public String deptAddress;

        /**
         * Maps the literal "0000" to an empty string; unlike Arrangement.getAddress it has no null
         * check, so deptAddress must be set.
         */
        public String getDeptAddress(){
            if(deptAddress.equals("0000")){
                return "";
            }
            return deptAddress;
        }

    }

    public class PageInfo implements Serializable{
        /**
         * current_page, from, last_page, per_page, to and total are primitive ints, so each stays
         * 0 when its key is absent or null.
         */
        @SerializedName(value = "current_page")
        public int currentPage;
        @SerializedName(value = "data")
        public List<MyRegisterInfo> myRegisterList;
        @SerializedName(value = "from")
        public int from;
        @SerializedName(value = "last_page")
        public int lastPage;
        @SerializedName(value = "next_page_url")
        public String nextUrl;
        @SerializedName(value = "path")
        public String baseUrl;
        @SerializedName(value = "per_page")
        public int pageCount;
        @SerializedName(value = "prev_page_url")
        public String prevUrl;
        @SerializedName(value = "to")
        public int to;
        @SerializedName(value = "total")
        public int total;
    }
    @SerializedName(value = "data")
    public PageInfo pageInfo;

    /**
     * Returns null, not an empty list, when the page is missing; an absent array also gives null.
     */
    public List<MyRegisterInfo> getMyRegisterList(){
        if(pageInfo == null){
            return null;
        }
        return pageInfo.myRegisterList;
    }

    /**
     * True for a missing page, a missing array or an empty array, so callers can test this before
     * using getMyRegisterList.
     */
    public boolean isEmpty() {
        if (pageInfo == null) {
            return true;
        }

        if(pageInfo.myRegisterList == null){
            return true;
        }
        return pageInfo.myRegisterList.isEmpty();
    }
}
