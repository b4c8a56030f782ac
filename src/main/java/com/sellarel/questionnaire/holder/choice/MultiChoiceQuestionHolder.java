/*
 * Answers a multi-option question whose stored value is a comma-separated list of option keys,
 * shown as tags of their labels. bind fills the title and tags and routes taps on the tags, the
 * select prompt and the row to onItemClick. onItemClick marks stored keys as pre-checked and opens
 * either a SelectDialogFragment (style 0 with no URL template) or a ChooseDialogFragment. Both
 * confirm paths end in saveSelection, which turns labels back into keys, stores them, redraws the
 * tags, resizes the row and tells the change listener. The question must be a MuboxQuestion and
 * the context an AppCompatActivity.
 */
package com.sellarel.questionnaire.holder.choice;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.profile.databinding.TagAnswerBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.dialog.ChooseDialogFragment;
import com.sellarel.questionnaire.dialog.SelectDialogFragment;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.MuboxQuestion;
import com.sellarel.questionnaire.option.LabeledValue;
import com.sellarel.questionnaire.util.ViewLayoutUtils;
import com.sellarel.widget.TagItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class MultiChoiceQuestionHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    protected BaseQuestion question;
    protected QuestionnaireChangeListener listener;
    protected boolean editable;
    /**
     * Nothing in this class changes it, so rows wrap their content.
     */
    protected int cellWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    protected TagAnswerBinding binding;

    public MultiChoiceQuestionHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);

    }

    @Override
    public void setHighlighted(boolean highlight) {
        if (highlight) {
            binding.rootLayout.setBackgroundColor(0x32FF7373);
        } else {
            binding.rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setChangeListener(QuestionnaireChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void bind(BaseQuestion question, int index) {
        this.question = question;

        binding.titleText.setText(question.title);
        String value = question.getValue();

        // Keys are turned into labels before display, e.g. stored a,c over options a/A, b/B, c/C
        // shows tags A and C.
        showTags(formatLabels(value));
        View.OnClickListener tab = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
                // Clears the highlight after the dialog has been opened.
                setHighlighted(false);
            }
        });


        binding.tagAnswer.setOnTagClickListener(tab);
        binding.selectLabel.setOnClickListener(tab);
        binding.rootLayout.setOnClickListener(tab);
        ViewLayoutUtils.setViewExpanded(itemView, question.visible, cellWidth);

        // 不可编辑时隐藏提示并禁用点击
        if (!editable) {
            binding.selectLabel.setVisibility(View.INVISIBLE);
            binding.rootLayout.setClickable(false);
            binding.tagAnswer.setClickable(false);
        }
    }

    public void onItemClick(View view) {
        MuboxQuestion question = (MuboxQuestion) this.question;
        String values = question.getValue();
        final List<LabeledValue> options = question.getOptions();

        ArrayList<String> allItems = new ArrayList<>();
        ArrayList<String> allPlaceholders = new ArrayList<>();
        LinkedHashSet<Integer> preCheckedIndices = new LinkedHashSet<>();
        // A null value gives no stored keys and nothing pre-checked; keys are compared exactly,
        // with no trimming around commas.
        List<String> storedKeys = values == null ? null : Arrays.asList(values.split(","));

        for (int i = 0; i < options.size(); i++) {
            allItems.add(options.get(i).value);
            allPlaceholders.add(options.get(i).placeholder);
            // An option starts checked when its key is one of the comma-separated keys in the stored value.
            if (storedKeys != null && storedKeys.contains(options.get(i).key)) {
                preCheckedIndices.add(i);
            }
        }

        // 根据配置的样式进行渲染
        if (question.style == 0 && !question.hasUrlTemplate()) {
            showMultiChoiceDialog(question.title, allItems, preCheckedIndices);
        } else {
            // ChooseDialogFragment also receives the per-option placeholders, which the
            // SelectDialogFragment path does not use.
            showChoiceDialog(question.title, allItems, allPlaceholders, preCheckedIndices);
        }
    }

    private void showChoiceDialog(String dialogTitle, ArrayList<String> allItems, ArrayList<String> allPlaceholders, LinkedHashSet<Integer> preCheckedIndices) {
        AppCompatActivity activity = (AppCompatActivity) itemView.getContext();
        ChooseDialogFragment newInstance = ChooseDialogFragment.newInstance(dialogTitle, false, allItems, allPlaceholders, preCheckedIndices);
        newInstance.setListener(new ChooseDialogFragment.ChooseListener() {
            @Override
            public void onConfirmed(List<String> selectedItems) {
                saveSelection(selectedItems);
            }

            @Override
            public void onCancelled() {

            }
        });

        // The question title doubles as the fragment tag.
        newInstance.show(activity.getSupportFragmentManager(), dialogTitle);
    }

    private void showMultiChoiceDialog(String dialogTitle, ArrayList<String> all, LinkedHashSet<Integer> checked) {
        AppCompatActivity activity = (AppCompatActivity) itemView.getContext();
        SelectDialogFragment newInstance = SelectDialogFragment.newInstance(dialogTitle, all, checked);
        newInstance.setListener(new SelectDialogFragment.SelectListener() {
            @Override
            public void onConfirmed(List<String> selected) {
                saveSelection(selected);
            }

            @Override
            public void onCancelled() {

            }
        });
        newInstance.show(activity.getSupportFragmentManager(), "multiple chooser");

    }

    /**
     * Each label is matched to the first option with that exact label and that option's key is
     * appended, so unknown labels are dropped; e.g. selected C and A become c,a in selection
     * order, not option order.
     */
    private void saveSelection(List<String> labels) {
        StringBuilder builder = new StringBuilder();
        List<LabeledValue> options = ((MuboxQuestion) question).getOptions();
        for (String selected : labels) {
            for (LabeledValue option : options) {
                if (option.value.equals(selected)) {
                    builder.append(option.key);
                    builder.append(',');
                    break;
                }
            }
        }

        String newValue = builder.toString();
        // Strips the one trailing comma; an empty selection stores an empty string.
        if (newValue.endsWith(",")) {
            newValue = newValue.substring(0, newValue.length() - 1);
        }

        question.setValue(newValue);

        showTags(formatLabels(question.getValue()));
        // Resizes the row after the tags are redrawn with the new selection.
        ViewLayoutUtils.setViewExpanded(itemView, question.visible, cellWidth);
        // A null listener here throws, so setChangeListener must precede any confirmed selection.
        listener.onValueChanged();
    }

    /**
     * Walks options in their own order, not the stored order, so c,a displays as A、C; keys with no
     * option are skipped and a null value yields an empty string.
     */
    private String formatLabels(String values) {
        if (values == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        List<LabeledValue> allTypes = ((MuboxQuestion) question).getOptions();
        List<String> storedKeys = Arrays.asList(values.split(","));
        for (LabeledValue type : allTypes) {
            if (type.key != null) {
                if (storedKeys.contains(type.key)) {
                    builder.append(type.value).append("、");
                }
            }
        }
        String value = builder.toString();
        if (value.length() > 0) {
            // The separator is one character, so dropping one character removes the trailing
            // separator.
            value = value.substring(0, value.length() - 1);
        }

        return value;
    }

    private void showTags(String value) {
        Log.d("mbox", "display items = " + value);
        boolean isEmpty = StringUtil.isEmpty(value);
        // No labels hides the tag view and shows the select prompt instead.
        if (isEmpty) {
            binding.tagAnswer.setVisibility(View.GONE);
            binding.selectLabel.setVisibility(View.VISIBLE);
            return;
        }

        binding.selectLabel.setVisibility(View.GONE);
        binding.tagAnswer.setVisibility(View.VISIBLE);
        // Splitting on the same separator formatLabels joins with gives one tag per label.
        String[] mediTypes = value.split("、");

        binding.tagAnswer.clearTags();
        binding.tagAnswer.prepareTags();
        if (mediTypes.length > 0) {
            for (String type : mediTypes) {
                TagItem tag = new TagItem(type, true, 0xFF333333, 0xFFF6F8F9);
                binding.tagAnswer.addTag(tag);
            }
        }
        // Schedules a redraw 100 ms later, after the new tags have been added.
        binding.tagAnswer.postInvalidateDelayed(100);

    }
}
