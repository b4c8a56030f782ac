/*
 * Static gateway for service-list, notice, comment and schedule requests. Each method calls one
 * endpoint and returns its Observable composed with a host scheduler transformer, leaving
 * subscription to the caller. The ServiceListApi object is created once and cached in a static
 * field behind a class-level lock. Every ServiceApi call, plus getServiceSchedule and
 * applyService, creates a fresh API object instead. The transformer is obtained in three ways: the
 * static hostSchedulers(), the shared instance's applyHostSchedulers(), and the same method on a
 * newly built RetrofitManager.
 */
package com.sellarel.subscribe.controller;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.api.ServiceApi;
import com.sellarel.subscribe.api.ServiceListApi;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.DepartmentInfo;
import com.sellarel.subscribe.model.NoticeResponse;
import com.sellarel.subscribe.model.NoticeResponse2;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.model.SubscribeRecord;
import com.sellarel.subscribe.model.SubscribeResponse;
import rx.Observable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe:查询当前用户的可用服务请求API;<br />
 */
public class ServiceApiController {

    /**
     * Filled lazily by getServiceApi; read it only through that method so that the lock guards its
     * creation.
     */
    private static ServiceListApi serviceApi;

    /**
     * static synchronized locks on the class, so concurrent first calls create only one API
     * object.
     */
    protected synchronized static ServiceListApi getServiceApi() {
        if (null == serviceApi) {
            serviceApi = RetrofitManager.createApi(ServiceListApi.class);
        }
        return serviceApi;
    }

    /**
     * 获取常用服务
     *
     * @return
     */
    public static Observable<List<ServiceInfo>> getCommonServices(String access_token) {
        Observable<List<ServiceInfo>> rx = getServiceApi().getCommonServices(access_token);
        return rx.compose(RetrofitManager.hostSchedulers());
    }

    public static Observable<List<ServiceInfo>> getServiceList(String type, String access_token) {
        // The API takes the token first and the type second, the reverse of this method's
        // parameter order.
        Observable<List<ServiceInfo>> rx = getServiceApi().getServiceList(access_token, type);
        return rx.compose(RetrofitManager.hostSchedulers());
    }

    /**
     * classId is forwarded as given; no range check is made here.
     */
    public static Observable<List<ServiceInfo>> getSearchBanners(String accessToken, int classId) {
        Observable<List<ServiceInfo>> rx = getServiceApi().getSearchBanners(accessToken, classId);
        return rx.compose(RetrofitManager.hostSchedulers());
    }


    /**
     * Unlike its neighbours this is an instance method, so callers need a ServiceApiController
     * object even though it uses only the static API object.
     */
    public Observable<List<ConsultService>> getServiceMenu2(String accessToken, int serviceId) {
        Observable<List<ConsultService>> rx = getServiceApi().getServiceMenu2(accessToken, serviceId);
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<List<SubscribeRecord>> getFaceHistory(String token, int id) {
        Observable<List<SubscribeRecord>> rx = getServiceApi().getFaceHistory(token, id);
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<List<ServiceInfo>> searchServices(String accessToken, String keyword, String area, Integer page) {
        Observable<List<ServiceInfo>> rx = getServiceApi().searchServices(accessToken, keyword, area, page);
        // The transformer comes from a new RetrofitManager instead of the shared instance;
        // getDepartmentList does the same.
        return rx.compose(new RetrofitManager().applyHostSchedulers());
    }

    public static Observable<DepartmentInfo> getDepartmentList(String access_token) {
        Observable<DepartmentInfo> rx = getServiceApi().getDepartmentList(access_token);
        return rx.compose(new RetrofitManager().applyHostSchedulers());
    }

    public static Observable<TaskResult> acceptService(String accessToken, int serviceId, String code) {
        return RetrofitManager.createApi(ServiceApi.class)
                .acceptService(accessToken, serviceId, code)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<TaskResult> deleteService(String accessToken, int serviceId, boolean delete) {
        // The server receives "Y" when delete is true and "N" otherwise; addOrDeleteService maps
        // its flag the same way and forwards serviceType unchanged.
        String deleteFlag = delete ? "Y" : "N";
        return RetrofitManager.createApi(ServiceApi.class)
                .deleteService(accessToken, serviceId, deleteFlag)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<TaskResult> addOrDeleteService(String accessToken, int serviceId, boolean delete, String serviceType) {
        String deleteFlag = delete ? "Y" : "N";
        return RetrofitManager.createApi(ServiceApi.class)
                .addOrDeleteService(accessToken, serviceId, deleteFlag, serviceType)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<ServiceInfo> getServiceData(String accessToken, int serviceId) {
        return RetrofitManager.createApi(ServiceApi.class)
                .getServiceData(accessToken, serviceId)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<List<ServiceInfo>> getServiceListByType(String accessToken, String classCode, String subclass) {
        return RetrofitManager.createApi(ServiceApi.class)
                .getServiceListByType(accessToken, classCode, subclass)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * 服务公告
     *
     * @param access_token
     * @param service_id
     * @param id
     * @param page_size
     * @return
     */
    public static Observable<NoticeResponse> getServiceNotices(String access_token, Integer service_id, Integer id, Integer page_size) {
        return RetrofitManager.createApi(ServiceApi.class)
                .getServiceNotices(access_token, service_id, id, page_size)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * replyId and flag are boxed Integers passed through unchanged, so a caller can hand null to
     * the API.
     */
    public static Observable<TaskResult> publishComment(String access_token, Integer id, Integer noticeId, String content, Integer replyId, Integer flag) {
        return RetrofitManager.createApi(ServiceApi.class)
                .publishComment(access_token, id, noticeId, content, replyId, flag)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<TaskResult> publishNoticeLike(String access_token, Integer id, Integer noticeId) {
        return RetrofitManager.createApi(ServiceApi.class)
                .publishNoticeLike(access_token, id, noticeId)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<NoticeResponse2> getServiceNoticeDetail(String access_token, Integer id, Integer noticeId) {
        return RetrofitManager.createApi(ServiceApi.class)
                .getServiceNoticeDetail(access_token, id, noticeId)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<List<ConsultService.ConsultSchedule>> getServiceSchedule(String access_token, Integer serviceId) {
        // Uses a fresh ServiceListApi object rather than the cached one from getServiceApi;
        // applyService does the same.
        return RetrofitManager.createApi(ServiceListApi.class)
                .getServiceSchedule(access_token, serviceId)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<TaskResult> applyService(String access_token, String code) {
        return RetrofitManager.createApi(ServiceListApi.class)
                .applyService(access_token, code)
                .compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * 获取电子巡查员确认服务列表
     *
     * @param access_token
     * @return
     */
    public static Observable<SubscribeResponse> appendService(String access_token) {
        // Unlike the other calls, this one sends the token inside a JSON string body built here
        // rather than as a separate argument.
        JSONObject request = new JSONObject();
        // put declares the checked JSONException; it is swallowed, and the request is still sent
        // with whatever the object holds.
        try {
            request.put("access_token", access_token);
        } catch (JSONException e) {
            //Ignored
        }
        String str = request.toString();
        // Uses the cached API object and the static transformer.
        return getServiceApi().appendService(str).compose(RetrofitManager.hostSchedulers());
    }
}
