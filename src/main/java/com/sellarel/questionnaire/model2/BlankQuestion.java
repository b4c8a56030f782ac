/*
 * Works with a validator in which &#name#& markers mark two blanks, each followed by literal text.
 * splitText returns those texts, fillBlank joins two answers with them into value, and
 * splitAroundBlank recovers the two answers from value. With validator "text:&#h#&cm,&#w#&kg",
 * splitText gives ["cm,", "kg"] and fillBlank("170", "60") stores "170cm,60kg".
 */
package com.sellarel.questionnaire.model2;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.model.QuestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlankQuestion extends BaseQuestion {

    public BlankQuestion(QuestionItem item) {
        super(item);
    }

    /**
     * Needs splitText to return at least two texts, otherwise get(1) throws. The four branches
     * cover every case and each adds exactly two entries, leaving an entry empty when its blank's
     * text is not found in the answer.
     */
    public List<String> splitAroundBlank() {
        List<String> fillValue = new ArrayList<>();
        List<String> fillName = splitText();
        String left = fillName.get(0);
        String right = fillName.get(1);
        String answer = getValue();
        boolean wrapLeft = answer.contains(left);
        boolean wrapRight = answer.contains(right);
        if (!wrapLeft && !wrapRight) {
            fillValue.add("");
            fillValue.add("");
        } else if (wrapLeft && !wrapRight) {
            // From "170cm," only the first text is found, giving ["170", ""].
            String head = answer.substring(0, answer.indexOf(left));
            fillValue.add(head.trim());
            fillValue.add("");
        } else if (!wrapLeft && wrapRight) {
            // From "60kg" only the second text is found, and everything before it becomes the
            // second answer: ["", "60"].
            String tail = answer.substring(0, answer.indexOf(right));
            fillValue.add("");
            fillValue.add(tail.trim());
        } else if (wrapLeft && wrapRight) {
            String head = answer.substring(0, answer.indexOf(left));
            // The second suffix is searched after the first, as both may be the same text; if
            // only the first blank was filled it is not found there and the tail is empty.
            int tailStart = answer.indexOf(left) + left.length();
            int tailEnd = answer.indexOf(right, tailStart);
            String tail = tailEnd < 0 ? "" : answer.substring(tailStart, tailEnd);
            fillValue.add(head.trim());
            fillValue.add(tail.trim());
        }
        return fillValue;
    }

    // 把两个填空的内容与其后的文字拼接为答案
    public void fillBlank(String left, String right) {
        String head = "";
        String tail = "";
        List<String> fillName = splitText();
        String blankLeft = fillName.get(0);
        String blankRight = fillName.get(1);

        // An empty answer also drops its following text, so fillBlank("", "60") stores "60kg".
        if (!StringUtil.isEmpty(left)) {
            head = left + blankLeft;
        }

        if (!StringUtil.isEmpty(right)) {
            tail = right + blankRight;
        }
        value = head + tail;
    }

    // 取出 validator 中每个 &#...#& 之间的内容
    public List<String> getBlankNames() {
        List<String> fillName = new ArrayList<>();
        // The reluctant +? ends each match at the nearest #&, so "&#h#&cm,&#w#&kg" yields h and w
        // rather than one long name.
        String pattern = "&#(.+?)#&";
        Matcher m = Pattern.compile(pattern).matcher(validator);
        while (m.find()) {
            fillName.add(m.group(1));
        }
        return fillName;
    }

    // 按 &#...#& 拆分 validator，第一段去掉前 5 个字符
    public List<String> splitText() {
        List<String> fillValue = new ArrayList<>();
        String[] result = validator.split("&#(.+?)#&");
        // Drops the first five characters of the leading segment and keeps it only if text
        // remains. With "text:" that segment is exactly five characters long and is skipped, so
        // the first entry is the text after the first marker.
        if (result[0].length() > 5) {
            String regex = result[0].substring(5);
            fillValue.add(regex);
        }

        for (int i = 1; i < result.length; i++) {
            fillValue.add(result[i]);
        }
        return fillValue;
    }

    /**
     * num:1-10 或 num:0.1-100
     */
    public static Float[] parseRange(String validator) {
        Float[] result = new Float[2];
        String range = validator.replace("num:", "");
        if (range.contains("-")) {
            // A hyphen at the start or after another hyphen is a minus sign: "-5-10" gives -5 and 10.
            String[] aim = range.split("(?<=[^-])-");
            // A trailing hyphen, as in "5-", leaves one part, and no hyphen leaves none; either
            // way both entries stay null. Parts after the second, as in "1-2-3", are ignored, and
            // Float.valueOf throws on non-numeric parts.
            if (aim.length >= 2) {
                String left = aim[0];
                String right = aim[1];
                result[0] = Float.valueOf(left);
                result[1] = Float.valueOf(right);
            }
        }
        return result;
    }
}
