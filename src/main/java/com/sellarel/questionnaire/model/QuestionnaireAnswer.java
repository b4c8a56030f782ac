package com.sellarel.questionnaire.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A question's value kept as JSON: the answer given.
 */
public class QuestionnaireAnswer implements Serializable {
    @SerializedName("answer")
    private String answer;

    public String getAnswer() {
        return answer;
    }
}
