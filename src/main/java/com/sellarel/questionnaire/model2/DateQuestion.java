/*
 * A BaseQuestion for date answers with no extra behaviour; createTemplate parses a fixed JSON
 * record with Gson into a sample whose validator is "date" and whose value is preset.
 */
package com.sellarel.questionnaire.model2;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.QuestionItem;

public class DateQuestion extends BaseQuestion {

    public static DateQuestion createTemplate() {
        String data = "{\"profileid\":\"template_3\",\"name\":\"时间日期\",\"title\":null,\"validator\":\"date\",\"cond\":null,\"rule\":\"总标题\",\"unit\":\"\",\"showon\":null,\"private\":\"Y\",\"style\":0,\"required\":\"Y\",\"placeholder\":null,\"value\":\"2018-06-06\",\"isExpired\":\"Y\"}";
        Gson gson = new Gson();
        return gson.fromJson(data, DateQuestion.class);
    }

    public DateQuestion(QuestionItem item) {
        super(item);
    }
}
