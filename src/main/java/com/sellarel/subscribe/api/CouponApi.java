package com.sellarel.subscribe.api;

import com.sellarel.subscribe.model.CouponInfo;

import h.b.c_2;
import h.b.e_2;
import h.b.o;
import i.d_2;

import java.util.List;

/**
 * Both methods post to the same /api/serviceCoupon path. getCoupons differs only in sending no
 * serviceid, and is_history is passed through as a string.
 */
public interface CouponApi {
    /**
     * 获取某个咨询服务的优惠劵
     */
    @e_2
    @o(a = "/api/serviceCoupon")
    d_2<List<CouponInfo>> getCouponsByService(@c_2(a = "access_token") String token,
                                              @c_2(a = "serviceid") int serviceId,
                                              @c_2(a = "is_history") String isHistory);

    /**
     * 获取优惠劵
     */
    @e_2
    @o(a = "/api/serviceCoupon")
    d_2<List<CouponInfo>> getCoupons(@c_2(a = "access_token") String token,
                                     @c_2(a = "is_history") String isHistory);
}
