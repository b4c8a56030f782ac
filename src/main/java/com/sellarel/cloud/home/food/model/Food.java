package com.sellarel.cloud.home.food.model;

import java.io.Serializable;
import java.util.List;

/**
 * A food of the diet lookup: what it is, its level (3 high, 1 low, with its text) and what it
 * holds.
 */
public class Food implements Serializable {

    private String name;
    private String imageUrl;
    private int level;
    private String levelText;
    private String summary;
    private String description;
    private List<FoodSummary> details;
    private String remark;

    /**
     * One thing the food holds and how much of it.
     */
    public static class FoodSummary implements Serializable {

        private String name;
        private String amount;
        private String description;

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }

        public String getDescription() {
            return description;
        }
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelText() {
        return levelText;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public List<FoodSummary> getDetails() {
        return details;
    }

    public String getRemark() {
        return remark;
    }
}
