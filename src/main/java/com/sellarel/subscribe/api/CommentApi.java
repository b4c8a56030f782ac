/*
 * Declares a Retrofit call that posts a comment on a consultation message as a form-encoded POST
 * with the access token, message id and comment text, and returns the reply as an RxJava
 * Observable of CommentPayload.
 */
package com.sellarel.subscribe.api;

import com.sellarel.subscribe.model.CommentPayload;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface CommentApi {

    /**
     * 发送咨询评价
     */
    @FormUrlEncoded
    @POST("/api/serviceComment")
    Observable<CommentPayload> postServiceComment(@Field("access_token") String token,
                                           @Field("messageid") int messageId,
                                           @Field("comment") String comment);
}
