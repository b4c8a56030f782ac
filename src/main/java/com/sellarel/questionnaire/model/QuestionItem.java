/*
 * Models one questionnaire question as Gson maps it from the server, plus transient state that is
 * never serialized: a visibility flag, a saved value snapshot and a cached type code. getType
 * derives the type from the validator string through parseType and caches it. matchesCondition
 * tests the current value against a condition string written with operator prefixes. Getters
 * return "" when name, rule or value is null.
 */
package com.sellarel.questionnaire.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description:问题表
 */
public class QuestionItem implements Serializable {
    @SerializedName("profileid")
    public String profileId;
    @SerializedName("rule")
    public String rule;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("value")
    public String value;
    @SerializedName("unit")
    public String unit;
    @SerializedName("cond")
    public String condition;
    @SerializedName("validator")
    public String validator;
    @SerializedName("showon")
    public List<Map<String, String>> showOn;
    @SerializedName("private")
    public String privateFlag;
    @SerializedName("isExpired")
    public String expired;
    @SerializedName("required")
    public String required;
    @SerializedName("placeholder")
    public String placeholder;
    @SerializedName("style")
    public Integer style;

    /* 缓存条件是否用来显示 */
    public transient boolean visible = true;


    /* 缓存值 */
    private transient String snapshot;
    /**
     * -1 means not computed yet; getType treats only values above 0 as cached.
     */
    protected transient int cachedType = -1;

    public QuestionItem() {
    }

