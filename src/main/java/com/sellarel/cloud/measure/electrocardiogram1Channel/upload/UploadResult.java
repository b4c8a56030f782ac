/*
 * Holds the attachment URL returned by the create call and derives block upload URLs from it.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.upload;

import com.google.gson.annotations.SerializedName;

/**
 * AttachmentService返回结果
 */
public class UploadResult {
    @SerializedName("url")
    private String url;

    /**
     * Replaces the last path segment with an offset and a length, both in units of 500; start 3
     * and count 2 give .../1500,1000.
     */
    public String getRangeUrl(int start, int count) {
        return url.substring(0, url.lastIndexOf('/')) + "/" + start * 500 + "," + count * 500;
    }

    public String getSegmentUrl(int start){
        return url.substring(0, url.lastIndexOf('/')) + "/" + start * 500 + ",500";
    }
}
