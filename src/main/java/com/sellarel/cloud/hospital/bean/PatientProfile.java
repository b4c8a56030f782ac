package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Profile fields sit at the top level beside code and msg, not under "data".
 */
public class PatientProfile extends BaseHisResult {
    @SerializedName(value = "username")
    public String name;

    @SerializedName(value = "nickname")
    public String nickName;

    @SerializedName(value = "gender")
    public String gender;

    @SerializedName(value = "birthday")
    public String birthday;

    @SerializedName(value = "baby_birthday")
    public String babyBirthday;
}
