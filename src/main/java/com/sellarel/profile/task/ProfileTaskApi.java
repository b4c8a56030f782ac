/*
 * Declares two form-encoded POST requests whose JSON body is emitted by an rx Observable. The
 * tasks block on its first item.
 */
package com.sellarel.profile.task;

import com.google.gson.JsonObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The requests of the profile tasks that answer with a plain data object.
 */
public interface ProfileTaskApi {

    @FormUrlEncoded
    @POST("/api/profileDescription")
    Observable<JsonObject> fetchDescription(@Field("access_token") String accessToken,
                                            @Field("taskid") int taskId,
                                            @Field("type") String type,
                                            @Field("prefix") String prefix);

    /**
     * The only field is the access token, and AssignmentTask passes the account id into it.
     */
    @FormUrlEncoded
    @POST("/api/assignmentList")
    Observable<JsonObject> fetchAssignments(@Field("access_token") String accessToken);
}
