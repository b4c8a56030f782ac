/*
 * Gson-mapped, serializable comment holding an id, the author's name and the text, all read-only
 * through getters. MentionComment and CommentWithMentions extend it.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {

    @SerializedName("commentid")
    private Integer commentId;

    @SerializedName("username")
    private String username;

    @SerializedName("content")
    private String content;

    public Integer getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }
}
