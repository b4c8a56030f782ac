package com.sellarel.cloud.home.api;

import com.sellarel.cloud.home.bean.ArticleMessage;
import com.sellarel.framework.task.TaskResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

/**
 * 消息中心相关的API
 */
public interface    MessageApi {

    /**
     * 获取消息中心的消息，需要验证access token
     *
     * @param limit 消息限制数量
     * @return 消息列表
     */
    @FormUrlEncoded
    @POST("/api/centerMessage")
    Observable<List<ArticleMessage>> getCenterMessages(@Field("access_token") String accessToken, @Field("limit") int limit,
                                                @Field("offset") int offset);

    /**
     * 处理邀请
     *
     * @return 处理结果
     */
    @FormUrlEncoded
    @POST("/api/handleInvite")
    Observable<TaskResult> handleInvite(@Field("access_token") String accessToken,
                                 @Field("messageid") Integer messageId, @Field("isaccepted") String isAccept);

}
