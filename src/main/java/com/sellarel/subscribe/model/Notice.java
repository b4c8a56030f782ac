/*
 * Describes one notice as Gson parses it from JSON, bundling text, attachment, timestamps,
 * counters, a like flag, a linked article, voice clips, comments and a schedule. Every member is a
 * getter, and isLiked turns the raw like flag into a boolean.
 */
package com.sellarel.subscribe.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Notice implements Serializable {

    /**
     * Boxed, so a missing noticeid reads back as null from getNoticeId.
     */
    @SerializedName("noticeid")
    private Integer noticeId;
    @SerializedName("type")
    private Integer type;
    @SerializedName("content")
    private String content;
    @SerializedName("attachment")
    private String attachment;
    @SerializedName("createtime")
    private String createTime;
    @SerializedName("showtime")
    private String showTime;
    /**
     * Likes and views arrive as strings and are returned unparsed.
     */
    @SerializedName("likes")
    private String likes;
    @SerializedName("views")
    private String views;
    @SerializedName("is_like")
    private String liked;
    @SerializedName("article")
    private ArticleInfo article;
    @SerializedName("voice")
    private List<VoiceMessage> voices;
    @SerializedName("link")
    private ArticleRef link;
    @SerializedName("comments")
    private List<CommentWithMentions> comments;
    @SerializedName("schedule")
    private ScheduleInfo schedule;

    public Integer getNoticeId() {
        return noticeId;
    }

    /**
     * Unboxes the Integer field, so a notice parsed without a type key throws NullPointerException
     * here instead of returning null.
     */
    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getLikes() {
        return likes;
    }

    public String getViews() {
        return views;
    }

    /**
     * Only an exact "Y" counts as liked; "y", "N", null or a missing key all read as not liked.
     */
    public boolean isLiked() {
        return TextUtils.equals("Y", liked);
    }

    public ArticleInfo getArticle() {
        return article;
    }

    public List<VoiceMessage> getVoices() {
        return voices;
    }

    public ArticleRef getLink() {
        return link;
    }

    public List<CommentWithMentions> getComments() {
        return comments;
    }

    public ScheduleInfo getSchedule() {
        return schedule;
    }
}
