/*
 * Pinyin ordering for plain strings that follows the contact comparator step for step. Equal
 * characters are skipped. Differing ones compare by their first pinyin reading, or by char
 * difference when one has no reading. If nothing decides, the length difference puts a prefix
 * first.
 */
package com.sellarel.cloud.contact.sort;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinStringComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByPinyin((String) lhs, (String) rhs);
	}

	public int compareByPinyin(String lhs, String rhs) {

		// 足够长的字符串长度，用于比较
		for (int i = 0; i < lhs.length() && i < rhs.length(); i++) {

			char leftValue = lhs.charAt(i);
			char rightValue = rhs.charAt(i);

			// 判断拼音得时候，去掉Unicode之外得字符
			if (Character.isSupplementaryCodePoint(leftValue) || Character.isSupplementaryCodePoint(rightValue)) {
				// 跳过下一个字符
				i++;
			}

			if (leftValue != rightValue) {

				// 符号,表情等特殊字符
				if (Character.isSupplementaryCodePoint(leftValue) || Character.isSupplementaryCodePoint(rightValue)) {
					return leftValue - rightValue;
				}

				// 转换拼音进行比较
				String leftPinyin = toPinyin(leftValue);
				String rightPinyin = toPinyin(rightValue);

				if ((leftPinyin == null) || rightPinyin == null) {
					// Characters without a reading, such as Latin letters or digits, fall back to
					// char difference: 'a' against 'b' gives -1.
					return leftValue - rightValue;
				}

				if (!leftPinyin.equals(rightPinyin)) {
					return leftPinyin.compareTo(rightPinyin);
				}
			}
		}
		// Example: "ab" against "abc" gives 2 - 3 = -1.
		return lhs.length() - rhs.length();
	}

	/**
	 * 转换单个字符汉字 到 拼音
	 * 
	 * @param value
	 */
	private String toPinyin(char value) {

		String[] result = PinyinHelper.toHanyuPinyinStringArray(value);
		if (result != null) {
			return result[0];
		}
		return null;
	}

};
