/*
 * Fetches coupon lists, either across services or for one service, through a CouponApi object
 * cached per controller instance.
 */
package com.sellarel.subscribe.controller;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.subscribe.api.CouponApi;
import com.sellarel.subscribe.model.CouponInfo;
import rx.Observable;

import java.util.List;

/**
 * Description: 获取服务项目列表<br />
 */
public class ServiceItemController {

    CouponApi apiService;

    /**
     * Synchronized on this instance, so each controller builds its own API object once, via the
     * shared RetrofitManager instance.
     */
    protected synchronized CouponApi getApiService() {
        if (null == apiService) {
            apiService = RetrofitManager.getInstance().createApi(CouponApi.class);
        }
        return apiService;
    }

    /**
     * 获取服务列表
     *
     * @param accessToken
     * @param serviceId   -1 不传 service_id
     * @return
     */
    public Observable<List<CouponInfo>> listServiceItems(String accessToken, int serviceId, boolean availiable) {

        Observable<List<CouponInfo>> rx;
        // Any negative id selects the endpoint without a service id (for example, -1 lists all
        // coupons), while 0 or above filters by that service; the flag is sent as "Y" or "N".
        if (serviceId < 0) {
            rx = getApiService().getCoupons(accessToken, availiable ? "Y" : "N");
        } else {
            rx = getApiService().getCouponsByService(accessToken, serviceId, availiable ? "Y" : "N");
        }
        return rx.compose(RetrofitManager.getInstance().applyHostSchedulers());
    }


}
