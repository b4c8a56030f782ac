/*
 * Variant of the base text row that binds a second layout and sizes itself to its content. It
 * overrides bindViews and the getters so the inherited bind runs unchanged against that binding.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.profile.databinding.EditAnswerBinding;

public class CompactEditorHolder extends BaseEditorHolder {

    public CompactEditorHolder(View itemView) {
        super(itemView);
        // WRAP_CONTENT is negative, so setViewExpanded uses it as is instead of converting it from
        // dp.
        itemHeight = RecyclerView.LayoutParams.WRAP_CONTENT;
    }

    private EditAnswerBinding binding2;
    @Override
    protected void bindViews() {
        binding2 = android.databinding.DataBindingUtil.bind(itemView);
    }

    @Override
    protected View getContainer() {
        return binding2.container;
    }

    @Override
    protected TextView getLabel() {
        return binding2.label;
    }

    @Override
    protected EditText getInput() {
        return binding2.input;
    }
}
