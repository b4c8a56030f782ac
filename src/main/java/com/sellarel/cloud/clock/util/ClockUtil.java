/*
 * Static helpers for alarm clocks: label validation, conversion between "HH:mm" strings, hour and
 * minute numbers and timestamps, and mapping a weekly repeat bitmask to and from a SparseIntArray
 * and display text. The mask uses bit i for weekday i as numbered by currentWeekday, 0 for Sunday
 * to 6 for Saturday. nextTriggerTime combines these to find the next day a clock fires.
 * formatDuration turns a millisecond gap into localized text, and the flag methods keep one clock
 * ID in AccountPreferences, with -1 as the reset value.
 */
package com.sellarel.cloud.clock.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sellarel.AccountManager;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ClockUtil {
	/**
	 * 
	 * @Description:检测字符串类型的tag是否有效
	 */
	public static int checkLabel(String label) {
		// Checks run in order and the first failure wins: empty gives 14103, longer than the
		// limit_clock_tag resource gives 14104, a tag AccountUtils accepts gives 0, anything else
		// 14101.
		if (TextUtils.isEmpty(label)) {
			return 14103;
		}
		if (AccountUtils.getTagLength(label) > CloudApplication.getInstance()
				.getApplicationContext().getResources().getInteger(R.integer.limit_clock_tag)) {

			return 14104;
		}
		if (AccountUtils.isTagValid(label)) {
			return 0;
		}

		return 14101;
	}

	/**
	 * 
	 * @Description:检测当前账号是否存在
	 */
	public static boolean isLoggedIn() {
		return AccountManager.getInstance().getAccount() != null;
	}

	/**
	 * @Description:将获取的时间戳转换成时间字符串
	 * @param timeStamp
	 */
	public static String formatClockTime(long timeStamp) {
		// A new formatter per call, using the default time zone, so the result is local wall-clock
		// time.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(timeStamp));
	}

	/**
	 * position 1 returns the hour part and any other value the minute part: "08:30" gives 8 or 30.
	 * Null, or text with no colon, gives 0; a non-numeric part makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static Integer splitClockTime(String clockTime, Integer position) {
		Integer result = 0;
		if (clockTime == null) {
			return result;
		}
		if (!clockTime.contains(":")) {
			FrameworkLog.logError(
					ClockUtil.class.getSimpleName(),
					">>>#splitClockTime时间格式不合法");
			return result;
		}
		String[] array = clockTime.split(":");
		if (position.intValue() == 1) {
			result = Integer.valueOf(array[0]);
		} else {
			// "08:" splits into one element, so the minute falls back to 0.
			if (array.length > 1) {
				result = Integer.valueOf(array[1]);
			} else {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Bit i of the mask becomes key i with value 1 or 0, for i from 0 to 6; e.g. 62 (binary
	 * 0111110) marks keys 1 to 5, Monday to Friday. Null input returns null.
	 */
	public static SparseIntArray repeatToWeekArray(Integer repeatValue) {
		SparseIntArray result = new SparseIntArray();
		if (repeatValue == null) {
			return null;
		}
		for (int i = 0; i < 7; i++) {
			if ((repeatValue & 1 << i) > 0) {
				result.put(i, 1);
			} else {
				result.put(i, 0);
			}
		}
		return result;
	}

	/**
	 * @Description:将每周数组转化为闹钟重复的天数
	 * @param arrayWeek
	 */
	public static Integer weekArrayToRepeat(SparseIntArray arrayWeek) {
		// Reads keys 0 to size-1, so the array must hold contiguous keys from 0 with values 0 or
		// 1, as repeatToWeekArray builds; an empty array gives null.
		if (arrayWeek.size() < 1) {
			return null;
		}
		Integer week = 0;
		for (int i = 0; i < arrayWeek.size(); i++) {
			week += arrayWeek.get(i) << i;
		}
		return week;

	}

	/**
	 * @Description:修改闹钟的时候，将数据库中的闹钟的日期重复项转化为String显示
	 * @param context
	 * @param repeate
	 */
	public static String getRepeatDescription(Context context, Integer repeate) {
		if (repeate == null) {
			return null;
		}
		// 127 is every day, 62 Monday to Friday and 65 (bits 0 and 6) Sunday and Saturday; these
		// get a fixed phrase instead of a list.
		if (repeate == 127) {
			return context.getResources().getString(R.string.reminder_time_set);
		} else if (repeate == 62) {
			return context.getResources().getString(
					R.string.reminder_work_day_set);
		} else if (repeate == 65) {
			return context.getResources().getString(
					R.string.reminder_rest_day_set);
		} else {
			String week = "";
			SparseIntArray arrayWeek = repeatToWeekArray(repeate);
			String[] weeks = context.getResources().getStringArray(
					R.array.every_week_list);
			boolean b = true;
			// Other masks list day names from every_week_list by bit index, joined with commas;
			// e.g. 5 gives the names at index 0 and 2, and 0 gives an empty string.
			for (int i = 0; i < arrayWeek.size(); i++) {
				if (arrayWeek.get(i) == 1) {
					if (b) {
						week += weeks[i] + ",";
						b = false;
					} else {
						week += weeks[i] + ",";
					}
				}
			}
			return (week.contains(",")) ? week.substring(0, week.length() - 1)
					: week;
		}
	}

	/**
	 * @Description:将小时，分钟格式化为字符串 如：（“02:03”）
	 * @param hours
	 * @param minutes
	 */
	public static String formatHourMinute(int hours, int minutes) {
		// Zero-pads each part below 10: (8, 0) gives "08:00", (16, 30) gives "16:30".
		String ee = new String("");
		ee += (hours < 10) ? "0" + hours : hours;
		ee += ":";
		ee += (minutes < 10) ? "0" + minutes : minutes;
		return ee;
	}

	/**
	 * @Description:获得今天是星期几
	 */
	public  static Integer currentWeekday() {
		// Calendar counts Sunday as 1, so subtracting one gives 0 for Sunday to 6 for Saturday,
		// matching the bit order of the repeat mask.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		return day;
	}

	/**
	 * @Description:将毫秒数转化为天，小时，分钟，秒格式，如：“d”,"dd"；hh"小时"
	 * @param durationInMillis
	 */
	public static String formatDuration(long durationInMillis) {
		// Splits the duration into days, hours, minutes and seconds, each from the remainder of
		// the larger unit; e.g. 90,061,000 ms is 90,061 s, or 1 day, 1 hour, 1 minute and 1
		// second.
		long second = (durationInMillis / 1000);// 毫秒数转换为秒数
		long minute = 0;
		long hour = 0;
		long day = 0;
		if (second >= (60 * 60 * 24)) {
			day = second / (60 * 60 * 24);
			second = second % (60 * 60 * 24);
			if (second >= (60 * 60)) {
				hour = second / (60 * 60);
				second = second % (60 * 60);
				if (second >= 60) {
					minute = second / 60;
					second = second % 60;
				}
			} else {
				if (second >= 60) {
					minute = second / 60;
					second = second % 60;
				}
			}
		} else {
			if (second >= (60 * 60)) {
				hour = second / (60 * 60);
				second = second % (60 * 60);
				if (second >= 60) {
					minute = second / 60;
					second = second % 60;
				}
			} else {
				if (second >= 60) {
					minute = second / 60;
					second = second % 60;
				}
			}
		}

		String result = null;
		// The format is chosen by the largest non-zero unit, and every smaller unit is shown even
		// when 0. A negative duration passes no threshold and ends in the seconds-only format.
		if (day == 0) {
			if (hour == 0) {
				if (minute == 0) {
					result = String.format(getString(R.string.clock_view_text_ss),
							second);
				} else {
					result = String.format(getString(R.string.clock_view_text_mm_ss),
							minute, second);
				}
			} else {
				result = String.format(getString(R.string.clock_view_text_hh_mm_ss),
						hour, minute, second);
			}
		} else {
			result = String.format(getString(R.string.clock_view_text_dd_hh_mm_ss), day,
					hour, minute, second);
		}

		return result;

	}

	/**
	 * time should be a timestamp for today, as timeToMillis gives, since the weekday checked is
	 * the current one. If today is in the mask and time is still ahead, time is returned
	 * unchanged; otherwise it moves forward one day at a time, up to seven, until a weekday in the
	 * mask is reached. E.g. on a Friday after the clock time with mask 62, Saturday and Sunday are
	 * skipped and time plus three days is returned.
	 */
	public static Long nextTriggerTime(Long time, Integer dayOfWeek) {
		SparseIntArray arrayWeek = repeatToWeekArray(dayOfWeek);
		int day = currentWeekday().intValue();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time.longValue());
		if (arrayWeek.get(day) == 1 && (time.longValue()) > System.currentTimeMillis()) {
			return time;
		}
		for (int i = day, n = 0; n < 7; n++) {
			i++;
			if (i >= 7) {
				i = 0;
			}
			calendar.add(Calendar.DATE, 1);
			if (arrayWeek.get(i) == 1) {
				return calendar.getTimeInMillis();
			}
		}
		// Reached only when no bit of the mask is set, such as 0; the result is then time plus
		// seven days.
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Today's date with the given hour and minute and seconds set to 0; the milliseconds keep
	 * their current value.
	 */
	public static long timeToMillis(String time) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, splitClockTime(time, 1));
		calendar.set(Calendar.MINUTE, splitClockTime(time,0));
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Uses the application's resources, so callers need no Context.
	 */
	public static String getString(int resId){
		return CloudApplication.getInstance().getResources().getString(resId);
	}

	//--------------------存储闹钟ID
	public static void setClockFlag(int id){
		// Stores the ID through AccountPreferences; resetClockFlag writes -1 to the same value.
		AccountPreferences.getInstance().setClockPrimaryId(id);
	}
	
	public static int getClockFlag(){
		return AccountPreferences.getInstance().getClockPrimaryId();
	}
	
	public static void resetClockFlag(){
		AccountPreferences.getInstance().setClockPrimaryId(-1);
	}
	
}
