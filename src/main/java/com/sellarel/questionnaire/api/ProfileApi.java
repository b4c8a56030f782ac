package com.sellarel.questionnaire.api;

import com.sellarel.questionnaire.model.QuestionInfo;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model.ScoreResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

/**
 * All calls except fetchGreeting send access_token. The three profileEx calls share one path and
 * differ only in which fields they send.
 */
public interface ProfileApi {

    @e_2
    @o(a = "/api/profileEx")
    d_2<List<QuestionItem>> uploadProfileData(@c_2(a = "access_token") String token, @c_2(a = "type") String type,
                                              @c_2(a = "messageid") Integer questionId, @c_2(a = "up_data") String data,
                                              @c_2(a = "full") String fullData, @c_2(a = "prefix") String desc);

    /**
     * Like uploadProfileData, but also sends otherid. Each value is identified by its field name,
     * not by parameter order.
     */
    @e_2
    @o(a = "/api/profileEx")
    d_2<List<QuestionItem>> uploadProfileItems(@c_2(a = "access_token") String token,
                                               @c_2(a = "otherid") String otherId,
                                               @c_2(a = "type") String type,
                                               @c_2(a = "up_data") String items,
                                               @c_2(a = "full") String full,
                                               @c_2(a = "prefix") String prefix,
                                               @c_2(a = "messageid") Integer questionId);

    /**
     * Uses the same profileEx path but adds date, and expects a ScoreResult instead of a question
     * list.
     */
    @e_2
    @o(a = "/api/profileEx")
    d_2<ScoreResult> queryProfileScore(@c_2(a = "access_token") String token,
                                       @c_2(a = "otherid") String otherId,
                                       @c_2(a = "type") String type,
                                       @c_2(a = "date") String date,
                                       @c_2(a = "messageid") Integer queryId,
                                       @c_2(a = "up_data") String data,
                                       @c_2(a = "full") String full,
                                       @c_2(a = "prefix") String prefix);

    /**
     * Sends only type, with no access_token.
     */
    @e_2
    @o(a = "/api/profileGreeting")
    d_2<QuestionInfo> fetchGreeting(@c_2(a = "type") String type);

}
