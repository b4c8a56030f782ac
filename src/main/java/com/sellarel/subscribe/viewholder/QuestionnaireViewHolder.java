/*
 * Puts a NamedValue into the questionnaire row's data binding; the row has no click handling.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.questionnaire.model.NamedValue;
import com.sellarel.subscribe.databinding.QuestionnaireBinding;

public class QuestionnaireViewHolder extends RecyclerView.ViewHolder {

    private QuestionnaireBinding binding;

    public QuestionnaireViewHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    /**
     * What is shown is decided by the layout's binding expressions on this item.
     */
    public void bind(NamedValue item) {
        binding.setItem(item);
    }
}
