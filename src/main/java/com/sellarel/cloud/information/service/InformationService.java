/*
 * Static entry point for the article and favorite requests, wrapping two InformationApi proxies
 * created lazily. listFavorites goes through the proxy built by createApi and uses hostSchedulers;
 * every other call goes through the one built by createQueryApi and uses schedulers. Each method
 * only builds the Observable, and with Retrofit's Rx adapter the request runs when it is
 * subscribed.
 */
package com.sellarel.cloud.information.service;

import com.sellarel.cloud.information.api.InformationApi;
import com.sellarel.cloud.information.bean.FavoriteInfo;
import com.sellarel.cloud.information.response.CommentResponse;
import com.sellarel.cloud.information.response.InformationDetailResponse;
import com.sellarel.cloud.information.response.InformationListResponse;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.BaseResponse;

import rx.Observable;

import java.util.List;

/**
 * 时讯百科服务
 */
public class InformationService {

    /**
     * Each is created on first use and reused for the life of the process; nothing here resets
     * them.
     */
    private static InformationApi api;
    private static InformationApi authenticatedApi;

    /**
     * synchronized, so two threads calling at once cannot both see null and build two proxies.
     */
    private static synchronized InformationApi getApi() {
        if (api == null) {
            api = RetrofitManager.createApi(InformationApi.class);
        }
        return api;
    }

    private static synchronized InformationApi getAuthenticatedApi() {
        if (authenticatedApi == null) {
            authenticatedApi = RetrofitManager.createQueryApi(InformationApi.class);
        }
        return authenticatedApi;
    }

    /**
     * The only call sent without an Authorization header; the token travels as the form field
     * access_token.
     */
    public static Observable<List<FavoriteInfo>> listFavorites(String accessToken) {
        return getApi().listFavorites(accessToken).compose(RetrofitManager.hostSchedulers());
    }

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null page is simply not
     * sent.
     */
    public static Observable<InformationDetailResponse> getArticle(String authorization, Integer informationId, Integer page) {
        return getAuthenticatedApi().getArticle(authorization, informationId, page).compose(RetrofitManager.schedulers());
    }

    public static Observable<BaseResponse> voteArticle(String authorization, String type, String itemId, String rating) {
        return getAuthenticatedApi().voteArticle(authorization, type, itemId, rating).compose(RetrofitManager.schedulers());
    }

    public static Observable<BaseResponse> updateFavoriteTag(String authorization, String itemId, String type, String tag) {
        return getAuthenticatedApi().updateFavoriteTag(authorization, itemId, type, tag).compose(RetrofitManager.schedulers());
    }

    public static Observable<BaseResponse> deleteFavoriteTag(String authorization, String itemId, String type, String tag) {
        return getAuthenticatedApi().deleteFavoriteTag(authorization, itemId, type, tag).compose(RetrofitManager.schedulers());
    }

    public static Observable<InformationListResponse> getArticleComments(String authorization, Integer informationId, Integer page) {
        return getAuthenticatedApi().getArticleComments(authorization, informationId, page).compose(RetrofitManager.schedulers());
    }

    /**
     * Retrofit omits a null form field, so passing a null commentId and atUid sends only
     * article_id and message.
     */
    public static Observable<CommentResponse> saveComment(String authorization, Integer informationId, Integer commentId, String message, Integer atUid) {
        return getAuthenticatedApi().saveComment(authorization, informationId, commentId, message, atUid).compose(RetrofitManager.schedulers());
    }

}
