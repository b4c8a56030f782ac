/*
 * Gson model of one team doctor. Gson fills the fields through the SerializedName keys, and they
 * are then only read through the getters. It extends BaseObservable so data-binding layouts can
 * bind to it, and Serializable so it can travel in a Bundle.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One doctor of a service team: name, title, picture and introduction.
 */
public class CollapsingItem extends BaseObservable implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("introduction")
    private String introduction;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntroduction() {
        return introduction;
    }
}
