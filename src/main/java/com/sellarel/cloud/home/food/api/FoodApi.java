package com.sellarel.cloud.home.food.api;

import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.cloud.home.food.model.FoodCategory;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

public interface FoodApi {
    @e_2
    @o(a = "api/foodList")
    d_2<List<FoodCategory>> getFoodCategories(@c_2(a = "access_token") String code);

    @e_2
    @o(a = "api/foodList")
    d_2<List<Food>> getFoodList(@c_2(a = "access_token") String code, @c_2(a = "categoryid") Integer categoryId, @c_2(a = "limit") Integer limit, @c_2(a = "offset") Integer offset);

    @e_2
    @o(a = "/api/foodSearch")
    d_2<List<Food>> searchFood(@c_2(a = "access_token") String code, @c_2(a = "keyword") String keyword);
}
