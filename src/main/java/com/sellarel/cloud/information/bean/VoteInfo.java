/*
 * Describes a single vote as returned by the server; it is nested in ArticleInfo and CommentInfo
 * and is serialized along with them.
 */
package com.sellarel.cloud.information.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评价信息
 */

public class VoteInfo implements Serializable {
    @SerializedName("id")
    private Integer voteId;
    @SerializedName("uid")
    private Integer userId;
    @SerializedName("type")
    private String type;
    @SerializedName("item_id")
    private Integer itemId;
    /**
     * Boxed, so null when the rating key is absent; callers must check before unboxing.
     */
    @SerializedName("rating")
    private Integer rating;
    @SerializedName("time")
    private Long time;
    @SerializedName("reputation_factor")
    private Integer reputationFactor;
    @SerializedName("item_uid")
    private Integer itemUserId;

    public Integer getRating() {
        return rating;
    }

    /**
     * The only setter, so a held instance can change its rating in place while the other fields
     * keep their decoded values.
     */
    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /**
     * Prints every field for logging.
     */
    @Override
    public String toString() {
        return "VoteInfo{" +
                "id=" + voteId +
                ", uid=" + userId +
                ", type='" + type + '\'' +
                ", itemId=" + itemId +
                ", rating=" + rating +
                ", time=" + time +
                ", reputationFactor=" + reputationFactor +
                ", itemUid=" + itemUserId +
                '}';
    }
}
