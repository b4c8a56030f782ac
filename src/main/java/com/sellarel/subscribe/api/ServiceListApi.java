package com.sellarel.subscribe.api;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.DepartmentInfo;
import com.sellarel.subscribe.model.SubscribeRecord;
import com.sellarel.subscribe.model.SubscribeResponse;
import com.sellarel.subscribe.model.ServiceInfo;

import h.b.c_2;
import h.b.e_2;
import h.b.o;
import i.d_2;

import java.util.List;

/**
 * Listing and lookup calls for consultation services. getServiceMenu2 here uses the same
 * /api/serviceMenu2 path as the four-argument getServiceMenu in ServiceApi, but it sends only
 * access_token and serviceid.
 */
public interface ServiceListApi {
    /**
     * 获取咨询服务搜索轮播图
     */
    @e_2
    @o(a = "/api/serviceSearchBanner")
    d_2<List<ServiceInfo>> getSearchBanners(@c_2(a = "access_token") String token,
                                            @c_2(a = "location") int location);

    /**
     * 获取常用咨询服务
     */
    @e_2
    @o(a = "/api/commonService")
    d_2<List<ServiceInfo>> getCommonServices(@c_2(a = "access_token") String token);

    /**
     * 获取咨询服务列表
     */
    @e_2
    @o(a = "/api/service2List")
    d_2<List<ServiceInfo>> getServiceList(@c_2(a = "access_token") String token,
                                          @c_2(a = "type") String type);

    /**
     * 咨询服务搜索
     */
    @e_2
    @o(a = "/api/service2Search")
    d_2<List<ServiceInfo>> searchServices(@c_2(a = "access_token") String token,
                                          @c_2(a = "keyword") String keyword,
                                          @c_2(a = "department") String depart,
                                          @c_2(a = "limit") Integer limit);

    /**
     * Unlike every other call here, this one posts under /love/api rather than /api and sends no
     * access_token. All of its input travels in the single data string.
     */
    @e_2
    @o(a = "/love/api/serviceAppend")
    d_2<SubscribeResponse> appendService(@c_2(a = "data") String data);
    /**
     * 获取咨询服务菜单
     */
    @e_2
    @o(a = "/api/serviceMenu2")
    d_2<List<ConsultService>> getServiceMenu2(@c_2(a = "access_token") String token,
                                              @c_2(a = "serviceid") int serviceId);

    /**
     * 获取咨询服务时间表
     */
    @e_2
    @o(a = "/api/serviceSchedule")
    d_2<List<ConsultService.ConsultSchedule>> getServiceSchedule(@c_2(a = "access_token") String token,
                                                                 @c_2(a = "serviceid") Integer serviceId);

    /**
     * 提交咨询服务申请
     */
    @e_2
    @o(a = "/api/applyService")
    d_2<TaskResult> applyService(@c_2(a = "access_token") String token,
                                 @c_2(a = "data") String data);

    /**
     * 获取科室列表
     */
    @e_2
    @o(a = "/api/departmentList")
    d_2<DepartmentInfo> getDepartmentList(@c_2(a = "access_token") String token);

    /**
     * Fetches SubscribeRecord history for one serviceid. The list type matches what
     * FaceHistoryAdapter.setItems accepts.
     */
    @e_2
    @o(a = "/api/faceHistory")
    d_2<List<SubscribeRecord>> getFaceHistory(@c_2(a = "access_token") String token,
                                              @c_2(a = "serviceid") int serviceId);
}
