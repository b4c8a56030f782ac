/*
 * Gson model pairing the "schedule" array of ScheduleItem entries with a remark string. Either
 * field is null when its key is absent.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleInfo implements java.io.Serializable {

    @SerializedName("schedule")
    private List<ScheduleItem> schedules;

    @SerializedName("remark")
    private String remark;

    public List<ScheduleItem> getSchedules() {
        return schedules;
    }

    public String getRemark() {
        return remark;
    }
}
