/*
 * Static entry points that fetch food categories, paged food lists and search results. Each call
 * gets a FoodApi from RetrofitManager.createApi, builds the request and composes RetrofitManager's
 * hostSchedulers transformer onto the returned Observable. Retrofit's Rx observables are cold, so
 * nothing is sent until the caller subscribes.
 */
package com.sellarel.cloud.home.food.repository;

import com.sellarel.cloud.home.food.api.FoodApi;
import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.cloud.home.food.model.FoodCategory;
import com.sellarel.framework.network.RetrofitManager;

import retrofit2.http.Field;

import rx.Observable;

import java.util.List;

public class FoodService {

    private static synchronized FoodApi getApi() {
        return RetrofitManager.createApi(FoodApi.class);
    }

    public static Observable<List<FoodCategory>> getFoodCategories(String code) {
        return getApi().getFoodCategories(code).compose(RetrofitManager.<List<FoodCategory>>hostSchedulers());
    }

    /**
     * limit and offset page through a category: limit 20 with offset 40 asks for the third page of
     * twenty. Passing null for any of the three drops that field from the form.
     */
    public static Observable<List<Food>> getFoodList(String token, Integer categoryId, Integer limit, Integer offset) {
        return getApi().getFoodList(token, categoryId, limit, offset).compose(RetrofitManager.<List<Food>>hostSchedulers());
    }

    public static Observable<List<Food>> searchFood(@Field("access_token") String code, @Field("keyword") String keyword) {
        return getApi().searchFood(code, keyword).compose(RetrofitManager.<List<Food>>hostSchedulers());

    }
}
