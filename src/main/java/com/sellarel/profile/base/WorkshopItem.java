package com.sellarel.profile.base;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor's workshop, and whether the account follows it ("Y").
 */
public class WorkshopItem {

    @SerializedName("serviceid")
    public String id;

    @SerializedName("title")
    public String name;

    @SerializedName("subscribed")
    public String followFlag;

    public boolean isFollowed() {
        return "Y".equals(followFlag);
    }
}
