/*
 * A BaseQuestion whose getRange reads the bounds from a validator such as "num:1-10".
 * createTemplate builds the same Gson sample as NumberQuestion, except that style is 201.
 */
package com.sellarel.questionnaire.model2;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.QuestionItem;

public class RangeQuestion extends BaseQuestion {

    public static RangeQuestion createTemplate() {
        String data = "{\"profileid\":\"template_5\",\"name\":\"数字题目\",\"title\":null,\"validator\":\"num\",\"cond\":null,\"rule\":\"总标题\",\"unit\":\"\",\"showon\":null,\"private\":\"Y\",\"style\":201,\"required\":\"Y\",\"placeholder\":null,\"value\":\"888888\",\"isExpired\":\"Y\"}";
        Gson gson = new Gson();
        return gson.fromJson(data, RangeQuestion.class);
    }

    public RangeQuestion(QuestionItem item) {
        super(item);
    }

    /**
     * num:1-10 或 num:0.1-100
     */
    public Float[] getRange() {
        Float[] result = new Float[2];
        String range = validator.replace("num:", "");
        if (range.contains("-")) {
            // A hyphen at the start or after another hyphen is a minus sign: "-5-10" gives -5 and 10.
            String[] aim = range.split("(?<=[^-])-");
            // Both entries stay null unless there are at least two parts: "num:1-10" gives 1.0 and
            // 10.0, "num" gives nulls, and any part after the second is ignored.
            if (aim.length >= 2) {
                String left = aim[0];
                String right = aim[1];
                result[0] = Float.valueOf(left);
                result[1] = Float.valueOf(right);
            }
        }
        return result;
    }
}
