/*
 * Declares Retrofit calls about a single consultation service: its data, following and
 * unfollowing, its menu buttons, opening a message, notices with likes, details and comments,
 * service lists by type, and accepting or refusing a request. Each is a form-encoded POST that
 * carries access_token and returns an RxJava Observable. addOrDeleteService and deleteService both
 * post to service2AddDel, and the first also sends a reason field. The two getServiceMenu
 * overloads go to different endpoints: serviceMenu takes just a service id, and serviceMenu2 adds
 * a message type and a custom service id.
 */
package com.sellarel.subscribe.api;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.NoticeResponse;
import com.sellarel.subscribe.model.NoticeResponse2;
import com.sellarel.subscribe.model.SubscribeInfo;
import com.sellarel.subscribe.model.ServiceInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

import java.util.List;

/**
 * Yes-or-no choices such as delete and isaccept go out as strings whose allowed values are not set
 * here. Parameters typed Integer may be null, and Retrofit omits a null field from the form. So
 * publishComment can leave out commentid or at_commentid, and getServiceNotices can leave out
 * limit or end_time. Parameters typed int are always sent. Notice lists are paged by limit and
 * end_time rather than by an offset.
 */
public interface ServiceApi {
    /**
     * 获取咨询服务信息
     */
    @FormUrlEncoded
    @POST("/api/service2Data")
    Observable<ServiceInfo> getServiceData(@Field("access_token") String token,
                                    @Field("serviceid") int serviceId);

    /**
     * 执行关注/取关咨询服务
     */
    @FormUrlEncoded
    @POST("/api/service2AddDel")
    Observable<TaskResult> addOrDeleteService(@Field("access_token") String token,
                                       @Field("serviceid") int serviceId,
                                       @Field("delete") String isDel,
                                       @Field("reason") String reason);

    /**
     * 获取咨询服务功能按钮
     */
    @FormUrlEncoded
    @POST("/api/serviceMenu")
    Observable<List<ConsultService>> getServiceMenu(@Field("access_token") String token,
                                             @Field("serviceid") Integer serviceId);

    /**
     * 获取指定咨询详细信息
     */
    @FormUrlEncoded
    @POST("/api/messageOpen")
    Observable<SubscribeInfo> openMessage(@Field("access_token") String token,
                                   @Field("serviceid") int serviceId,
                                   @Field("type") String type,
                                   @Field("dataid") String dataId);

    /**
     * 点赞某个简讯
     */
    @FormUrlEncoded
    @POST("/api/publishNoticeLike")
    Observable<TaskResult> publishNoticeLike(@Field("access_token") String token,
                                      @Field("serviceid") Integer serviceId,
                                      @Field("noticeid") Integer noticeId);

    /**
     * 获取简讯详情
     */
    @FormUrlEncoded
    @POST("/api/serviceNoticeDetail")
    Observable<NoticeResponse2> getServiceNoticeDetail(@Field("access_token") String token,
                                                @Field("serviceid") Integer serviceId,
                                                @Field("noticeid") Integer noticeID);

    /**
     * 获取指定咨询服务简讯列表
     */
    @FormUrlEncoded
    @POST("/api/serviceNoticeList")
    Observable<NoticeResponse> getServiceNotices(@Field("access_token") String token,
                                          @Field("serviceid") Integer serviceId,
                                          @Field("limit") Integer limit,
                                          @Field("end_time") Integer endTime);

    /**
     * 发表评论
     */
    @FormUrlEncoded
    @POST("/api/publishComment")
    Observable<TaskResult> publishComment(@Field("access_token") String token,
                                   @Field("serviceid") Integer serviceId,
                                   @Field("noticeid") Integer noticeId,
                                   @Field("content") String content,
                                   @Field("commentid") Integer commentId,
                                   @Field("at_commentid") Integer atCommentId);

    /**
     * 获取某种类型咨询功能按钮
     */
    @FormUrlEncoded
    @POST("/api/serviceMenu2")
    Observable<List<ConsultService>> getServiceMenu(@Field("access_token") String token,
                                             @Field("serviceid") Integer serviceId,
                                             @Field("msgtype") String msgType,
                                             @Field("custom_serviceid") Integer customServiceId);

    /**
     * 获取咨询服务列表
     */
    @FormUrlEncoded
    @POST("/api/service2List")
    Observable<List<ServiceInfo>> getServiceListByType(@Field("access_token") String token,
                                                @Field("type") String type,
                                                @Field("serviceType") String serviceType);


    /**
     * 接受/拒绝某个服务申请
     */
    @FormUrlEncoded
    @POST("/api/serviceAccept")
    Observable<TaskResult> acceptService(@Field("access_token") String token,
                                  @Field("serviceid") int serviceId,
                                  @Field("isaccept") String isAccept);

    /**
     * 执行关注/取关咨询服务
     */
    @FormUrlEncoded
    @POST("/api/service2AddDel")
    Observable<TaskResult> deleteService(@Field("access_token") String token,
                                  @Field("serviceid") int serviceId,
                                  @Field("delete") String isDelete);
}
