package com.sellarel.cloud.karte.api;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.framework.task.TaskResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

/**
 * 病历接口
 * 
 */
public interface KarteApi {

    /**
     * Path and field names must match the server. type is the record kind code shared with the
     * screens: 1 operation, 2 discharge, 3 other, 4 outpatient.
     */
    @FormUrlEncoded
    @POST("/api/consultModules")
    Observable<List<KarteModule>> fetchModules(@Field("type") int type, @Field("full") String full);

    @FormUrlEncoded
    @POST("/api/consultList")
    Observable<List<Karte>> fetchKartes(@Field("access_token") String accessToken, @Field("type") int type);

    @FormUrlEncoded
    @POST("/api/consultAdd")
    Observable<TaskResult> addKarte(@Field("access_token") String accessToken, @Field("date") String date, @Field("type") int type, @Field("content") String content, @Field("attachment") String attachment);
}
