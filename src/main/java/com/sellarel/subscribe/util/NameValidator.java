/*
 * Checks a name and returns the first failing rule as a message, or an empty string when every
 * check passes. The rules run in order: not empty, length from 2 to 12 counted in GB2312 bytes,
 * then only CJK ideographs, ASCII letters and digits. Because of that order, a too-long name with
 * bad characters reports the length rule.
 */
package com.sellarel.subscribe.util;

import android.text.TextUtils;


import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameValidator {

    public static String validate(String name) {
        if (TextUtils.isEmpty(name)) {
            return "请填写姓名";
        }

        int countResult = countLength(name);

        if (countResult < 2) {
            return "姓名最少需要2个字符，请重新输入";
        }

        // With two bytes per Chinese character, 12 allows six Chinese characters or twelve letters
        // or digits.
        if (countResult > 12) {
            return "姓名字数超过限制，请重新输入";
        }

        if (!isValidChars(name)) {
            return "姓名只能由汉字、数字及英文字母组成";
        }

        return "";
    }

    // length in GB2312 bytes, so a Chinese character counts as two
    public static int countLength(String str) {
        try {
            // Each GB2312 byte decodes to one ISO-8859-1 char, so the length equals the byte
            // count: two Chinese characters plus "ab" give 4 + 2 = 6. If the charset is
            // unsupported, the plain char count is used instead.
            str = new String(str.getBytes("gb2312"), "iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str.length();
    }

    public static boolean isValidChars(String str) {
        // Covers U+4E00 to U+9FA5 plus ASCII letters and digits; matches() needs the whole string
        // to fit, so any space or punctuation fails.
        String regex = "^[\u4E00-\u9FA5a-zA-Z0-9]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        return matcher.matches();
    }
}
