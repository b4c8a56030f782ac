/*
 * Declares the Retrofit endpoints for food data as form-encoded POSTs that carry an access token.
 * The category request and the paged food-list request share api/foodList and differ only in the
 * categoryid, limit and offset fields, which Retrofit leaves out when they are null. A relative
 * path resolves against the base URL path, and a path with a leading slash resolves against the
 * host root.
 */
package com.sellarel.cloud.home.food.api;

import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.cloud.home.food.model.FoodCategory;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

public interface FoodApi {
    @FormUrlEncoded
    @POST("api/foodList")
    Observable<List<FoodCategory>> getFoodCategories(@Field("access_token") String code);

    @FormUrlEncoded
    @POST("api/foodList")
    Observable<List<Food>> getFoodList(@Field("access_token") String code, @Field("categoryid") Integer categoryId, @Field("limit") Integer limit, @Field("offset") Integer offset);

    @FormUrlEncoded
    @POST("/api/foodSearch")
    Observable<List<Food>> searchFood(@Field("access_token") String code, @Field("keyword") String keyword);
}
