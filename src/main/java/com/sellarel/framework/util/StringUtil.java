package com.sellarel.framework.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringUtil {

    /**
     * Checks if a String is whitespace, empty ("") or null.
     *
     * <pre>
     * StringUtil.isBlank(null)      = true
     * StringUtil.isBlank(&quot;&quot;)        = true
     * StringUtil.isBlank(&quot; &quot;)       = true
     * StringUtil.isBlank(&quot;bob&quot;)     = false
     * StringUtil.isBlank(&quot;  bob  &quot;) = false
     * </pre>
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        // trim strips only characters up to U+0020, so other Unicode spaces count as content.
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        // Unlike isBlank, a string of spaces is not empty.
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean equals(String a, String b) {

        return TextUtils.equals(a, b);
    }

    /**
     * @return 获取字符的长度
     */

    public static int getByteLength(String strParameter) {
        try {

            // Each GB2312 character becomes one or two bytes, and ISO-8859-1 maps each byte back
            // to one char, so length equals the byte count: "ab中" gives 4. Null input throws.
            strParameter = new String(strParameter.getBytes("gb2312"), "iso-8859-1");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If the charset is unavailable, this is the plain char count.
        return strParameter.length();
    }
}
