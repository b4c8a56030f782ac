/*
 * Parses one option entry of the form key=value, with an optional {{placeholder}} part in the
 * value.
 */
package com.sellarel.questionnaire.option;

/**
 * 标签数据
 *
 */
public class LabeledValue {

    /**
     * 项目名
     */
    public String key;

    /**
     * 项目值
     */
    public String value;

    /**
     * 占位符
     */
    public String placeholder;


    public LabeledValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public LabeledValue(String data) {
        String[] arr = data.split("=");
        // Splitting "A=是" gives key "A" and value "是". "是" alone gives an empty key. Because Java
        // drops trailing empty parts, "A=" gives one part, so key becomes "" and value "A". With
        // two or more '=', as in "a=b=c", only the first '=' splits, giving key "a" and value
        // "b=c".
        if (arr.length == 1) {
            key = "";
            value = arr[0];
        } else if (arr.length == 2) {
            key = arr[0];
            value = arr[1];
        } else {
            int index = data.indexOf('=');
            key = data.substring(0, index);
            value = data.substring(index + 1);
        }
        // For "其他{{请填写}}" the value becomes "其他" and the placeholder "请填写". A "}}" must follow the
        // "{{", or substring throws.
        if (value.contains("{{")) {
            String original = value;
            int start = original.indexOf("{{");
            int end = original.indexOf("}}");
            this.value = original.substring(0, start);
            placeholder = original.substring(start + 2, end);
        }
    }

}
