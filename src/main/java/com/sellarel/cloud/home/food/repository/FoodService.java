package com.sellarel.cloud.home.food.repository;

import com.sellarel.cloud.home.food.api.FoodApi;
import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.cloud.home.food.model.FoodCategory;
import com.sellarel.framework.network.RetrofitManager;

import h.b.c_2;

import i.d_2;

import java.util.List;

public class FoodService {

    private static synchronized FoodApi getApi() {
        return RetrofitManager.createApi(FoodApi.class);
    }

    public static d_2<List<FoodCategory>> getFoodCategories(String code) {
        return getApi().getFoodCategories(code).a(RetrofitManager.<List<FoodCategory>>hostSchedulers());
    }

    public static d_2<List<Food>> getFoodList(String token, Integer categoryId, Integer limit, Integer offset) {
        return getApi().getFoodList(token, categoryId, limit, offset).a(RetrofitManager.<List<Food>>hostSchedulers());
    }

    public static d_2<List<Food>> searchFood(@c_2(a = "access_token") String code, @c_2(a = "keyword") String keyword) {
        return getApi().searchFood(code, keyword).a(RetrofitManager.<List<Food>>hostSchedulers());

    }
}
