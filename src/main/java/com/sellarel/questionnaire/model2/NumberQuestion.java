/*
 * A BaseQuestion for numeric answers with no extra behaviour; createTemplate uses Gson to parse a
 * fixed JSON record into a sample with validator "num" and a preset value.
 */
package com.sellarel.questionnaire.model2;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.QuestionItem;

public class NumberQuestion extends BaseQuestion {

    public static NumberQuestion createTemplate() {
        String data = "{\"profileid\":\"template_5\",\"name\":\"数字题目\",\"title\":null,\"validator\":\"num\",\"cond\":null,\"rule\":\"总标题\",\"unit\":\"\",\"showon\":null,\"private\":\"Y\",\"style\":0,\"required\":\"Y\",\"placeholder\":null,\"value\":\"888888\",\"isExpired\":\"Y\"}";
        Gson gson = new Gson();
        return gson.fromJson(data, NumberQuestion.class);
    }

    public NumberQuestion(QuestionItem item) {
        super(item);
    }
}
