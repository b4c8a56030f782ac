/*
 * Response whose "data" is a single registration record, in the MyRegisterInfo shape used by the
 * paged list.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

public class HisMyRegisterDetail extends BaseHisResult {
    @SerializedName(value = "data")
    public HisMyRegisterList.MyRegisterInfo registerInfo;
}
