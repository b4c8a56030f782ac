/*
 * Carries one article as decoded by Gson, with each field filled from the JSON key named in its
 * @SerializedName, so the annotation string and not the Java name decides the mapping. It nests a
 * UserInfo and a VoteInfo. All three classes implement Serializable, so the whole object graph can
 * go into a Bundle or through Java serialization. Read access is limited to the getters at the
 * end, and toString prints every field for logging.
 */
package com.sellarel.cloud.information.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章
 */

public class ArticleInfo implements Serializable {

    /**
     * Numeric and time fields use boxed Integer and Long, so a key missing from the JSON leaves
     * them null, and callers of the getters must check before unboxing.
     */
    @SerializedName("id")
    private Integer articleId;
    @SerializedName("uid")
    private Integer userId;
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    @SerializedName("url")
    private String url;
    @SerializedName("comments")
    private Integer comments;
    @SerializedName("views")
    private Integer views;
    @SerializedName("add_time")
    private Long addTime;
    @SerializedName("has_attach")
    private Integer hasAttach;
    @SerializedName("lock")
    private Integer lock;
    @SerializedName("votes")
    private Integer votes;
    @SerializedName("title_fulltext")
    private String titleFulltext;
    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("is_recommend")
    private Integer isRecommend;
    @SerializedName("chapter_id")
    private Integer chapterId;
    @SerializedName("sort")
    private Integer sort;
    @SerializedName("serviceid")
    private Integer serviceId;
    @SerializedName("service_name")
    private String serviceName;
    /**
     * Nested objects decode recursively; an absent or null user_info or vote_info leaves the field
     * null.
     */
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("vote_info")
    private VoteInfo voteInfo;
    @SerializedName("user_follow_check")
    private Integer userFollowCheck;
    @SerializedName("is_vote")
    private Integer isVote;
    @SerializedName("is_favorite")
    private Integer isFavorite;

    @Override
    public String toString() {
        // Labels follow the JSON keys for id and uid but the Java names elsewhere, for example
        // titleFullText for title_fulltext.
        return "ArticleInfo{" +
                "id=" + articleId +
                ", uid=" + userId +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", url='" + url + '\'' +
                ", comments=" + comments +
                ", views=" + views +
                ", addTime=" + addTime +
                ", hasAttach=" + hasAttach +
                ", lock=" + lock +
                ", votes=" + votes +
                ", titleFullText='" + titleFulltext + '\'' +
                ", categoryId=" + categoryId +
                ", isRecommend=" + isRecommend +
                ", chapterId=" + chapterId +
                ", sort=" + sort +
                ", serviceId=" + serviceId +
                ", serviceName='" + serviceName + '\'' +
                ", userInfo=" + userInfo +
                ", voteInfo=" + voteInfo +
                ", userFollowCheck=" + userFollowCheck +
                ", isVote=" + isVote +
                ", isFavorite=" + isFavorite +
                '}';
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTitle() {
        return title;
    }

    public Integer getViews() {
        return views;
    }

    /**
     * Returned exactly as received; this class applies no unit or time-zone conversion.
     */
    public Long getAddTime() {
        return addTime;
    }

    public Integer getVotes() {
        return votes;
    }

    public String getUrl() {
        return url;
    }

    public Integer getIsVote() {
        return isVote;
    }

    public Integer getIsFavorite() {
        return isFavorite;
    }
}
