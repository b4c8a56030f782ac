/*
 * Shared row holder for questions answered by a single tappable text field. bind stores the
 * question and routes taps on the row and on the answer text to the subclass's onItemClick, then
 * clears the highlight. It also fills title and answer and sizes the row with cellWidth, which
 * subclasses may change. Because bind reads editable, setEditable must run before bind for the
 * read-only styling to apply.
 */
package com.sellarel.questionnaire.holder.choice;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.profile.databinding.TextAnswerBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

public abstract class BaseQuestionHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    protected BaseQuestion question;
    protected QuestionnaireChangeListener listener;
    /**
     * Row width passed to setViewExpanded; subclasses replace it, for example with WRAP_CONTENT.
     */
    protected int cellWidth = 80;
    protected boolean editable;
    protected TextAnswerBinding binding;

    public BaseQuestionHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);

    }

    @Override
    public void setHighlighted(boolean highlight) {
        if (highlight) {
            binding.rootLayout.setBackgroundColor(0x32FF7373);
        } else {
            binding.rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void bind(BaseQuestion question, int index) {
        this.question = question;

        View.OnClickListener tab = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
                // Runs after onItemClick, so a dialog opened there is already showing when the
                // highlight turns white.
                setHighlighted(false);
            }
        };

        binding.rootLayout.setOnClickListener(tab);
        binding.answerText.setOnClickListener(tab);


        binding.titleText.setText(question.title);
        binding.answerText.setText(question.getValue());

        // An answer of 1 to 7 characters gets a 180dp minimum width; an empty, null or 8+
        // character answer gets 0, letting the field shrink to its text.
        if (!TextUtils.isEmpty(question.getValue()) && question.getValue().length() < 8) {
            binding.answerText.setMinWidth(DensityUtil.dpToPxInt(itemView.getContext(), 180));
        } else {
            binding.answerText.setMinWidth(DensityUtil.dpToPxInt(itemView.getContext(), 0));
        }

        ViewLayoutUtils.setViewExpanded(itemView, question.visible, cellWidth);

        // 不可编辑时文本框不能点击，并去掉背景和图标
        if (!editable) {
            binding.answerText.setClickable(false);
            binding.rootLayout.setClickable(false);
            // Resource id 0 removes the background drawable.
            binding.answerText.setBackgroundResource(0);
            binding.answerText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void setChangeListener(QuestionnaireChangeListener listener) {
        this.listener = listener;
    }

    public abstract void onItemClick(View view);
}
