/*
 * Retrofit interface declaring three form-encoded POSTs to the same share-recording endpoint. Each
 * POST sends an access token and a type string, and they differ only in the form field that
 * carries the shared item's id. Each returns an rx Observable of ShareResult.
 */
package com.sellarel.subscribe.share;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface ShareApi {
    /**
     * When the id is null, Retrofit leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("/api/recordShareUrl")
    Observable<ShareResult> recordNoticeShare(@Field("access_token") String access_token,
                                       @Field("type") String type,
                                       @Field("noticeid") Integer noticeid);

    @FormUrlEncoded
    @POST("/api/recordShareUrl")
    Observable<ShareResult> recordCustomServiceShare(@Field("access_token") String access_token,
                                              @Field("type") String type,
                                              @Field("custom_serviceid") Integer custom_serviceid);

    /**
     * Same endpoint as above, but the id goes in the serviceid field.
     */
    @FormUrlEncoded
    @POST("/api/recordShareUrl")
    Observable<ShareResult> recordServiceShare(@Field("access_token") String access_token,
                                        @Field("type") String type,
                                        @Field("serviceid") Integer serviceid);


}
