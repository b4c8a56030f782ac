/*
 * Retrofit interface that posts the access token and a type, form-encoded, to /api/newCount and
 * emits the reply as an UnreadCount Observable.
 */
package com.sellarel.cloud.home.api;

import com.sellarel.cloud.home.bean.UnreadCount;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 获取新消息数量
 */
public interface NewCountApi {

    @FormUrlEncoded
    @POST("/api/newCount")
    Observable<UnreadCount> getNewCount(@Field("access_token") String access_token,
                                 @Field("type") String type);
}
