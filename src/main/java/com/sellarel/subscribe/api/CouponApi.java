/*
 * Declares Retrofit calls that fetch coupon lists from one endpoint. getCouponsByService adds a
 * serviceid field to the form, while getCoupons sends only the token and is_history. The history
 * flag goes out as a string, and each call returns an RxJava Observable of CouponInfo items.
 */
package com.sellarel.subscribe.api;

import com.sellarel.subscribe.model.CouponInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

import java.util.List;

public interface CouponApi {
    /**
     * 获取某个咨询服务的优惠劵
     */
    @FormUrlEncoded
    @POST("/api/serviceCoupon")
    Observable<List<CouponInfo>> getCouponsByService(@Field("access_token") String token,
                                              @Field("serviceid") int serviceId,
                                              @Field("is_history") String isHistory);

    /**
     * 获取优惠劵
     */
    @FormUrlEncoded
    @POST("/api/serviceCoupon")
    Observable<List<CouponInfo>> getCoupons(@Field("access_token") String token,
                                     @Field("is_history") String isHistory);
}
