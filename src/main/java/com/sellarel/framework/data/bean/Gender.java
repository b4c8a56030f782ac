/*
 * Supplies fixed male and female labels in Chinese and English, and picks a pair by comparing the
 * default locale's country code with that of Locale.CHINA; any other country gets English.
 */
package com.sellarel.framework.data.bean;

import android.text.TextUtils;

import java.util.Locale;

public class Gender {
	public final static String MALE = "男";
	public final static String FEMALE = "女";
	public final static String MALE_EN = "Male";
	public final static String FEMALE_EN = "Female";

	public static String getMaleLocale() {
		if (TextUtils.equals(Locale.getDefault().getCountry(),
				Locale.CHINA.getCountry())) {
			return MALE;
		}
		return MALE_EN;
	}

	public static String getFemaleLocale() {
		if (TextUtils.equals(Locale.getDefault().getCountry(),
				Locale.CHINA.getCountry())) {
			return FEMALE;
		}
		return FEMALE_EN;
	}
}
