/*
 * Declares Retrofit calls for finding and applying for consultation services: search banners,
 * common services, typed lists, keyword search filtered by department, menus, schedules,
 * applications, the department list and face history. Each is a form-encoded POST that returns an
 * RxJava Observable, and every call except appendService carries access_token.
 */
package com.sellarel.subscribe.api;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.DepartmentInfo;
import com.sellarel.subscribe.model.SubscribeRecord;
import com.sellarel.subscribe.model.SubscribeResponse;
import com.sellarel.subscribe.model.ServiceInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

import java.util.List;

/**
 * searchServices takes limit as an Integer, so a null limit is left out of the form.
 * getServiceMenu2 posts only a service id to the same serviceMenu2 endpoint that the four-field
 * getServiceMenu overload in ServiceApi uses.
 */
public interface ServiceListApi {
    /**
     * 获取咨询服务搜索轮播图
     */
    @FormUrlEncoded
    @POST("/api/serviceSearchBanner")
    Observable<List<ServiceInfo>> getSearchBanners(@Field("access_token") String token,
                                            @Field("location") int location);

    /**
     * 获取常用咨询服务
     */
    @FormUrlEncoded
    @POST("/api/commonService")
    Observable<List<ServiceInfo>> getCommonServices(@Field("access_token") String token);

    /**
     * 获取咨询服务列表
     */
    @FormUrlEncoded
    @POST("/api/service2List")
    Observable<List<ServiceInfo>> getServiceList(@Field("access_token") String token,
                                          @Field("type") String type);

    /**
     * 咨询服务搜索
     */
    @FormUrlEncoded
    @POST("/api/service2Search")
    Observable<List<ServiceInfo>> searchServices(@Field("access_token") String token,
                                          @Field("keyword") String keyword,
                                          @Field("department") String depart,
                                          @Field("limit") Integer limit);

    /**
     * appendService posts under /love/api instead of /api and sends a single data string with no
     * access_token field.
     */
    @FormUrlEncoded
    @POST("/love/api/serviceAppend")
    Observable<SubscribeResponse> appendService(@Field("data") String data);
    /**
     * 获取咨询服务菜单
     */
    @FormUrlEncoded
    @POST("/api/serviceMenu2")
    Observable<List<ConsultService>> getServiceMenu2(@Field("access_token") String token,
                                              @Field("serviceid") int serviceId);

    /**
     * 获取咨询服务时间表
     */
    @FormUrlEncoded
    @POST("/api/serviceSchedule")
    Observable<List<ConsultService.ConsultSchedule>> getServiceSchedule(@Field("access_token") String token,
                                                                 @Field("serviceid") Integer serviceId);

    /**
     * 提交咨询服务申请
     */
    @FormUrlEncoded
    @POST("/api/applyService")
    Observable<TaskResult> applyService(@Field("access_token") String token,
                                 @Field("data") String data);

    /**
     * 获取科室列表
     */
    @FormUrlEncoded
    @POST("/api/departmentList")
    Observable<DepartmentInfo> getDepartmentList(@Field("access_token") String token);

    /**
     * Returns SubscribeRecord items, the same type that FaceHistoryAdapter displays.
     */
    @FormUrlEncoded
    @POST("/api/faceHistory")
    Observable<List<SubscribeRecord>> getFaceHistory(@Field("access_token") String token,
                                              @Field("serviceid") int serviceId);
}
