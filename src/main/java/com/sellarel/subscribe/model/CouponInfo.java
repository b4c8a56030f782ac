package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one entry of /api/serviceCoupon: a coupon, or (type below 0) the header of a group
 * of coupons.
 */
public class CouponInfo implements Serializable {
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("expire_date")
    private String expireDate;
    @SerializedName("group_title")
    private String groupTitle;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getGroupTitle() {
        return groupTitle;
    }
}
