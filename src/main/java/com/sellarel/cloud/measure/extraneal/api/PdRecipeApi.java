/*
 * Declares Retrofit form-encoded POST calls to the recipe endpoint, each returning an RxJava
 * Observable of ExtranealRecipe. The shorter overload sends only the access token, while the
 * longer one also sends the is_retention and values strings.
 */
package com.sellarel.cloud.measure.extraneal.api;

import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface PdRecipeApi {


    @FormUrlEncoded
    @POST("/api/pdRecipe")
    public Observable<ExtranealRecipe> uploadRecipe(@Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/api/pdRecipe")
    public Observable<ExtranealRecipe> uploadRecipe(@Field("access_token") String accessToken, @Field("is_retention") String is_retention, @Field("values") String values);
}
