/*
 * Single numeric-input row that commits its answer when the input loses focus: the text is stored
 * on the question, the underline and keyboard reset, and the change listener notified. Tapping the
 * input frame moves focus into the input, and gaining focus selects the underline, puts the cursor
 * at the end and opens the keyboard. The name-length checks are used by LimitedInputHolder to pick
 * a layout.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.View;

import com.sellarel.profile.R;
import com.sellarel.profile.databinding.QuestionLimitBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.util.KeyboardUtils;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

public class EditorHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    /**
     * Row height in dp passed to setViewExpanded; subclasses may change it before the row is
     * sized.
     */
    protected int itemHeight = 80;
    protected QuestionLimitBinding binding;
    protected BaseQuestion question;
    protected QuestionnaireChangeListener changeListener;
    protected boolean editable;

    /**
     * True for names longer than 8 characters: a 9-character name counts, an 8-character one does
     * not.
     */
    protected boolean isLongValue() {
        return question.name != null && question.name.length() > 8;
    }

    /**
     * True past 16 characters, so every very long name is also long.
     */
    protected boolean isVeryLongValue() {
        return question.name != null && question.name.length() > 16;
    }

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

    public EditorHolder(View itemView) {
        super(itemView);
        binding = android.databinding.DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(BaseQuestion q, int position) {
        // Kept in a field so the focus listener reads whichever question is bound when focus
        // changes.
        question = q;
        binding.title.setText(q.name);
        binding.input.setText(q.getValue());
        binding.unit.setText(q.unit);
        binding.input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Refreshes the shared input manager from this row's context before the keyboard helpers
        // use it.
        KeyboardUtils.initManager(itemView.getContext());

        binding.inputFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.input.requestFocus();
            }
        });

        binding.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("editor", "focus changed = " + hasFocus);
                // On focus loss the text is saved even when unchanged, and the listener fires each
                // time; setChangeListener must have run first, since the call has no null check.
                if (!hasFocus) {
                    String value = binding.input.getText().toString();
                    question.setValue(value);
                    binding.inputFrame.setBackgroundResource(R.drawable.editor_underline);
                    KeyboardUtils.hideKeyboard(itemView);
                    changeListener.onValueChanged();
                    binding.input.clearFocus();
                    Log.i("editor", "value changed = " + value);
                } else {
                    Log.i("editor", "backgound changed = editor_underline_selected");
                    binding.inputFrame.setBackgroundResource(R.drawable.editor_underline_selected);
                    // Cursor goes to the end of the stored value, or 0 when none is stored; for a
                    // stored "42" it lands at 2.
                    int n = question.getValue() == null ? 0 : question.getValue().length();
                    binding.input.setSelection(n);
                    KeyboardUtils.showKeyboard(binding.input, itemView);
                    // Focusing the row clears any validation highlight.
                    setHighlighted(false);
                }
            }
        });

        ViewLayoutUtils.setViewExpanded(itemView, q.visible, itemHeight);
        ViewLayoutUtils.setEditable(binding.input, q.visible);

        // Checked after the visibility step so a read-only row stays locked; dropping the frame
        // background hides the underline.
        if (!editable) {
            binding.inputFrame.setBackgroundResource(0);
            ViewLayoutUtils.setEditable(binding.input, false);
        }
    }
}
