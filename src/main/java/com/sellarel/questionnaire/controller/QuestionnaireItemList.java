/*
 * Converts raw QuestionItem records into typed question and form objects, plus a flat rule list
 * that interleaves group headers with answerable questions. buildRules must run first: it fills
 * items with one wrapper per source record and fills rules. findRule then searches rules by the
 * profileId of an entry in items. Forms are loaded and add their fields to rules instead of
 * themselves.
 */
package com.sellarel.questionnaire.controller;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.form.BaseForm;
import com.sellarel.questionnaire.form.ChecklistForm;
import com.sellarel.questionnaire.form.ExamForm;
import com.sellarel.questionnaire.form.MedicineForm;
import com.sellarel.questionnaire.form.PhotoForm;
import com.sellarel.questionnaire.form.ReportForm;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.BlankQuestion;
import com.sellarel.questionnaire.model2.DateQuestion;
import com.sellarel.questionnaire.model2.EnumQuestion;
import com.sellarel.questionnaire.model2.ImageQuestion;
import com.sellarel.questionnaire.model2.MuboxQuestion;
import com.sellarel.questionnaire.model2.NumberQuestion;
import com.sellarel.questionnaire.model2.RangeQuestion;
import com.sellarel.questionnaire.model2.TextQuestion;
import com.sellarel.questionnaire.model2.UnknownProfileQuestion;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireItemList {
    /**
     * One wrapper per source record, in source order, so an index here matches the same index in
     * the list given to buildRules.
     */
    private List<QuestionItem> items = new ArrayList<>();
    /**
     * Group headers (UnknownProfileQuestion), default-flag questions and the fields of loaded
     * forms, in source order.
     */
    private List<BaseQuestion> rules = new ArrayList<>();

    public List<QuestionItem> getItems() {
        return items;
    }

    public List<BaseQuestion> getRules() {
        return rules;
    }

    public void buildRules(List<QuestionItem> sourceItems) {
        // Clearing both lists makes a repeated call rebuild from scratch rather than append.
        items.clear();
        rules.clear();
        // Initial sentinel for the header check. The comparison ignores case: for rules "A", "A",
        // "b", "B" only "A" and "b" get headers. A null rule adds no header and leaves prevTag
        // unchanged.
        String prevTag = "last_rule";
        for (QuestionItem source : sourceItems) {
            // a header entry is added whenever the rule group changes
            if (source.rule != null && !source.rule.equalsIgnoreCase(prevTag)) {
                prevTag = source.rule;
                rules.add(new UnknownProfileQuestion(100, source.rule));
            }
            QuestionItem item = createItem(source);
            items.add(item);
            // Default-flag items are cast to BaseQuestion; any other item must be a BaseForm or
            // the cast throws ClassCastException.
            if (item.getDefaultFlag()) {
                rules.add((BaseQuestion) item);
            } else {
                BaseForm form = (BaseForm) item;
                // load() runs before getFields() so the form's fields are available to copy into
                // rules.
                form.load();
                rules.addAll(form.getFields());
            }
        }
    }

    private QuestionItem createItem(QuestionItem questionItem) {
        QuestionItem item;

        // Types with no case here, such as 3 and 11, fall to default and become TextQuestion, the
        // same as type 5.
        switch (questionItem.getType()) {
            default:
                item = new TextQuestion(questionItem);
                break;
            case 0:
                item = new NumberQuestion(questionItem);
                break;
            case 1:
                item = new RangeQuestion(questionItem);
                break;
            case 2:
                item = new DateQuestion(questionItem);
                break;
            case 4:
                EnumQuestion options = new EnumQuestion(questionItem);
                options.getOptions();
                item = options;
                break;
            case 5:
                item = new TextQuestion(questionItem);
                break;
            case 6:
                item = new MuboxQuestion(questionItem);
                break;
            case 7:
                item = new BlankQuestion(questionItem);
                break;
            case 8:
                item = new ExamForm(questionItem);
                break;
            case 9:
                item = new ChecklistForm(questionItem);
                break;
            case 10:
                item = new ImageQuestion(questionItem);
                break;
            case 12:
                item = new MedicineForm(questionItem);
                break;
            case 13:
                item = new PhotoForm(questionItem);
                break;
            case 14:
                item = new ReportForm(questionItem);
                break;
        }
        return item;
    }

    /**
     * Returns the first rule whose profileId starts with the profileId of items[groupIndex] and
     * whose value is empty. Returns null for an out-of-range index or when no such rule is found.
     * Matching is by prefix, so tag "12" also matches a rule with profileId "120".
     */
    public BaseQuestion findRule(int groupIndex) {
        // With an empty items list the upper bound is -1, so every index returns null.
        if (groupIndex < 0 || groupIndex > items.size() - 1) {
            return null;
        }
        final String tag = items.get(groupIndex).profileId;
        for (BaseQuestion condition : rules) {
            // Rules with an empty profileId, and rules outside the group, are skipped.
            if (StringUtil.isEmpty(condition.profileId) ||
                    !condition.profileId.startsWith(tag)) {
                continue;
            }
            if (StringUtil.isEmpty(condition.getValue())) {
                return condition;
            }
        }
        return null;
    }

}
