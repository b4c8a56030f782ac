package com.sellarel.subscribe.api;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.NoticeResponse;
import com.sellarel.subscribe.model.NoticeResponse2;
import com.sellarel.subscribe.model.SubscribeInfo;
import com.sellarel.subscribe.model.ServiceInfo;

import h.b.c_2;
import h.b.e_2;
import h.b.o;
import i.d_2;

import java.util.List;

/**
 * Calls on a single consultation service. Several methods share a path. addOrDeleteService and
 * deleteService both post to /api/service2AddDel, and deleteService sends no reason. The two
 * getServiceMenu overloads hit different paths: /api/serviceMenu with only serviceid, and
 * /api/serviceMenu2 with msgtype and custom_serviceid added. getServiceListByType posts to the
 * same /api/service2List as ServiceListApi.getServiceList and adds serviceType. Flags such as
 * delete and isaccept are strings rather than booleans, so the caller must supply the exact text.
 * Parameters declared as Integer are boxed and may be null; those declared as int cannot be. In
 * publishComment, commentid and at_commentid are both boxed and may be null.
 */
public interface ServiceApi {
    /**
     * 获取咨询服务信息
     */
    @e_2
    @o(a = "/api/service2Data")
    d_2<ServiceInfo> getServiceData(@c_2(a = "access_token") String token,
                                    @c_2(a = "serviceid") int serviceId);

    /**
     * 执行关注/取关咨询服务
     */
    @e_2
    @o(a = "/api/service2AddDel")
    d_2<TaskResult> addOrDeleteService(@c_2(a = "access_token") String token,
                                       @c_2(a = "serviceid") int serviceId,
                                       @c_2(a = "delete") String isDel,
                                       @c_2(a = "reason") String reason);

    /**
     * 获取咨询服务功能按钮
     */
    @e_2
    @o(a = "/api/serviceMenu")
    d_2<List<ConsultService>> getServiceMenu(@c_2(a = "access_token") String token,
                                             @c_2(a = "serviceid") Integer serviceId);

    /**
     * 获取指定咨询详细信息
     */
    @e_2
    @o(a = "/api/messageOpen")
    d_2<SubscribeInfo> openMessage(@c_2(a = "access_token") String token,
                                   @c_2(a = "serviceid") int serviceId,
                                   @c_2(a = "type") String type,
                                   @c_2(a = "dataid") String dataId);

    /**
     * 点赞某个简讯
     */
    @e_2
    @o(a = "/api/publishNoticeLike")
    d_2<TaskResult> publishNoticeLike(@c_2(a = "access_token") String token,
                                      @c_2(a = "serviceid") Integer serviceId,
                                      @c_2(a = "noticeid") Integer noticeId);

    /**
     * 获取简讯详情
     */
    @e_2
    @o(a = "/api/serviceNoticeDetail")
    d_2<NoticeResponse2> getServiceNoticeDetail(@c_2(a = "access_token") String token,
                                                @c_2(a = "serviceid") Integer serviceId,
                                                @c_2(a = "noticeid") Integer noticeID);

    /**
     * 获取指定咨询服务简讯列表
     */
    @e_2
    @o(a = "/api/serviceNoticeList")
    d_2<NoticeResponse> getServiceNotices(@c_2(a = "access_token") String token,
                                          @c_2(a = "serviceid") Integer serviceId,
                                          @c_2(a = "limit") Integer limit,
                                          @c_2(a = "end_time") Integer endTime);

    /**
     * 发表评论
     */
    @e_2
    @o(a = "/api/publishComment")
    d_2<TaskResult> publishComment(@c_2(a = "access_token") String token,
                                   @c_2(a = "serviceid") Integer serviceId,
                                   @c_2(a = "noticeid") Integer noticeId,
                                   @c_2(a = "content") String content,
                                   @c_2(a = "commentid") Integer commentId,
                                   @c_2(a = "at_commentid") Integer atCommentId);

    /**
     * 获取某种类型咨询功能按钮
     */
    @e_2
    @o(a = "/api/serviceMenu2")
    d_2<List<ConsultService>> getServiceMenu(@c_2(a = "access_token") String token,
                                             @c_2(a = "serviceid") Integer serviceId,
                                             @c_2(a = "msgtype") String msgType,
                                             @c_2(a = "custom_serviceid") Integer customServiceId);

    /**
     * 获取咨询服务列表
     */
    @e_2
    @o(a = "/api/service2List")
    d_2<List<ServiceInfo>> getServiceListByType(@c_2(a = "access_token") String token,
                                                @c_2(a = "type") String type,
                                                @c_2(a = "serviceType") String serviceType);


    /**
     * 接受/拒绝某个服务申请
     */
    @e_2
    @o(a = "/api/serviceAccept")
    d_2<TaskResult> acceptService(@c_2(a = "access_token") String token,
                                  @c_2(a = "serviceid") int serviceId,
                                  @c_2(a = "isaccept") String isAccept);

    /**
     * 执行关注/取关咨询服务
     */
    @e_2
    @o(a = "/api/service2AddDel")
    d_2<TaskResult> deleteService(@c_2(a = "access_token") String token,
                                  @c_2(a = "serviceid") int serviceId,
                                  @c_2(a = "delete") String isDelete);
}
