package com.sellarel.subscribe.share;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of /api/recordShareUrl: the page to share, with its title, description and thumbnail
 * (Base64). Code 0 means the share was recorded.
 */
public class ShareResult implements Serializable {
    @SerializedName("code")
    private int code;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("thumb")
    private String thumb;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }
}
