/*
 * Holds one message's payload as Gson maps it from JSON: plain or HTML body, summary and detail
 * text, images, an attachment, voice clips, reply type and ECG data. It is Serializable, so the
 * whole object can be passed on as one value. Most members are plain getters, and two build
 * Spanned text for display. getContentSpanned prefers the HTML body over the plain one.
 * getUnderlinedTitle shows the first non-empty of attachTitle, attachName and attachUrl inside
 * underline tags.
 */
package com.sellarel.subscribe.model;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageContent implements Keyed<MessageContent>, Serializable {

    @SerializedName("username")
    private String username;
    @SerializedName("content")
    private String content;
    /**
     * The JSON keys content1 and content2 feed summary and detail; the Java field names may
     * change, but the annotation values must match the incoming JSON.
     */
    @SerializedName("content1")
    private String summary;
    @SerializedName("content2")
    private String detail;
    @SerializedName("html_content")
    private String htmlContent;
    /**
     * Images come as one raw string and are passed on without parsing here.
     */
    @SerializedName("images")
    private String images;

    @SerializedName("createtime")
    private String createTime;
    @SerializedName("attach_name")
    private String attachName;
    @SerializedName("attach_url")
    private String attachUrl;
    @SerializedName("attach_title")
    private String attachTitle;
    @SerializedName("attach_img")
    private String attachImage;
    @SerializedName("gift_url")
    private String giftUrl;
    @SerializedName("like_url")
    private String likeUrl;
    @SerializedName("voice")
    private List<VoiceMessage> voices;
    @SerializedName("reply_type")
    private String replyType;
    @SerializedName("ecg_data")
    private EcgData ecgData;

    public EcgData getEcgData() {
        return ecgData;
    }

    public String getAttachImage() {
        return attachImage;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public String getLikeUrl() {
        return likeUrl;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getReplyType() {
        return replyType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUsername() {
        return username;
    }

    /**
     * A non-null htmlContent wins even when it is empty. Its newlines become <br/> because
     * Html.fromHtml folds plain line breaks into spaces, so "a\nb" shows as two lines. Content is
     * used only when htmlContent is null, without that newline conversion, and a null content
     * yields an empty Spanned.
     */
    public Spanned getContentSpanned() {
        if (htmlContent != null) {
            return Html.fromHtml(htmlContent.replace("\n", "<br/>"));
        } else {
            return Html.fromHtml(content == null ? "" : content);
        }
    }

    public String getImages() {
        return images;
    }

    public String getAttachName() {
        return attachName;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public List<VoiceMessage> getVoices() {
        return voices;
    }

    public Spanned getUnderlinedTitle() {
        // Fallback order: attachTitle, then attachName, then attachUrl, then an empty string.
        // Example: attachTitle "" and attachName "report.pdf" gives <u>report.pdf</u>. If both
        // names are empty the URL is underlined instead.
        String title = TextUtils.isEmpty(attachTitle) ? attachName : attachTitle;
        return Html.fromHtml("<u>" +
                (TextUtils.isEmpty(title) ? (TextUtils.isEmpty(attachUrl) ? "" : attachUrl) : title) +
                "</u>");
    }

    /**
     * Record id and text of the object found under the ecg_data key.
     */
    public class EcgData implements Serializable {

        @SerializedName("recordid")
        private int recordId;
        @SerializedName("content")
        private String content;

        public int getRecordId() {
            return recordId;
        }

        public String getContent() {
            return content;
        }
    }

}
