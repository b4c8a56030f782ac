/*
 * Static helpers that create a ShareApi through RetrofitManager, pick one share-recording call and
 * apply RetrofitManager's host schedulers. The caller only has to subscribe to the returned
 * Observable.
 */
package com.sellarel.subscribe.share;

import com.sellarel.framework.network.RetrofitManager;
import rx.Observable;

public class ShareRecorder {
    /**
     * Unlike the two helpers below, this one takes the type string from the caller and sends the
     * id as noticeid.
     */
    public static Observable<ShareResult> recordShare(String access_token, String type, Integer noticeid) {
        return RetrofitManager.createApi(ShareApi.class)
                .recordNoticeShare(access_token, type, noticeid)
                .compose(RetrofitManager.<ShareResult>hostSchedulers());
    }

    /**
     * The type is fixed to custom_service, and the id goes in the custom_serviceid field.
     */
    public static Observable<ShareResult> recordCustomServiceShare(String access_token, Integer custom_serviceid) {
        return RetrofitManager.createApi(ShareApi.class)
                .recordCustomServiceShare(access_token, "custom_service", custom_serviceid)
                .compose(RetrofitManager.<ShareResult>hostSchedulers());
    }


    /**
     * The type is fixed to invite_service, and the id goes in the serviceid field.
     */
    public static Observable<ShareResult> recordInviteServiceShare(String access_token, Integer serviceid) {
        return RetrofitManager.createApi(ShareApi.class)
                .recordServiceShare(access_token, "invite_service", serviceid)
                .compose(RetrofitManager.<ShareResult>hostSchedulers());
    }
}
