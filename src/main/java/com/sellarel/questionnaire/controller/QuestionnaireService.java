/*
 * Static facade over the ProfileApi endpoints. Each fetch method passes its arguments unchanged,
 * in the same order, to one API call and applies RetrofitManager.hostSchedulers() to the resulting
 * RxJava Observable. The API proxy is created lazily on first use and kept in a static field
 * shared by all callers. With Retrofit's Rx adapter, no request is sent until the returned
 * Observable is subscribed.
 */
package com.sellarel.questionnaire.controller;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.questionnaire.api.ProfileApi;
import com.sellarel.questionnaire.model.QuestionInfo;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model.ScoreResult;

import rx.Observable;

import java.util.List;

public class QuestionnaireService {

    /**
     * Null until the first getService call, then reused for every later request.
     */
    private static ProfileApi service;

    private static ProfileApi getService() {
        if (service == null) {
            service = RetrofitManager.createApi(ProfileApi.class);
        }
        return service;
    }

    /**
     * Loads the question list through the uploadProfileItems endpoint; tag is a boxed Integer, so
     * callers may pass null.
     */
    public static Observable<List<QuestionItem>> fetchQuestionList(String pregnancyId, String accountId,
                                                            String type, String base, String appoitmentId,
                                                            String doctorRole, Integer tag) {
        return getService().uploadProfileItems(pregnancyId, accountId, type, base, appoitmentId, doctorRole, tag)
                .compose(RetrofitManager.hostSchedulers());
    }

    /**
     * Queries a ScoreResult through queryProfileScore; scoreList and age are sent as strings, and
     * scoreType is a nullable Integer.
     */
    public static Observable<ScoreResult> fetchQuestionDetail(String pregnancyId,
                                                       String groupTag,
                                                       String accountId,
                                                       String submitTime,
                                                       Integer scoreType,
                                                       String scoreList,
                                                       String age,
                                                       String appoitmentId) {
        return getService().queryProfileScore(pregnancyId,
                groupTag,
                accountId,
                submitTime,
                scoreType,
                scoreList,
                age,
                appoitmentId)
                .compose(RetrofitManager.hostSchedulers());
    }

    /**
     * Maps to uploadProfileData with uploadGroupId first. The order differs from
     * fetchQuestionList's pregnancyId-first order, so callers must match this signature.
     */
    public static Observable<List<QuestionItem>> fetchFilteredQuestions(String uploadGroupId,
                                                                 String pregnancyId,
                                                                 Integer type,
                                                                 String baseProfileGroupTag,
                                                                 String appoitmentId,
                                                                 String doctorRole) {
        return getService().uploadProfileData(uploadGroupId,
                pregnancyId,
                type,
                baseProfileGroupTag,
                appoitmentId,
                doctorRole)
                .compose(RetrofitManager.hostSchedulers());
    }

    /**
     * Single-argument call to fetchGreeting, keyed only by pregnancyId.
     */
    public static Observable<QuestionInfo> fetchQuestionInfo(String pregnancyId) {
        return getService().fetchGreeting(pregnancyId)
                .compose(RetrofitManager.hostSchedulers());
    }

}
