package com.sellarel.cloud.measure.electrocardiogram1Channel.upload;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.util.SchedulerTransformer;

import rx.Observable;

/**
 * 上传附件API
 */
public class UploadApi {

    /**
     * 上传
     *
     * @param accessToken 授权码
     * @param filename    文件名
     * @param size        文件大小
     * @return 上传结果
     */
    public static Observable<UploadResult> uploadAttachment(String accessToken, String filename, String size) {
        // Builds the service through RetrofitManager and applies the shared scheduler transformer
        // before returning. EcgUploader.upload subscribes to the result.
        return RetrofitManager.createApi(AttachmentService.class).upload(accessToken, filename, size).compose(SchedulerTransformer.<UploadResult>schedulerTransformer());
    }
}
