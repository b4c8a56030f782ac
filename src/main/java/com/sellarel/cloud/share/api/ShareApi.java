/*
 * Declares a form-encoded POST to /api/recordShareUrl that sends a map's entries as fields and
 * emits a ShareBean.
 */
package com.sellarel.cloud.share.api;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.Map;

public interface ShareApi {

    @FormUrlEncoded
    @POST("/api/recordShareUrl")
    rx.Observable<ShareBean> recordShare(@retrofit2.http.FieldMap Map<String, Object> params);
}
