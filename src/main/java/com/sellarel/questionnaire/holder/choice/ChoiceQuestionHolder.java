/*
 * Answers a single-option question whose stored value is an option key, while the row shows the
 * matching label. bind converts the key to its label via toLabel and, when the title or label is 8
 * or more characters, switches the row to wrap-content with the answer below the title. A tap
 * opens either a plain single-choice AlertDialog or, for style 202, a ChooseDialogFragment; both
 * write option keys back into the question and notify the change listener. The question must be an
 * EnumQuestion, and the row's context must be an AppCompatActivity for the fragment path.
 */
package com.sellarel.questionnaire.holder.choice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.profile.R;
import com.sellarel.questionnaire.dialog.ChooseDialogFragment;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.EnumQuestion;
import com.sellarel.questionnaire.option.LabeledValue;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ChoiceQuestionHolder extends BaseQuestionHolder {


    public ChoiceQuestionHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bind(BaseQuestion question, int index) {
        super.bind(question, index);
        // super.bind already showed the raw key; the label computed here replaces it at the end of
        // this method.
        String value = toLabel(question.getValue());
        if (question.title.length() >= 8 || value.length() >= 8) {
            cellWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewLayoutUtils.layoutBelow(binding.answerText, binding.titleText, false);
            binding.answerText.setMaxWidth(DensityUtil.dpToPxInt(itemView.getContext(), 720));
            ViewLayoutUtils.setViewExpanded(itemView, question.visible, cellWidth);

        }

        binding.answerText.setText(value);
    }


    private String toLabel(String value) {
        for (LabeledValue option : ((EnumQuestion) question).getOptions()) {
            // Keys match case-insensitively and the first match wins; with no match the value is
            // returned unchanged, so a stored key with no option shows as that key.
            if (option.key.equalsIgnoreCase(value)) {
                value = option.value;
                break;
            }
        }

        return value;
    }


    /**
     * Reverse of toLabel, but exact-case on the label; an empty or unknown label maps to an empty
     * string.
     */
    private String toValue(String label) {
        String value = "";
        if (StringUtil.isEmpty(label)) {
            return "";
        }

        for (LabeledValue option : ((EnumQuestion) question).getOptions()) {
            if (label.equals(option.value)) {
                value = option.key;
                break;
            }
        }

        return value;
    }

    @Override
    public void onItemClick(final View view) {
        final EnumQuestion question = (EnumQuestion) this.question;
        final List<LabeledValue> options = question.getOptions();

        // 根据配置的样式进行渲染
        if (question.style == 0) {
            showSingleChoiceDialog(options);
        } else if (question.style == 202) {
            showChoiceDialog(options);
        } else {
            showSingleChoiceDialog(options);
        }
    }

    private void showSingleChoiceDialog(final List<LabeledValue> options) {
        CharSequence[] items = new CharSequence[options.size()];

        for (int i = 0; i < items.length; ++i) {
            LabeledValue option = options.get(i);
            items[i] = option.value;
        }

        int checkedItemIndex = -1;
        // No break, so if several options share the stored key the last one is checked; -1 leaves
        // nothing checked.
        for (int i = 0; i < options.size(); i++) {
            if (TextUtils.equals(options.get(i).key, question.getValue())) {
                checkedItemIndex = i;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(itemView.getContext())
                .setIcon(R.drawable.radio_selector)
                .setSingleChoiceItems(items, checkedItemIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes items, built in the same order as options, so it maps
                        // straight back to the option key.
                        question.setValue(options.get(which).key);
                        listener.onValueChanged();
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_questionnaire_bg);

        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Tapping outside dismisses without changing the value.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showChoiceDialog(final List<LabeledValue> options) {
        ArrayList<String> allItems = new ArrayList<>();
        ArrayList<String> allPlaceholders = new ArrayList<>();
        int checkedItemIndex = -1;
        for (int i = 0; i < options.size(); i++) {
            allItems.add(options.get(i).value);
            allPlaceholders.add(options.get(i).placeholder);
            if (TextUtils.equals(options.get(i).key, question.getValue())) {
                checkedItemIndex = i;
            }
        }

        LinkedHashSet<Integer> preCheckedIndices = new LinkedHashSet<>();
        // Holds just one index, the one matched from the stored key, or -1 when none matched.
        preCheckedIndices.add(checkedItemIndex);
        AppCompatActivity activity = (AppCompatActivity) itemView.getContext();
        ChooseDialogFragment newInstance = ChooseDialogFragment.newInstance("", true, allItems, allPlaceholders, preCheckedIndices);
        newInstance.setListener(new ChooseDialogFragment.ChooseListener() {
            @Override
            public void onConfirmed(List<String> selectedItems) {
                StringBuilder builder = new StringBuilder();
                // Each chosen label goes back to its key and the keys are comma-joined, e.g.
                // labels Red and Blue with keys r and b give r,b; an unknown label adds an empty
                // entry.
                for (int i = 0; i < selectedItems.size(); i++) {
                    builder.append(toValue(selectedItems.get(i)));
                    if (i < selectedItems.size() - 1) {
                        builder.append(",");
                    }
                }
                question.setValue(builder.toString());
                listener.onValueChanged();
            }

            @Override
            public void onCancelled() {

            }
        });

        newInstance.show(activity.getSupportFragmentManager(), "choose");
    }


}
