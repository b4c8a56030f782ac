package com.sellarel.cloud.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeMessageList implements Serializable {

    /**
     * Stays null when the response has no "list" key.
     */
    @SerializedName("list")
    private List<HomeMessage> messages;

    public List<HomeMessage> getMessages() {
        return messages;
    }
}
