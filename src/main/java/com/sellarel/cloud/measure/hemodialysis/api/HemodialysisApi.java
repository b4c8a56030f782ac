/*
 * Declares Retrofit calls for hemodialysis recipes. Each one POSTs form-encoded fields with the
 * access token and returns an RxJava Observable. fetchRecipe and uploadRecipe share /api/hdRecipe
 * and differ only in the field sent: id to read a recipe, up_data to send one.
 */
package com.sellarel.cloud.measure.hemodialysis.api;

import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipe;
import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipeItem;
import com.sellarel.framework.task.TaskResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

public interface HemodialysisApi {
	@FormUrlEncoded
	@POST("/api/hdRecipeList")
	Observable<List<HemodialysisRecipeItem>> fetchRecipeList(@Field("access_token") String token);

	@FormUrlEncoded
	@POST("/api/hdRecipe")
	Observable<HemodialysisRecipe> fetchRecipe(@Field("access_token") String token, @Field("id") Integer id);

	@FormUrlEncoded
	@POST("/api/hdRecipe")
	Observable<TaskResult> uploadRecipe(@Field("access_token") String token, @Field("up_data") String up_data);
}
