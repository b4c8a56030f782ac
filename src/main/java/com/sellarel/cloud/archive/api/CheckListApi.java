/*
 * Retrofit declaration of one form-encoded POST to /api/checkList that sends value_type and emits
 * the returned check factors as an rx Observable.
 */
package com.sellarel.cloud.archive.api;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

public interface CheckListApi {
	@FormUrlEncoded
	@POST("/api/checkList")
	Observable<List<CheckListFactor.CheckFactor>> getCheckList(@Field("value_type") String valueType);
}
