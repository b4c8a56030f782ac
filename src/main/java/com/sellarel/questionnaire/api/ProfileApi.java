/*
 * Declares Retrofit calls that post form-encoded profile data and return RxJava Observables. Three
 * of the four calls go to the same profileEx endpoint and differ only in the fields they send and
 * in how the response body is parsed: as a list of QuestionItem or as a ScoreResult.
 */
package com.sellarel.questionnaire.api;

import com.sellarel.questionnaire.model.QuestionInfo;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model.ScoreResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import java.util.List;

public interface ProfileApi {

    /**
     * Sends one answer: messageid carries the question id and up_data the answer. No otherid field
     * is declared here.
     */
    @FormUrlEncoded
    @POST("/api/profileEx")
    Observable<List<QuestionItem>> uploadProfileData(@Field("access_token") String token, @Field("type") String type,
                                              @Field("messageid") Integer questionId, @Field("up_data") String data,
                                              @Field("full") String fullData, @Field("prefix") String desc);

    /**
     * Same endpoint and fields as uploadProfileData plus otherid. The parameter order differs, so
     * callers must pass messageid last.
     */
    @FormUrlEncoded
    @POST("/api/profileEx")
    Observable<List<QuestionItem>> uploadProfileItems(@Field("access_token") String token,
                                               @Field("otherid") String otherId,
                                               @Field("type") String type,
                                               @Field("up_data") String items,
                                               @Field("full") String full,
                                               @Field("prefix") String prefix,
                                               @Field("messageid") Integer questionId);

    /**
     * Adds a date field to the same endpoint and parses the body as a single ScoreResult instead
     * of a question list.
     */
    @FormUrlEncoded
    @POST("/api/profileEx")
    Observable<ScoreResult> queryProfileScore(@Field("access_token") String token,
                                       @Field("otherid") String otherId,
                                       @Field("type") String type,
                                       @Field("date") String date,
                                       @Field("messageid") Integer queryId,
                                       @Field("up_data") String data,
                                       @Field("full") String full,
                                       @Field("prefix") String prefix);

    /**
     * The only call without access_token; it sends just type and parses a single QuestionInfo.
     */
    @FormUrlEncoded
    @POST("/api/profileGreeting")
    Observable<QuestionInfo> fetchGreeting(@Field("type") String type);

}
