/*
 * Callback reporting the first block's timeStamp, how many blocks went in one request, and whether
 * the upload succeeded.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.upload;

/**
 * @Description: 数据块上传监听器
 */
public interface BlockUploadListener {
    void onBlockUploaded(int timeStamp, int blocks, boolean isUploadSuccess);
}
