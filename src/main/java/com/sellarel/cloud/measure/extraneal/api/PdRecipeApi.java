package com.sellarel.cloud.measure.extraneal.api;

import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

public interface PdRecipeApi {


    /**
     * Same path as the token-only overload; this one also sends is_retention and values with the
     * access token.
     */
    @e_2
    @o(a = "/api/pdRecipe")
    public d_2<ExtranealRecipe> uploadRecipe(@c_2(a = "access_token") String accessToken);

    @e_2
    @o(a = "/api/pdRecipe")
    public d_2<ExtranealRecipe> uploadRecipe(@c_2(a = "access_token") String accessToken, @c_2(a = "is_retention") String is_retention, @c_2(a = "values") String values);
}
