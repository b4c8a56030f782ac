/*
 * Parses a "mubox:"-prefixed, comma-separated validator into LabeledValue options on demand.
 * Unlike EnumQuestion it leaves style unchanged. hasUrlTemplate reports whether the validator
 * contains "{{http".
 */
package com.sellarel.questionnaire.model2;

import com.google.gson.Gson;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.option.LabeledValue;

import java.util.ArrayList;
import java.util.List;

public class MuboxQuestion extends BaseQuestion {
    /**
     * Not transient, so Gson writes the list; getOptions also treats a null list as empty.
     */
    private List<LabeledValue> options = new ArrayList<>();

    public static MuboxQuestion createTemplate() {
        String ss = "{\"profileid\":\"template_7\",\"name\":\"吸烟情况\",\"title\":null,\"validator\":\"mubox:A=仍在吸烟,B=已戒烟,C=从未戒烟\",\"cond\":null,\"rule\":\"一、基本信息\",\"unit\":\"\",\"showon\":null,\"private\":\"Y\",\"style\":0,\"required\":\"Y\",\"placeholder\":null,\"value\":\"B\",\"isExpired\":\"Y\"}";
        Gson gson = new Gson();
        return gson.fromJson(ss, MuboxQuestion.class);
    }

    public MuboxQuestion(QuestionItem item) {
        super(item);
    }

    public List<LabeledValue> getOptions() {
        if (options == null) {
            options = new ArrayList<>();
        }
        // An empty list triggers parsing on each call, so a validator that yields no options is
        // parsed again every time.
        if (options.isEmpty()) {
            parseOptions();
        }
        return options;
    }

    public boolean hasUrlTemplate() {
        return validator.contains("{{http");
    }

    private void parseOptions() {
        // Appends to the existing list rather than replacing it; "mubox:A=x,,B=y" adds two
        // options.
        String text = validator.replace("mubox:", "");
        if (!StringUtil.isBlank(text)) {
            String[] list = text.split(",");
            for (String value : list) {
                if (value.length() > 0) {
                    LabeledValue item = new LabeledValue(value);
                    options.add(item);
                }
            }
        }
    }
}
