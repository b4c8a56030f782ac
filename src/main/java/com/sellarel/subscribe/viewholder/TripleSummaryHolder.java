/*
 * Shows a questionnaire item as one formatted line made from its name, display value and unit,
 * using the triple-summary layout.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.subscribe.databinding.TripleSummaryBinding;

import java.util.Locale;

public class TripleSummaryHolder extends BaseQuestionViewHolder {

    private TripleSummaryBinding binding;

    public TripleSummaryHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(QuestionItem item) {
        // Locale.CHINA fixes how the arguments are formatted, whatever the device locale is.
        binding.contentText.setText(String.format(Locale.CHINA, "", item.getName(), item.getDisplayValue(), item.getUnit()));
    }
}
