package com.sellarel.cloud.measure.electrocardiogram1Channel.upload;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 附件API
 */
public interface AttachmentService {

    /**
     * 创建附件，获取上传URL<br/>
     * PUT到URL即可上传附件数据<br/>
     *
     * @param accessToken 授权码
     * @param filename    文件名
     * @param size        文件大小
     * @return 附件资源
     */
    @FormUrlEncoded
    @POST("/api/attachment")
    Observable<UploadResult> upload(@Field("access_token") String accessToken,
                             @Field("filename") String filename,
                             @Field("size") String size);
}
