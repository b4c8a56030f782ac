/*
 * Shows a questionnaire item whose value holds an answer in JSON. bind decodes it with Gson into a
 * QuestionnaireAnswer and formats the item name together with that answer into the content text of
 * the triple-summary layout.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.model.QuestionnaireAnswer;
import com.sellarel.subscribe.databinding.TripleSummaryBinding;

import java.util.Locale;

public class GsonSummaryHolder extends BaseQuestionViewHolder {

    private TripleSummaryBinding binding;

    public GsonSummaryHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(QuestionItem item) {
        // A new Gson instance is built on every bind, and the item value must be JSON that fits
        // QuestionnaireAnswer.
        QuestionnaireAnswer answers = new Gson().fromJson(item.getValue(), QuestionnaireAnswer.class);
        binding.contentText.setText(String.format(Locale.CHINA, "", item.getName(), answers.getAnswer()));
    }
}
