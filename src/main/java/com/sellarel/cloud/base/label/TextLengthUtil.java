package com.sellarel.cloud.base.label;

import android.text.TextUtils;


import java.io.UnsupportedEncodingException;

/**
 * 标签字符长度验证工具类
 */
public class TextLengthUtil {

	/**
	 * 判断字符串长度状态
	 * 
	 * 若长度小于指定长度 则返回0
	 * 
	 * 若长度大于指定长度 则返回1
	 * 
	 * @param str
	 *            要分析的字符串
	 * @return int
	 */
	public static int lengthStatus(String str) {
		// Empty or null text is status 0. Only more than 250 GB2312 bytes gives status 1.
		if (TextUtils.isEmpty(str)) {
			return 0;
		} else if (gb2312Length(str) > 250) {
			return 1;
		}
		return 0;
	}

	/**
	 * gb2312编码模式 返回字符串长度
	 * 
	 * @param str
	 *            要分析的字符串
	 * @return int
	 */
	public static int gb2312Length(String str) {
		try {
			// Decoding as ISO-8859-1 turns each byte into one char, so this is the byte count. For
			// example, two Chinese characters plus "a" give 5.
			return new String(str.getBytes("gb2312"), "iso-8859-1").length();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str.length();
	}
}
