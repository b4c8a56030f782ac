/*
 * Observable, Gson-mapped service package price with a name, image URL and unit, plus charge and
 * basic amounts as floats. Fields are only read through getters. With no setters, values come from
 * deserialization.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务套餐
 */
public class ServicePrice extends BaseObservable implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("charge")
    private float charge;

    @SerializedName("basic")
    private float basic;

    @SerializedName("unit")
    private String unit;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getCharge() {
        return charge;
    }

    public float getBasic() {
        return basic;
    }

    public String getUnit() {
        return unit;
    }
}
