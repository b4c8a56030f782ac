/*
 * Declares the Retrofit form-post endpoints for workshops; each method returns an rx Observable of
 * the decoded response.
 */
package com.sellarel.api;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.profile.base.WorkshopItem;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The doctors' workshops (services) an account can follow.
 */
public interface WorkshopApi {

    @FormUrlEncoded
    @POST("/api/service2List")
    Observable<List<WorkshopItem>> listWorkshops(@Field("access_token") String accessToken,
                                                 @Field("city") String city,
                                                 @Field("type") String type);

    /**
     * The delete field chooses between follow and unfollow: WorkshopService sends "Y" to unfollow
     * and null, which Retrofit leaves out of the form, to follow.
     */
    @FormUrlEncoded
    @POST("/api/service2AddDel")
    Observable<TaskResult> follow(@Field("access_token") String accessToken,
                                  @Field("serviceid") String serviceId,
                                  @Field("delete") String delete);
}
