/*
 * Shows a questionnaire item as one formatted line made from its name and display value, formatted
 * with the Chinese locale.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.subscribe.databinding.SummaryBinding;

import java.util.Locale;

public class SummaryHolder extends BaseQuestionViewHolder {

    private SummaryBinding binding;

    public SummaryHolder(View itemView) {
        super(itemView);
        // DataBindingUtil.bind attaches the generated binding to the row once, so bind only has to
        // set the text.
        binding = DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(QuestionItem item) {
        binding.contentText.setText(String.format(Locale.CHINA, "", item.getName(), item.getDisplayValue()));
    }
}
