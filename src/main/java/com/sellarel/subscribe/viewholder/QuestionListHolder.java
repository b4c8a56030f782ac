/*
 * Shows a group of questionnaire items that share one rule: the first item's rule text sits above
 * a nested vertical list fed by ReportQuestionnaireItemAdapter. The list is set up once in the
 * constructor, and bindList only supplies the data.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.subscribe.adapter.ReportQuestionnaireItemAdapter;
import com.sellarel.subscribe.databinding.QuestionListBinding;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.List;

public class QuestionListHolder extends RecyclerView.ViewHolder {

    private ReportQuestionnaireItemAdapter adapter;
    private QuestionListBinding binding;

    public QuestionListHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
        adapter = new ReportQuestionnaireItemAdapter();
        // With nested scrolling off, the inner list moves with its parent instead of scrolling on
        // its own.
        binding.questionList.setNestedScrollingEnabled(false);
        binding.questionList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
        binding.questionList.setAdapter(adapter);
    }

    public void bindList(List<QuestionItem> questionList){
        // The first item decides both the rule text and the divider, so the list must hold at
        // least one item.
        QuestionItem item = questionList.get(0);
        if (item.getType() == 8){
            // Only lists whose first item has type 8 get a divider decoration.
            binding.questionList.addItemDecoration(new SimpleItemDecoration(itemView.getContext()));
        }
        binding.ruleText.setText(item.getRule());
        adapter.setItems(questionList);
    }
}
