/*
 * Observable, serializable item with a title and subtitle, read through getters and typed as Keyed
 * over itself.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;

import java.io.Serializable;

public class TitledItem extends BaseObservable implements Keyed<TitledItem>, Serializable {

    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
