package com.sellarel.medication.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to saving, stopping or deleting a medication (/api/medicineHandle): code 0 is done;
 * id is the medication's id.
 */
public class MedicationHandleResult {

    @SerializedName("code")
    private int code;

    @SerializedName("id")
    private int id;

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