    /**
     * Copies every serialized field plus cachedType and visible, but not snapshot. showOn is
     * shared, so both items refer to the same list.
     */
    public QuestionItem(QuestionItem qi) {
        this.profileId = qi.profileId;
        this.rule = qi.rule;
        this.name = qi.name;
        this.title = qi.title;
        this.value = qi.value;
        this.unit = qi.unit;
        this.condition = qi.condition;
        this.validator = qi.validator;
        this.showOn = qi.showOn;
        this.privateFlag = qi.privateFlag;
        this.expired = qi.expired;
        this.required = qi.required;
        this.placeholder = qi.placeholder;
        this.style = qi.style;
        this.cachedType = qi.cachedType;
        this.visible = qi.visible;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * snapshot is transient, so the saved value is not part of serialized data.
     */
    public void saveSnapshot() {
        this.snapshot = value;
    }

    public boolean isEditable() {
        return true;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    /**
     * A missing style reads as 0.
     */
    public int getStyle() {
        return style == null ? 0 : style;
    }

    /**
     * "num" parses to 0, which is not above 0, so it is parsed again on each call; other types are
     * parsed once.
     */
    public int getType() {
        if (cachedType > 0) {
            return cachedType;
        } else {
            cachedType = parseType(validator);
            return cachedType;
        }
    }

    /**
     * Only exactly "Y" counts; "y", "N" or null all mean not required.
     */
    public boolean isRequired() {
        return required != null && required.equals("Y");
    }

    /**
     * 根据validator解析题目类型，格式为{type}或{type}:{args}，未匹配时按文本类型处理
     */
    public static int parseType(String type) {
        // String.matches needs the whole validator to match. "num" gives 0 but "num:1-100" gives
        // 1, and both "image" and "image:x" give 10. An unknown string such as "phone" falls
        // through to 5, the same as "text". "check2:x" fails "check:(.*)" and reaches the check2
        // branch.
        if (type.matches("num")) {
            return 0;
        } else if (type.matches("num:(.*)")) {
            return 1;
        } else if (type.matches("date")) {
            return 2;
        } else if (type.matches("checkbox")) {
            return 3;
        } else if (type.matches("enum:(.*)")) {
            return 4;
        } else if (type.matches("mubox:(.*)")) {
            return 6;
        } else if (type.matches("text")) {
            return 5;
        } else if (type.matches("comp:(.*)")) {
            return 7;
        } else if (type.matches("check:(.*)")) {
            return 8;
        } else if (type.matches("record:(.*)")) {
            return 9;
        } else if (type.matches("image")) {
            return 10;
        } else if (type.matches("image:(.*)")) {
            return 10;
        } else if (type.matches("address")) {
            return 11;
        } else if (type.matches("medicine")) {
            return 12;
        } else if (type.matches("check2:(.*)")) {
            return 13;
        } else if (type.matches("consult:(.*)")) {
            return 14;
        }
        return 5;
    }

    /**
     * 判断当前输入值是否满足条件
     * 支持的condition:
     * [1] ~/ :正则值为~/之后的表达式
     * [2] <> :不等于符号后的字符串；>=，>，<=，< :与符号后的数值比较
     * [3] = :等号后面的字符串
     * [4] 上述条件都不满足时，值和表达式必须完全相同
     *
     * @param condition 条件
     * @return 满足为true，否则为false
     */
    public boolean matchesCondition(String condition) {
        // A null or empty value never matches, even for a "<>" condition.
        String testVal = value;
        if (TextUtils.isEmpty(testVal)) {
            return false;
        }

        // Two-character operators are tested before ">" and "<"; otherwise ">=5" would be read as
        // ">" with reference "=5". Example: value "7" with ">=5" compares 7.0 >= 5.0 and returns
        // true.
        if (hasPrefix(condition, "~/", 2)) {
            //正则表达式
            return testVal.matches(condition.substring(2));
        } else if (hasPrefix(condition, "<>", 2)) {
            //不等于
            return !TextUtils.equals(testVal, condition.substring(2));

        } else if (hasPrefix(condition, ">=", 2)) {
            //大于等于
            String ref = condition.substring(2);
            // If either side is not numeric, this branch does not return and control falls to the
            // exact comparison at the end. For example, value "abc" with ">=5" is compared to
            // ">=5" and gives false.
            if (isNumeric(testVal) && isNumeric(ref)) {
                float val = Float.valueOf(testVal);
                float rfv = Float.valueOf(ref);
                return val >= rfv;
            }
        } else if (hasPrefix(condition, "<=", 2)) {
            //小于等于
            String ref = condition.substring(2);
            if (isNumeric(testVal) && isNumeric(ref)) {
                float val = Float.valueOf(testVal);
                float rfv = Float.valueOf(ref);
                return val <= rfv;
            }
        } else if (hasPrefix(condition, ">", 1)) {
            //大于
            String ref = condition.substring(1);
            if (isNumeric(testVal) && isNumeric(ref)) {
                float val = Float.valueOf(testVal);
                float rfv = Float.valueOf(ref);
                return val > rfv;
            }
        } else if (hasPrefix(condition, "<", 1)) {
            //小于
            String ref = condition.substring(1);
            if (isNumeric(testVal) && isNumeric(ref)) {
                float val = Float.valueOf(testVal);
                float rfv = Float.valueOf(ref);
                return val < rfv;
            }
        } else if (hasPrefix(condition, "=", 1)) {
            //等于
            return TextUtils.equals(condition.substring(1), testVal);
        }

        // Reached when no operator prefix matched or a numeric test was skipped; the whole
        // condition must equal the value.
        return TextUtils.equals(condition, testVal);
    }

    private boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // Accepts an optional minus, digits and an optional fraction: "-3.5" passes, while ".5",
        // "+1" and "1e3" do not.
        Pattern pattern = Pattern.compile("^(-?\\d+)(\\.\\d+)?");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }


    /**
     * Callers pass the prefix length as length. Because contains(prefix) must hold first, str is
     * at least that long when substring runs.
     */
    private boolean hasPrefix(String str, String prefix, int length) {
        return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(prefix) && str.contains(prefix) && length >= 0 && TextUtils.equals(prefix, str.substring(0, length));
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getRule() {
        return rule == null ? "" : rule;
    }

    public Boolean getDefaultFlag() {
        return null;
    }

    public String getDisplayValue() {
        return getValue();
    }

    public String getUnit() {
        return unit;
    }

    public String getProfileId() {
        return profileId;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns a new list holding the same maps, so adding or removing entries leaves showOn
     * unchanged, but edits to a map are shared. A null showOn stays null.
     */
    public List<Map<String, String>> getShowOnList() {
        if (showOn == null) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>();
        list.addAll(showOn);
        return list;
    }


}
