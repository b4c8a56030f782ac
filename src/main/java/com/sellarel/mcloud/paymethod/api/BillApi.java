/*
 * Retrofit declaration that posts an access token as a form field and emits the parsed
 * BillResponse through an RxJava Observable.
 */
package com.sellarel.mcloud.paymethod.api;

import com.sellarel.mcloud.paymethod.model.BillResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface BillApi {

    @FormUrlEncoded
    @POST("/api/consumeRecord")
    Observable<BillResponse> fetchConsumeRecords(@Field("access_token") String token);

}
