package com.sellarel.cloud.home.food.model;

import java.io.Serializable;

/**
 * A group of foods of the diet lookup.
 */
public class FoodCategory implements Serializable {

    private int id;
    private String name;
    private String iconUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
