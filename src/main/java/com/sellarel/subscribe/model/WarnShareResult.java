/*
 * Gson-mapped result of a warn-share call: an error code and message, plus a shared data id, URL,
 * image and image source. equals and hashCode cover all six fields, but getters exist for only
 * four. COMPANION.toBundle copies the account and the share id, URL and image into a Bundle.
 */
package com.sellarel.subscribe.model;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.data.bean.Account;

/**
 * // errcode: 错误码
 * // errmsg: 错误信息
 * // dataid: 分享的id
 * // url： 分享的url
 * // image： 分享图片
 */
public final class WarnShareResult {


    public final int getErrorCode() {
        return this.errorCode;
    }


    public final String getDataId() {
        return this.dataId;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getImage() {
        return this.image;
    }


    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WarnShareResult) {
                WarnShareResult other = (WarnShareResult) o;
                if (errorCode == other.errorCode && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.errorMsg, (Object) other.errorMsg)
                        && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.dataId, (Object) other.dataId)
                        && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.url, (Object) other.url)
                        && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.image, (Object) other.image)
                        && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.imageResource, (Object) other.imageResource)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the fields in order with a multiplier of 31, starting from errorCode * 31. Null
     * strings count as 0.
     */
    @Override
    public int hashCode() {
        int codeHash = this.errorCode * 31;
        String field = this.errorMsg;
        int hash = (codeHash + (field != null ? field.hashCode() : 0)) * 31;
        field = this.dataId;
        hash = (hash + (field != null ? field.hashCode() : 0)) * 31;
        field = this.url;
        hash = (hash + (field != null ? field.hashCode() : 0)) * 31;
        field = this.image;
        hash = (hash + (field != null ? field.hashCode() : 0)) * 31;
        String resource = this.imageResource;
        return hash + (resource != null ? resource.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "WarnShareResult(errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", dataId=" + dataId + ", url=" + url + ", image=" + image + ", imageResource=" + imageResource + ")";
    }

    @SerializedName("errcode")
    private int errorCode;
    /**
     * Only compared, hashed and printed, since no getter exposes it.
     */
    @SerializedName("errmsg")
    private String errorMsg;
    @SerializedName("dataid")
    private String dataId;
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String image;
    /**
     * Only compared, hashed and printed, since no getter exposes it.
     */
    @SerializedName("image_souce")
    private String imageResource;

    public static final class WarnShareResultCompanion {
        /**
         * Both arguments are checked, and a null one throws. The account is cast to Parcelable and
         * stored under "Account:current_account". The image goes under "img_url", while dataid and
         * url keep their own names. The error code and message are not copied.
         */
        public final Bundle toBundle(Account account, WarnShareResult result) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");
            Bundle bundle = new Bundle();
            bundle.putParcelable("Account:current_account", (Parcelable) account);
            bundle.putString("dataid", result.getDataId());
            bundle.putString("url", result.getUrl());
            bundle.putString("img_url", result.getImage());
            return bundle;
        }

        private WarnShareResultCompanion() {
        }
    }

    public static final WarnShareResultCompanion COMPANION = new WarnShareResultCompanion();
}
