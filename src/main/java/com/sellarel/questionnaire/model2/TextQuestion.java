/*
 * A BaseQuestion for free-text answers with no extra behaviour; createTemplate uses Gson to parse
 * a fixed JSON record into a sample with validator "text", style 201 and an empty value.
 */
package com.sellarel.questionnaire.model2;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.QuestionItem;

public class TextQuestion extends BaseQuestion {

    public static TextQuestion createTemplate() {
        String ss = "{\"profileid\":\"template_9\",\"name\":\"其他个人情况说明\",\"title\":null,\"validator\":\"text\",\"cond\":null,\"rule\":\"一、基本信息\",\"unit\":\"\",\"showon\":null,\"private\":\"Y\",\"style\":201,\"required\":\"Y\",\"placeholder\":null,\"value\":\"\",\"isExpired\":\"N\"}";
        Gson gson = new Gson();
        return gson.fromJson(ss, TextQuestion.class);
    }

    public TextQuestion(QuestionItem item) {
        super(item);
    }
}
