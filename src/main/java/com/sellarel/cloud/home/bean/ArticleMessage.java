package com.sellarel.cloud.home.bean;

import android.databinding.BaseObservable;

import com.google.gson.annotations.SerializedName;

/**
 * Article message parsed by Gson. content is a nested object that holds the news text and the
 * article id.
 */
public class ArticleMessage extends BaseObservable {

    @SerializedName("messageid")
    private Integer messageId;

    @SerializedName("type")
    private Integer type;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private ArticleContent content;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("serviceid")
    private Integer serviceId;

    @SerializedName("isread")
    private String readFlag;

    @SerializedName("isaccepted")
    private Integer accepted;

    @SerializedName("createtime")
    private String createTime;

    public Integer getMessageId() {
        return messageId;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public ArticleContent getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getAccepted(){
        return accepted;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public boolean isRead() {
        // Any case of "Y" counts as read, so "y" is read here but not in HomeMessage. A null flag
        // is unread.
        return "Y".equalsIgnoreCase(getReadFlag());
    }

    public class ArticleContent extends BaseObservable {
        @SerializedName("news")
        private String news;
        @SerializedName("articleid")
        private String articleId;

        public String getNews() {
            return news;
        }

        public String getArticleId() {
            return articleId;
        }
    }
}
