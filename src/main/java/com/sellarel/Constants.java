/*
 * Builds static version labels and unit strings from localized resources through
 * CloudApplication.getResString when the class is first initialized. That means Constants must not
 * be touched before the application instance exists.
 */
package com.sellarel;

import com.sellarel.mcloud.rafy.R;

public final class Constants {

	/**
	 * Joins the localized "current version" label with a fixed version suffix.
	 */
	@Deprecated
	public static final String PUBLISH_DATE_FOR_TESTOR = (CloudApplication.getResString(R.string.current_version)) + "1.6.5.2";

	@Deprecated
	public static final String PUBLISH_DATE = (CloudApplication.getResString(R.string.current_version)) + "1.6.5";

	/**
	 * Each V_ constant below holds the same resource string; the appended "" leaves the value
	 * unchanged.
	 */
	public static final String V_BLOODOXYGEN = (CloudApplication.getResString(R.string.constans_version)) + "";
	public static final String V_BLOODPRESSURE = (CloudApplication.getResString(R.string.constans_version)) + "";
	public static final String V_BLOODSUGAR = (CloudApplication.getResString(R.string.constans_version)) + "";
	public static final String V_BLOODEARTEMP = (CloudApplication.getResString(R.string.constans_version)) + "";

	public static final String V_BLOODFETAL = (CloudApplication.getResString(R.string.constans_version)) + "";
	public static final String V_URINALYSIS = (CloudApplication.getResString(R.string.constans_version)) + "";
	public static final String V_BLOOD_BBT = (CloudApplication.getResString(R.string.constans_version)) + "";
	/**
	 * These unit strings are the localized resource texts themselves.
	 */
	public static final String UNIT_ch_CM = (CloudApplication.getResString(R.string.cm));
	public static final String UNIT_ch_KG = (CloudApplication.getResString(R.string.kg));
	public static final String UNIT_ch_DAY = (CloudApplication.getResString(R.string.with_child_day));

}
