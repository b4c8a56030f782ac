/*
 * Declares the Retrofit endpoints for the chat feature. One form-encoded POST returns a page of
 * server messages. Two others post to the same chat endpoint, one with a text body and one with
 * image attachment info. Each call returns an RxJava Observable, which ChatRequests builds and
 * composes.
 */
package com.sellarel.mchat.controller;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mchat.data.ServerMessage;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.List;

public interface ChatApi {

    /**
     * Sends the token, service id, end_id, limit and offset as form fields and parses the response
     * into a list of ServerMessage.
     */
    @FormUrlEncoded
    @POST("api/chatList")
    rx.Observable<List<ServerMessage>> getChatList(
            @retrofit2.http.Field("access_token") String token,
            @retrofit2.http.Field("serviceid") Integer serviceid,
            @retrofit2.http.Field("end_id") Integer endid,
            @retrofit2.http.Field("limit") Integer limit,
            @retrofit2.http.Field("offset") Integer offset
    );

    /**
     * @param data 文字消息内容
     */
    @FormUrlEncoded
    @POST("api/chatPost")
    rx.Observable<TaskResult> postChatMessage(
            @retrofit2.http.Field("access_token") String token,
            @retrofit2.http.Field("serviceid") Integer serviceid,
            @retrofit2.http.Field("type") Integer type,
            @retrofit2.http.Field("data") String data
    );

    /**
     * @param attachment 图片的附属信息
     */
    @FormUrlEncoded
    @POST("api/chatPost")
    rx.Observable<TaskResult> postChatAttachment(
            @retrofit2.http.Field("access_token") String token,
            @retrofit2.http.Field("serviceid") Integer serviceid,
            @retrofit2.http.Field("type") Integer type,
            @retrofit2.http.Field("attachment") String attachment
    );

}
