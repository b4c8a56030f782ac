/*
 * Creates the ShareApi service through RetrofitManager on each call and composes the recordShare
 * observable with RetrofitManager's host schedulers.
 */
package com.sellarel.cloud.share.api;

import com.sellarel.framework.network.RetrofitManager;

import java.util.Map;

public class ShareApiHelper {

    public static rx.Observable<ShareBean> recordShare(Map<String, Object> params) {
        return RetrofitManager.createApi(ShareApi.class).recordShare(params).compose(RetrofitManager.hostSchedulers());
    }
}
