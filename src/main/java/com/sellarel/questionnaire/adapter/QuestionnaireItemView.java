/*
 * Contract that the editor row holders implement; most holders read the editable flag inside bind,
 * so setEditable has to come before bind to take effect.
 */
package com.sellarel.questionnaire.adapter;

import com.sellarel.questionnaire.model2.BaseQuestion;

public interface QuestionnaireItemView {

    void setChangeListener(QuestionnaireChangeListener questionnaireChangeListener);

    void bind(BaseQuestion q, int position);

    void setHighlighted(boolean highlighted);

    void setEditable(boolean editable);
}
