package com.sellarel.cloud.measure.hemodialysis.api;

import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipe;
import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipeItem;
import com.sellarel.framework.task.TaskResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

/**
 * Every call sends the access token as the access_token field.
 */
public interface HemodialysisApi {
	@e_2
	@o(a = "/api/hdRecipeList")
	d_2<List<HemodialysisRecipeItem>> fetchRecipeList(@c_2(a = "access_token") String token);

	@e_2
	@o(a = "/api/hdRecipe")
	d_2<HemodialysisRecipe> fetchRecipe(@c_2(a = "access_token") String token, @c_2(a = "id") Integer id);

	/**
	 * Uses the same path as fetchRecipe; only the up_data field, sent instead of id, distinguishes
	 * an upload.
	 */
	@e_2
	@o(a = "/api/hdRecipe")
	d_2<TaskResult> uploadRecipe(@c_2(a = "access_token") String token, @c_2(a = "up_data") String up_data);
}
