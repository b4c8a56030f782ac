package com.sellarel.cloud.home.api;

import com.sellarel.cloud.home.bean.HomeMessageList;
import com.sellarel.cloud.home.bean.ListItem;
import com.sellarel.framework.task.TaskResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

/**
 * 服务相关消息API
 */
public interface ServiceApi {

    /**
     * 拉取服务消息列表
     * @param accessToken access token
     * @return 消息列表
     */
    @e_2
    @o(a = "/api/serviceMessageList")
    d_2<HomeMessageList> getServiceMessages(@c_2(a = "access_token") String accessToken);

    /**
     * 上传广告条引发的操作信息
     * @param accessToken access token
     * @param id 广告ID
     */
    @e_2
    @o(a = "/api/adInfoUpload")
    d_2<TaskResult> uploadAdInfo(@c_2(a = "access_token") String accessToken, @c_2(a = "id") int id);

    /**
     * 设定某ID为已阅
     */
    @e_2
    @o(a = "/api/upIsread")
    d_2<TaskResult> updateReadStatus(@c_2(a = "access_token") String accessToken, @c_2(a = "id") Integer id);

    /**
     * 获取广告条列表
     *
     * @param access_token 授权码
     */
    @e_2
    @o(a = "/api/serviceAd")
    d_2<List<ListItem>> getServiceAds(@c_2(a = "access_token") String access_token);
}
