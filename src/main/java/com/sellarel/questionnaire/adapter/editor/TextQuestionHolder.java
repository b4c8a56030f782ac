/*
 * Shows a question's title as read-only text in a list row: bind casts the question to
 * UnknownProfileQuestion, fills the title and sizes the row from its visible flag, while highlight
 * and edit state are ignored. The change listener is stored but never called here.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.profile.databinding.TextItemBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.UnknownProfileQuestion;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

/**
 * 非文字的编辑控件，直接显示文字，不处理任何事件
 */

public class TextQuestionHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    /**
     * Kept only to satisfy QuestionnaireItemView; nothing in this holder fires it.
     */
    protected QuestionnaireChangeListener listener;

    private TextItemBinding binding;
    private UnknownProfileQuestion question;


    public TextQuestionHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);

    }

    @Override
    public void setChangeListener(QuestionnaireChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setHighlighted(boolean highlight) {
    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void bind(BaseQuestion question, int index) {
        // Throws ClassCastException for any other BaseQuestion subtype.
        this.question = (UnknownProfileQuestion)question;

        binding.titleText.setText(this.question.title);
        binding.titleText.setFocusable(false);
        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Passes a fixed width of 50 rather than a width derived from the title.
        ViewLayoutUtils.setViewExpanded(itemView, this.question.visible, 50);

    }
}
