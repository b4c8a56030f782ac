/*
 * Numeric row that stores its input on the question and notifies the change listener each time the
 * input loses focus, with no range check. Gaining focus opens the keyboard and clears the
 * highlight; visibility and the editable flag decide whether the input can take focus.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;

import com.sellarel.profile.databinding.QuestionInputBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.util.KeyboardUtils;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

public class TextEditorHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    /**
     * Row height in dp passed to setViewExpanded.
     */
    protected int itemHeight = 120;
    protected QuestionInputBinding binding;
    protected BaseQuestion question;
    protected QuestionnaireChangeListener changeListener;
    protected boolean editable;

    @Override
    public void setChangeListener(QuestionnaireChangeListener questionnaireChangeListener) {
        this.changeListener = questionnaireChangeListener;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            binding.container.setBackgroundColor(0x32FF7373);
        } else {
            binding.container.setBackgroundColor(0xffffffff);
        }
    }

    public TextEditorHolder(View itemView) {
        super(itemView);
        binding = android.databinding.DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(BaseQuestion q, int position) {
        question = q;
        binding.title.setText(q.name);
        binding.input.setText(q.getValue());
        binding.unit.setText(q.unit);
        binding.input.setInputType(InputType.TYPE_CLASS_NUMBER);

        KeyboardUtils.initManager(itemView.getContext());

        binding.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss stores the text even when unchanged or empty; setChangeListener must
                // have run first, as the listener is called without a null check.
                if (!hasFocus) {
                    String value = binding.input.getText().toString();
                    question.setValue(value);
                    changeListener.onValueChanged();
                    KeyboardUtils.hideKeyboard(itemView);
                } else {
                    KeyboardUtils.showKeyboard(binding.input, itemView);
                    setHighlighted(false);
                }
            }
        });

        ViewLayoutUtils.setViewExpanded(itemView, q.visible, itemHeight);
        ViewLayoutUtils.setEditable(binding.input, q.visible);

        // Runs after the visibility step so a read-only row stays locked even when its question is
        // visible.
        if (!editable) {
            ViewLayoutUtils.setEditable(binding.input, false);
        }

    }
}
