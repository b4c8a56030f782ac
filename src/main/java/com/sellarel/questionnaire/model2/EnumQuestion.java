/*
 * Turns a validator like "enum:A=x,B=y" into LabeledValue options, cached in a list that
 * getOptions fills on its first call. Each parse also recomputes the inherited style: 202 when any
 * option has a placeholder, 201 for exactly two options whose value strings are shorter than two
 * characters, and 0 otherwise. setOptions instead builds options from each key passed twice and
 * leaves validator and style as they were.
 */
package com.sellarel.questionnaire.model2;

import com.google.gson.Gson;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.option.LabeledValue;

import java.util.ArrayList;
import java.util.List;

public class EnumQuestion extends BaseQuestion {
    // you have to use getOptions() method
    // before add new option here
    private transient List<LabeledValue> options;

    public static EnumQuestion createTemplate() {
        String ss = "{\"profileid\":\"template_7\",\"name\":\"吸烟情况\",\"title\":null,\"validator\":\"enum:A=仍在吸烟,B=已戒烟,C=从未戒烟\",\"cond\":null,\"rule\":\"一、基本信息\",\"unit\":\"\",\"showon\":null,\"private\":\"Y\",\"style\":0,\"required\":\"Y\",\"placeholder\":null,\"value\":\"B\",\"isExpired\":\"Y\"}";
        Gson gson = new Gson();
        return gson.fromJson(ss, EnumQuestion.class);
    }

    public EnumQuestion(QuestionItem item) {
        super(item);
    }

    /**
     * Parses lazily on first call; setOptions and setYesNoOptions replace the cached list.
     */
    public List<LabeledValue> getOptions() {
        if (options == null) {
            parseOptions();
        }
        return options;
    }

    /**
     * 将 validator 设为 enum:A=是,B=否 并重新解析选项
     *
     * @param text 未使用
     */
    public void setYesNoOptions(String text) {
        validator = "enum:A=是,B=否";
        parseOptions();
    }

    public void setOptions(String[] list) {
        options = new ArrayList<>();
        for (String key : list) {
            LabeledValue item = new LabeledValue(key, key);
            options.add(item);
        }
    }

    // 去掉 "enum:" 后按逗号拆分为选项，并据此更新 style
    private void parseOptions() {
        options = new ArrayList<>();
        String text = validator.replace("enum:", "");
        if (!StringUtil.isBlank(text)) {
            String[] list = text.split(",");
            for (String value : list) {
                // Empty pieces from ",," or a trailing comma are skipped.
                if (value.length() > 0) {
                    LabeledValue item = new LabeledValue(value);
                    options.add(item);
                }
            }
        }
        // Set after the list is built, so every reparse, setYesNoOptions included, resets style to
        // match the new options.
        style = validateOptions();
    }

    private int validateOptions() {
        if (options == null) {
            parseOptions();
        }
        if (options.isEmpty()) {
            return 0;
        }

        boolean hasImage = false;
        for (LabeledValue item : options) {
            if (!StringUtil.isEmpty(item.placeholder)) {
                hasImage = true;
                break;
            }
        }
        if (hasImage) {
            return 202;
        }
        if (options.size() == 2 && options.get(0).value.length() < 2 && options.get(1).value.length() < 2) {
            return 201;
        }

        return 0;
    }
}
