/*
 * Maps the patient list from "data", and can build a new Patient locally from a name, phone and ID
 * card.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HisPatientList extends BaseHisResult {
    public class Patient implements Serializable{
        @SerializedName(value = "Name")
        public String name;
        @SerializedName(value = "IDCard")
        public String IDCard;
        @SerializedName(value = "CardNO")
        public String hospitalCardNo;
        @SerializedName(value = "Phone")
        public String phone;
        /**
         * The JSON key "type" is read as an int into isDefault; an absent key leaves 0.
         */
        @SerializedName(value = "type")
        public int isDefault;
        @SerializedName(value = "id")
        public String id;
    }

    @SerializedName(value = "data")
    public List<Patient> patientList;

    public boolean isEmpty(){
        return patientList == null || patientList.size() == 0;
    }

    /**
     * Patient is an inner class, so it is created through this instance. The result is not added
     * to patientList, and hospitalCardNo, id and isDefault keep their defaults.
     */
    public Patient init(String name, String phone, String IDCard) {
        Patient patient = new Patient();
        patient.name = name;
        patient.phone = phone;
        patient.IDCard = IDCard;
        return patient;
    }
}
