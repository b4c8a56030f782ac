/*
 * Comment that also names the mentioned user, read from "at_username".
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 有@xxx的留言
 */
public class MentionComment extends Comment implements Serializable{

    @SerializedName("at_username")
    private String atUsername;

    public String getAtUsername() {
        return atUsername;
    }
}
