/*
 * Minimal author profile nested inside ArticleInfo and CommentInfo and decoded by Gson; it must
 * stay Serializable because those classes are serialized with it.
 */
package com.sellarel.cloud.information.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户简单信息
 */

public class UserInfo implements Serializable {

    @SerializedName("uid")
    private Integer userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("signature")
    private String signature;
    @SerializedName("avatar_file")
    private String avatarFile;

    /**
     * CommentDialogFragment uses this name for the reply hint and falls back to other text when it
     * is null or empty.
     */
    public String getUserName() {
        return userName;
    }

    public String getAvatarFile() {
        return avatarFile;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid=" + userId +
                ", userName='" + userName + '\'' +
                ", signature='" + signature + '\'' +
                ", avatarFile='" + avatarFile + '\'' +
                '}';
    }
}
