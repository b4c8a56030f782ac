/*
 * Declares Retrofit calls for consultation messages: checking whether the user's ask is a first
 * ask to this service, posting a message, paging through a service's messages and fetching one
 * message. Each is a form-encoded POST that carries access_token and returns an RxJava Observable,
 * and Retrofit sends the request when that Observable is subscribed.
 */
package com.sellarel.subscribe.api;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.model.ExistCheckResult;
import com.sellarel.subscribe.model.Message2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

import java.util.List;

/**
 * getServiceMessages takes boxed Integer fields, so any of them can be null, and Retrofit leaves a
 * null field out of the form. The int ids of the other calls are always sent. postServiceMessage
 * sends dataid, the attachment id and voice as plain strings.
 */
public interface MessageApi {
    /**
     * 获取当前咨询用户是不是此医生的初次咨询
     */
    @FormUrlEncoded
    @POST("/api/hasFirstAsk")
    Observable<ExistCheckResult> getFirstAskStatus(@Field("access_token") String token,
                                            @Field("serviceid") int serviceId);

    /**
     * 发送咨询服务消息
     */
    @FormUrlEncoded
    @POST("/api/service2MessagePost")
    Observable<TaskResult> postServiceMessage(@Field("access_token") String token,
                                       @Field("serviceid") int serviceId,
                                       @Field("messageid") int messageId,
                                       @Field("dataid") String dataId,
                                       @Field("description") String description,
                                       @Field("attachment") String remoteId,
                                       @Field("voice") String voice);

    /**
     * 获取咨询服务消息列表
     */
    @FormUrlEncoded
    @POST("/api/service2Message")
    Observable<List<Message2>> getServiceMessages(@Field("access_token") String token,
                                           @Field("serviceid") Integer serviceId,
                                           @Field("msgtype") Integer msgType,
                                           @Field("limit") Integer limit,
                                           @Field("end_time") Integer endTime,
                                           @Field("offset") Integer offset);

    /**
     * 获取某个咨询消息信息
     */
    @FormUrlEncoded
    @POST("/api/service2MessageData")
    Observable<Message2> getServiceMessageData(@Field("access_token") String token,
                                        @Field("messageid") int messageId);
}
