/*
 * Immutable name/value pair whose toString renders "name：value" with a full-width colon. A blank
 * value is replaced by a fixed placeholder text.
 */
package com.sellarel.questionnaire.model;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.util.StringUtil;

import java.io.Serializable;
import java.util.Locale;

public class NamedValue implements Serializable {
    @SerializedName("typename")
    private String typeName;
    @SerializedName("value")
    private String value;

    public NamedValue(String name, String value) {
        this.typeName = name;
        this.value = value;
    }

    public String getName() {
        return typeName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Both arguments are strings, so the locale does not change the output.
        return String.format(Locale.CHINA, "%s：%s", typeName, StringUtil.isBlank(value) ? "未填写" : value);
    }
}
