/*
 * Comment that also carries its mention replies under "at_comments". The list is null when Gson
 * finds no such key.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 留言
 */
public class CommentWithMentions extends Comment implements Serializable {

    @SerializedName("at_comments")
    private List<MentionComment> atComments;

    public List<MentionComment> getAtComments() {
        return atComments;
    }
}
