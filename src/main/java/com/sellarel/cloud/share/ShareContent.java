/*
 * Holds the fields of one share (text, URLs, image bytes, platform and channels) as plain getters
 * and setters, plus a helper that fills the URL from a JSON reply.
 */
package com.sellarel.cloud.share;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContent {
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    /**
     * Stores the list itself, not a copy; setImage does the same with its array, so later changes
     * by the caller show here.
     */
    public void setChannels(List<Integer> channels) {
        this.channels = channels;
    }

    private List<Integer> channels;//分享渠道
    private String title;//大标题
    private String description;//文本描述
    /**
     * Is 0 until setPlatform is called, since Java zeroes int fields.
     */
    private int platform;//分享类型
    private String secondaryTitle;//二级标题
    private String secondaryContent;//二级内容
    private String url;
    private String iconUrl;
    private byte[] image;
    private String extraText;
    /**
     * Kept apart from url; setUrlFromJson writes only url and never touches it.
     */
    private String pageUrl;

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraText() {
        return extraText;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    public void setSecondaryTitle(String secondaryTitle) {
        this.secondaryTitle = secondaryTitle;
    }

    public String getSecondaryContent() {
        return secondaryContent;
    }

    public void setSecondaryContent(String secondaryContent) {
        this.secondaryContent = secondaryContent;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    // 所有关于URL的填充；URL缺失或解析失败时使用默认地址
    public static void setUrlFromJson(ShareContent data, JSONObject json) {
        // Three cases fall back to the default address: a null json, a missing or JSON-null "url"
        // key (e.g. {"url":null}), and a getString failure. data must not be null, as every path
        // writes to it.
        if (json == null) {
            data.setUrl("http://www.portal.example/");
            return;
        }
        if (json.has("url") && !json.isNull("url")) {
            try {
                data.setUrl(json.getString("url"));
            } catch (JSONException e) {
                data.setUrl("http://www.portal.example/");
                e.printStackTrace();
            }
        } else {
            data.setUrl("http://www.portal.example/");
        }
    }
}
