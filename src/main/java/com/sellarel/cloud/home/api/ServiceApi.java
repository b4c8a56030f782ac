package com.sellarel.cloud.home.api;

import com.sellarel.cloud.home.bean.HomeMessageList;
import com.sellarel.cloud.home.bean.ListItem;
import com.sellarel.framework.task.TaskResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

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
    @FormUrlEncoded
    @POST("/api/serviceMessageList")
    Observable<HomeMessageList> getServiceMessages(@Field("access_token") String accessToken);

    /**
     * 上传广告条引发的操作信息
     * @param accessToken access token
     * @param id 广告ID
     */
    @FormUrlEncoded
    @POST("/api/adInfoUpload")
    Observable<TaskResult> uploadAdInfo(@Field("access_token") String accessToken, @Field("id") int id);

    /**
     * 设定某ID为已阅
     */
    @FormUrlEncoded
    @POST("/api/upIsread")
    Observable<TaskResult> updateReadStatus(@Field("access_token") String accessToken, @Field("id") Integer id);

    /**
     * 获取广告条列表
     *
     * @param access_token 授权码
     */
    @FormUrlEncoded
    @POST("/api/serviceAd")
    Observable<List<ListItem>> getServiceAds(@Field("access_token") String access_token);
}
