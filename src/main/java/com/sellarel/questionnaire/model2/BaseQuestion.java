/*
 * Extends QuestionItem so that each setValue call stores the value and then forwards it, with a
 * question id, to a ValueSetter bound through bindListener. getDefaultFlag reports true for every
 * subclass. addItem appends one-entry name/value maps to the inherited showOn list.
 */
package com.sellarel.questionnaire.model2;

import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.option.ValueSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseQuestion extends QuestionItem {
    /**
     * Transient, so Gson neither writes nor reads the listener and its id.
     */
    private transient ValueSetter answerListener;
    private transient String questionId;

    public BaseQuestion() {
    }

    public BaseQuestion(QuestionItem item) {
        super(item);
    }

    public void bindListener(String questionId, ValueSetter valueSetter) {
        this.questionId = questionId;
        answerListener = valueSetter;
    }

    @Override
    public Boolean getDefaultFlag() {
        return true;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (answerListener != null) {
            answerListener.setValue(questionId, value);
        }
    }

    public void addItem(String equalName, String equalValue) {
        Map<String, String> equal = new HashMap<>();
        equal.put(equalName, equalValue);
        // showOn is created on first use, so addItem("a", "1") on a fresh item gives [{a=1}].
        if (showOn == null) {
            showOn = new ArrayList<>();
        }
        showOn.add(equal);
    }
}
