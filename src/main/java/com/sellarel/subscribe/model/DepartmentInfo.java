/*
 * Gson model holding the "departmentLists" string array. getDepartmentLists returns that list
 * itself, or null when the key is absent.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepartmentInfo extends BaseObservable implements java.io.Serializable
{
    @SerializedName("departmentLists")
    private List<String> departmentLists;

    public List<String> getDepartmentLists() {
        return departmentLists;
    }
}
