/*
 * Inline text row that binds a TextQuestion's name, placeholder and value, and copies each edit
 * into the question through a text watcher that is replaced on every bind. The row always wraps
 * its content; a hidden question collapses it, and a hidden or read-only one locks the input.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.sellarel.profile.databinding.EditAnswerItemBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.TextQuestion;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

public class InlineTextHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    private EditAnswerItemBinding binding;
    private TextQuestion question;
    protected QuestionnaireChangeListener changeListener;
    protected boolean editable;
    private TextWatcher textWatcher;

    public InlineTextHolder(View itemView) {
        super(itemView);
        binding = android.databinding.DataBindingUtil.bind(itemView);
    }

    @Override
    public void setChangeListener(QuestionnaireChangeListener questionnaireChangeListener) {
        this.changeListener = questionnaireChangeListener;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            binding.container.setBackgroundColor(0x32FF7373);
        } else {
            binding.container.setBackgroundColor(0xffffffff);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void bind(BaseQuestion q, int position) {
        question = (TextQuestion) q;
        binding.label.setText(question.name);
        binding.input.setHint(question.placeholder);
        // The old watcher is removed before setText, otherwise the new text would fire it,
        // clearing the highlight and writing back into the question, and a reused input would gain
        // one more watcher per bind.
        if (textWatcher != null) {
            binding.input.removeTextChangedListener(textWatcher);
        }
        binding.input.setText(question.getValue());
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Typing clears any validation highlight before the text changes.
                setHighlighted(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // Every change is stored at once; the change listener is not called from here.
                question.setValue(value);
                onTextEdited(value);
            }
        };
        binding.input.addTextChangedListener(textWatcher);
        // WRAP_CONTENT is negative, so setViewExpanded keeps it instead of treating it as dp.
        ViewLayoutUtils.setViewExpanded(itemView, question.visible, RecyclerView.LayoutParams.WRAP_CONTENT);
        ViewLayoutUtils.setEditable(binding.input, question.visible);
        // Runs after the visibility step so a read-only row stays locked; the input's background
        // drawable is removed as well.
        if (!editable) {
            ViewLayoutUtils.setEditable(binding.input, false);
            binding.input.setBackgroundResource(0);
        }
    }

    private void onTextEdited(String value) {

    }
}
