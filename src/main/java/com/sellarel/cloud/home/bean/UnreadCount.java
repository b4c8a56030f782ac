package com.sellarel.cloud.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnreadCount implements Serializable {

    /**
     * Defaults to 0 when "q_unread" is absent from the response.
     */
    @SerializedName("q_unread")
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
