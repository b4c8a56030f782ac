/*
 * Row that shows an unknown-sub-profile question's title as a non-focusable action label; it keeps
 * a change listener but ignores highlight and editable state.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.profile.databinding.QuestionActionBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.UnknownSubProfileQuestion;

public class ActionHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    private QuestionActionBinding binding;
    private UnknownSubProfileQuestion question;
    protected QuestionnaireChangeListener changeListener;

    public ActionHolder(View itemView) {
        super(itemView);
        binding = android.databinding.DataBindingUtil.bind(itemView);
    }

    @Override
    public void setChangeListener(QuestionnaireChangeListener questionnaireChangeListener) {
        this.changeListener = questionnaireChangeListener;
    }

    @Override
    public void setHighlighted(boolean highlighted) {


    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void bind(BaseQuestion q, int position) {
        // The cast requires the caller to pass an UnknownSubProfileQuestion for this row type.
        question = (UnknownSubProfileQuestion)q;
        binding.actionText.setText(question.title);
        binding.actionText.setFocusable(false);
        binding.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


}
