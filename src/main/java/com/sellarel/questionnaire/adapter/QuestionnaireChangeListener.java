/*
 * Callback that some editor rows call after they store a committed answer in their question.
 */
package com.sellarel.questionnaire.adapter;

public interface QuestionnaireChangeListener {

    void onValueChanged();

}
