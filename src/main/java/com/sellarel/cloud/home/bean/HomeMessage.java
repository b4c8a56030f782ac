package com.sellarel.cloud.home.bean;

import android.databinding.BaseObservable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sellarel.subscribe.model.ArticleInfo;
import com.sellarel.subscribe.model.ArticleRef;
import com.sellarel.subscribe.model.VoiceMessage;

import java.io.Serializable;
import java.util.List;

/**
 * Home message parsed by Gson. Boxed Integer fields stay null when the JSON omits them, so callers
 * that unbox must check first.
 */
public class HomeMessage extends BaseObservable implements Serializable {

    @SerializedName("type")
    private Integer type;

    @SerializedName("subtype")
    private Integer subtype;

    @SerializedName("id")
    private Integer itemId;

    @SerializedName("isread")
    private String read;

    @SerializedName("difftime")
    private String diffTime;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("inside_title")
    private String insideTitle;

    @SerializedName("description")
    private String description;

    @SerializedName("url")
    private String url;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("serviceid")
    private Integer serviceId;

    @SerializedName("isaccepted")
    private Integer accepted;

    @SerializedName("article")
    private ArticleInfo article;

    @SerializedName("link")
    private ArticleRef link;

    @SerializedName("voice")
    private List<VoiceMessage> voices;

    @SerializedName("attachment")
    private String attachment;

    @SerializedName("tip")
    private String tip;

    public String getAttachment() {
        return attachment;
    }

    public String getTip() {
        return tip;
    }

    public List<VoiceMessage> getVoices() {
        return voices;
    }

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getReadFlag() {
        return read;
    }

    /**
     * Case-sensitive: only "Y" counts as read, while "y" or a missing flag is unread.
     * ArticleMessage.isRead ignores case.
     */
    public boolean isRead() {
        return TextUtils.equals("Y", getReadFlag());
    }

    public String getDiffTime() {
        return diffTime;
    }

    public Integer getItemId() {
        return itemId;
    }

    public Integer getSubtype() {
        return subtype;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public String getUrl() {
        return url;
    }

    public String getInsideTitle() {
        return insideTitle;
    }

    public String getDescription() {
        return description;
    }

    public Integer getAccepted() {
        return accepted;
    }

    public void setAccepted(Integer accepted) {
        this.accepted = accepted;
        // setAccepted is the only setter and the only change reported to data-binding observers.
        notifyPropertyChanged(2);
    }

    public ArticleInfo getArticle() {
        return article;
    }

    public ArticleRef getLink() {
        return link;
    }

    @Override
    public boolean equals(Object o) {
        if (o.getClass() != HomeMessage.class)
            return false;
        HomeMessage compare = (HomeMessage) o;
        if (compare.itemId == null ? itemId != null : !compare.itemId.equals(itemId))
            return false;
        if (compare.isRead() != this.isRead())
            return false;
        if (!TextUtils.equals(compare.diffTime, diffTime))
            return false;
        if (compare.getVoiceCount() != this.getVoiceCount()) {
            return false;
        }
        if (!TextUtils.equals(compare.tip, tip))
            return false;
        return true;
    }

    private int getVoiceCount() {
        // A missing voice list counts as zero, so a null list and an empty list compare equal.
        return voices == null ? 0 : voices.size();
    }
}
