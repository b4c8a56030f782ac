package com.sellarel.cloud.share.api;

import h.b.e_2;
import h.b.o;

import java.util.Map;

/**
 * Service contract; ShareApiHelper obtains it through RetrofitManager.createApi.
 */
public interface ShareApi {

    @e_2
    @o(a = "/api/recordShareUrl")
    i.d_2<ShareBean> recordShare(@h.b.d_2 Map<String, Object> params);
}
