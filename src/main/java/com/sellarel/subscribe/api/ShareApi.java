/*
 * Declares a Retrofit call to the recordShareUrl endpoint for one record. It sends the token, a
 * type string and the record id as a form-encoded POST and returns an RxJava Observable of
 * WarnShareResult.
 */
package com.sellarel.subscribe.api;

import com.sellarel.subscribe.model.WarnShareResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface ShareApi {
    /**
     * 测量记录同享
     */
    @FormUrlEncoded
    @POST("/api/recordShareUrl")
    Observable<WarnShareResult> getRecordShareUrl(@Field("access_token") String token,
                                           @Field("type") String type,
                                           @Field("recordid") int recordId);
}
