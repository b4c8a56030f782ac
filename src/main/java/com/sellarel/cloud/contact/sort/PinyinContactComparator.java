/*
 * Compares contacts by display name one character at a time and converts differing characters to
 * pinyin with pinyin4j. Matching characters, and differing ones with the same first reading, are
 * passed over. Otherwise the pinyin strings decide, or the raw char difference when either
 * character has no reading. If no position decides, the shorter name sorts first.
 */
package com.sellarel.cloud.contact.sort;

import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音比较器
 * 
 */
public class PinyinContactComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByPinyin((ContactPerson) lhs, (ContactPerson) rhs);
	}

	public int compareByPinyin(ContactPerson lhs, ContactPerson rhs) {

		// Both display names must be non-null, because the loop calls length on each.
		String lhsName = lhs.getDisplayName();
		String rhsName = rhs.getDisplayName();

		// 足够长的字符串长度，用于比较
		for (int i = 0; i < lhsName.length() && i < rhsName.length(); i++) {

			char leftValue = lhsName.charAt(i);
			char rightValue = rhsName.charAt(i);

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
					return leftValue - rightValue;
				}

				if (!leftPinyin.equals(rightPinyin)) {
					return leftPinyin.compareTo(rightPinyin);
				}
			}
		}
		return lhsName.length() - rhsName.length();
	}

	/**
	 * 转换单个字符汉字 到 拼音
	 * 
	 * @param value
	 */
	private String toPinyin(char value) {

		// pinyin4j returns null for a character that is not Chinese. Only the first of the
		// readings is kept.
		String[] result = PinyinHelper.toHanyuPinyinStringArray(value);
		if (result != null) {
			return result[0];
		}
		return null;
	}

};
