/*
 * Free-text row that binds a TextQuestion to a label and an input, and writes every keystroke
 * straight into the question through a text watcher rather than through the change listener. Views
 * are reached only through bindViews and the three getters, so a subclass can swap in another
 * layout binding by overriding them. bind resets the row's text, watcher, size, lock state and
 * input visibility on each call, since the holder is reused for other questions.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.profile.databinding.EditAnswerRowBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.TextQuestion;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

public class BaseEditorHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    /**
     * Row height in dp handed to setViewExpanded; negative layout constants such as WRAP_CONTENT
     * pass through unconverted.
     */
    protected int itemHeight = 80;
    private EditAnswerRowBinding binding;
    private TextQuestion question;
    protected QuestionnaireChangeListener changeListener;
    protected boolean editable;
    /**
     * Watcher currently attached to the input, kept so the next bind can detach it.
     */
    private TextWatcher inputWatcher;

    protected void bindViews() {
        binding = android.databinding.DataBindingUtil.bind(itemView);
    }

    protected View getContainer() {
        return binding.container;
    }

    protected TextView getLabel() {
        return binding.label;
    }

    protected EditText getInput() {
        return binding.input;
    }

    @Override
    public void setChangeListener(QuestionnaireChangeListener questionnaireChangeListener) {
        this.changeListener = questionnaireChangeListener;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // Works only after the first bind, because getContainer needs the binding that bindViews
        // creates.
        if (highlighted) {
            getContainer().setBackgroundColor(0x32FF7373);
        } else {
            getContainer().setBackgroundColor(0xffffffff);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public BaseEditorHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(BaseQuestion q, int position) {
        // Must run first: every getter used below reads the binding it creates.
        bindViews();
        // Dropping the previous watcher keeps watchers from piling up on a reused input, and keeps
        // the setText below from firing it, which would clear the highlight and write the text
        // back into the question.
        if (inputWatcher != null) {
            getInput().removeTextChangedListener(inputWatcher);
        }
        question = (TextQuestion) q;
        getLabel().setText(question.name);
        getInput().setHint(question.placeholder);
        getInput().setText(question.getValue());

        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears a validation highlight.
                setHighlighted(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // Stores the text after every change; nothing here calls the change listener.
                question.setValue(value);
            }
        };
        getInput().addTextChangedListener(inputWatcher);

        // A hidden question collapses the row to zero size and locks its input; a visible one gets
        // itemHeight and an unlocked input.
        ViewLayoutUtils.setViewExpanded(itemView, question.visible, itemHeight);
        ViewLayoutUtils.setEditable(getInput(), question.visible);

        // Runs after the visibility step so a read-only row stays locked even when visible; the
        // input's background drawable is removed too.
        if (!editable) {
            ViewLayoutUtils.setEditable(getInput(), false);
            getInput().setBackgroundResource(0);
        }

        // A style value of 400 hides the input and leaves only the label; any other style shows it
        // again, which a reused row needs.
        if (question.style.intValue() == 400) {
            getInput().setVisibility(View.GONE);
        } else {
            getInput().setVisibility(View.VISIBLE);
        }
    }
}
