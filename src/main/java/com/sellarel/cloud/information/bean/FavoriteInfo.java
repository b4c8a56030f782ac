/*
 * One entry of the list that listFavorites decodes straight into List<FavoriteInfo>, with fields
 * filled by Gson from the keys in @SerializedName. Being Serializable, it can be put in a Bundle,
 * and toString prints every field under the label Information.
 */
package com.sellarel.cloud.information.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 收藏
 */

public class FavoriteInfo implements Serializable {
    /**
     * Exposed as getInformationId, although the JSON key is id.
     */
    @SerializedName("id")
    private Integer informationId;
    @SerializedName("title")
    private String title;
    @SerializedName("cover")
    private String cover;
    @SerializedName("comment")
    private Integer commentCount;
    @SerializedName("view")
    private Integer viewCount;
    @SerializedName("service_name")
    private String serviceName;
    @SerializedName("serviceid")
    private Integer serviceId;
    /**
     * Boxed Long, so it is null when favorite_time is missing; it is returned as received, with no
     * conversion.
     */
    @SerializedName("favorite_time")
    private Long favoriteTime;

    public Integer getInformationId() {
        return informationId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public Long getFavoriteTime() {
        return favoriteTime;
    }

    @Override
    public String toString() {
        return "Information{" +
                "id=" + informationId +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", comment=" + commentCount +
                ", view=" + viewCount +
                ", serviceName='" + serviceName + '\'' +
                ", serviceId=" + serviceId +
                ", favoriteTime=" + favoriteTime +
                '}';
    }
}
