/*
 * Holds one comment on an article, decoded by Gson from the keys in @SerializedName, with the
 * author and the mentioned user as UserInfo and the vote as VoteInfo. CommentDialogFragment stores
 * an instance in a Bundle through putSerializable and later reads its id, uid and author name. The
 * class and its nested types must therefore stay Serializable.
 */
package com.sellarel.cloud.information.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评论
 */

public class CommentInfo implements Serializable {
    @SerializedName("id")
    private Integer commentId;
    @SerializedName("uid")
    private Integer userId;
    @SerializedName("article_id")
    private Integer articleId;
    @SerializedName("message")
    private String message;
    @SerializedName("add_time")
    private Long addTime;
    /**
     * The at_ fields stay null when the JSON omits them; only atUserInfo and atMessage have
     * getters.
     */
    @SerializedName("at_uid")
    private Integer atUid;
    @SerializedName("votes")
    private Integer votes;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("at_user_info")
    private UserInfo atUserInfo;
    @SerializedName("vote_info")
    private VoteInfo voteInfo;
    @SerializedName("at_id")
    private Integer atId;
    @SerializedName("at_message")
    private String atMessage;


    /**
     * May be null; submitComment in CommentDialogFragment then does not treat the dialog as a
     * reply.
     */
    public Integer getCommentId() {
        return commentId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public Long getAddTime() {
        return addTime;
    }

    public Integer getVotes() {
        return votes;
    }

    /**
     * votes and voteInfo are the only fields with setters, so an instance can show a changed vote
     * without being decoded again.
     */
    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo getAtUserInfo() {
        return atUserInfo;
    }

    public VoteInfo getVoteInfo() {
        return voteInfo;
    }

    public void setVoteInfo(VoteInfo voteInfo) {
        this.voteInfo = voteInfo;
    }

    public String getAtMessage() {
        return atMessage;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + commentId +
                ", uid=" + userId +
                ", articleId=" + articleId +
                ", message='" + message + '\'' +
                ", addTime=" + addTime +
                ", atUid=" + atUid +
                ", votes=" + votes +
                ", userInfo=" + userInfo +
                ", atUserInfo=" + atUserInfo +
                ", voteInfo=" + voteInfo +
                ", atId=" + atId +
                ", atMessage='" + atMessage + '\'' +
                '}';
    }
}
