package com.sellarel.cloud.measure.electrocardiogram1Channel.d;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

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
    @e_2
    @o(a = "/api/attachment")
    d_2<UploadResult> upload(@c_2(a = "access_token") String accessToken,
                             @c_2(a = "filename") String filename,
                             @c_2(a = "size") String size);
}
