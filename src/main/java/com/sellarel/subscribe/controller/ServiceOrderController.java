/*
 * Static entry points for posting and reading service messages and for getting a record share url.
 * Message calls go through a MessageApi object and the share call through a ShareApi object. Each
 * object is created on first use and cached in a static field. Message results are composed with
 * the shared host scheduler transformer; the share observable is returned without it.
 */
package com.sellarel.subscribe.controller;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.subscribe.api.MessageApi;
import com.sellarel.subscribe.api.ShareApi;
import com.sellarel.subscribe.model.ExistCheckResult;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.WarnShareRequest;
import com.sellarel.subscribe.model.WarnShareResult;
import rx.Observable;

import java.util.List;

/**
 * Description: 获取问询详情
 */
public class ServiceOrderController {

    private static MessageApi orderApi;

    /**
     * Both getters are static synchronized, so they share the class lock and each API object is
     * built only once.
     */
    private static synchronized MessageApi getOrderApi() {
        if (null == orderApi) {
            orderApi = RetrofitManager.createApi(MessageApi.class);
        }
        return orderApi;
    }

    private static ShareApi shareApi;

    private static synchronized ShareApi getShareApi() {
        if (null == shareApi) {
            shareApi = RetrofitManager.createApi(ShareApi.class);
        }
        return shareApi;
    }

    /**
     * Arguments reach postServiceMessage in the same order they are given, with no checks here.
     */
    public static Observable<TaskResult> submitOrder(String accessToken, int id, int type, String content, String oriUrls, String audioUrl, String region) {
        Observable<TaskResult> rx = getOrderApi()
                .postServiceMessage(accessToken, id, type, content, oriUrls, audioUrl, region);
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * 发起问询详情
     *
     * @param accessToken
     * @param id
     */
    public static Observable<Message2> queryOrder(String accessToken, int id) {
        Observable<Message2> rx = getOrderApi().getServiceMessageData(accessToken, id);
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * 消息列表
     *
     * @return
     */
    public static Observable<List<Message2>> getServiceMessages(
            String accessToken, Integer serviceId, Integer type, Integer page, Integer page_size, Integer unread) {
        // The filters are boxed Integers passed through unchanged, so null values reach the API as
        // given.
        Observable<List<Message2>> rx = getOrderApi().getServiceMessages(accessToken, serviceId, type, page, page_size, unread);
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * 查询首次咨询状态
     */
    public static Observable<ExistCheckResult> getFirstAskStatus(String accessToken, Integer serviceId) {
        return getOrderApi().getFirstAskStatus(accessToken, serviceId).compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

    /**
     * 订单分享
     *
     * @return
     */
    public static Observable<WarnShareResult> getRecordShareUrl(WarnShareRequest req) {
        // No scheduler transformer is applied, so the caller chooses the threads; a null req
        // throws NullPointerException when its fields are read.
        return getShareApi().getRecordShareUrl(req.getAccessToken(), req.getType(), req.getRecordId());
    }
}
