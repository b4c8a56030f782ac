package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One cell of a doctor's weekly schedule: the day (Calendar numbering, 1 = Sunday), the period of
 * the day (1 morning, 2 afternoon, 3 evening) and the value shown for it.
 */
public class ScheduleItem implements Serializable {
    @SerializedName("week")
    private int dayOfWeek;
    @SerializedName("period")
    private int period;
    @SerializedName("value")
    private int value;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getPeriod() {
        return period;
    }

    public int getValue() {
        return value;
    }
}
