/*
 * Turns text into pinyin one char at a time with a single shared output format (lower case, no
 * tone marks). A char with readings gives its first one, and any other char is copied unchanged.
 */
package com.sellarel.framework.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to pinyin (first reading, lower case, no tones); other characters stay as
 * they are.
 */
public class PinyinUtil {

	/**
	 * Shared by every call and set up once in the static block below, before any use.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static String getPinyin(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// pinyin4j gives null for a char that is not a Chinese character, so "a中1" becomes
			// "azhong1".
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			// For a char with several readings, only the first is kept.
			sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
