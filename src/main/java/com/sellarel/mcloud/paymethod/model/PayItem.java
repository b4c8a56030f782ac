/*
 * Display data for one payment option row: a name, an icon and description text. Setters return
 * this, so calls can be chained. PayWayAdapter matches on the name to find the balance and 支付宝
 * rows, and applyBalance overwrites the description of the balance row.
 */
package com.sellarel.mcloud.paymethod.model;

import android.graphics.drawable.Drawable;

/**
 * UI for payitem on different payment page
 *
 */

public class PayItem {

    private String name;
    private Drawable icon;
    private String description;


    public String getDescription() {
        return description;
    }

    public PayItem setDescription(String des) {
        this.description = des;
        return this;
    }

    public String getName() {
        return name;
    }

    public PayItem setName(String name) {
        this.name = name;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public PayItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }


}
