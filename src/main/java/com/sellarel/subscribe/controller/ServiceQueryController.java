/*
 * Sends a service comment request for a service and team through a freshly created CommentApi and
 * returns it composed with the shared host scheduler transformer.
 */
package com.sellarel.subscribe.controller;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.subscribe.api.CommentApi;
import com.sellarel.subscribe.model.CommentPayload;
import rx.Observable;

/**
 * describe:查询当前用户的可用服务请求API;<br />
 */
public class ServiceQueryController {

    public static Observable<CommentPayload> queryServiceStatus(String accessToken, int serviceId, String teamId) {
        Observable<CommentPayload> observable = RetrofitManager.createApi(CommentApi.class)
                .postServiceComment(accessToken, serviceId, teamId);
        return observable.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

}
