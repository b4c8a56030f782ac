/*
 * Response whose "data" is a single doctor object, reusing the HisDoctorList.Doctor shape.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

public class HisDoctor extends BaseHisResult {
    @SerializedName(value = "data")
    public HisDoctorList.Doctor doctor;
}
