/*
 * Represents one dose entry of a medication plan: a weekday, a time packed as hour*100+minute, and
 * a dose amount. It also keeps a display interval (everyWhat) and a display mode (showWhat), which
 * are not written back to JSON. Static parse overloads turn a JSON string, JSONArray or JSONObject
 * into items, while the instance parse() and parse(List) go the other way and write only week,
 * time and num. The two-argument overloads also translate a MEDICATION_FREQUENCY_ code into an
 * EVERY_ interval stored in everyWhat. Summary helpers read a whole list, and Parcelable support
 * lets items travel in a Parcel.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationAddPlanItem implements Parcelable, Serializable {

	/**
	 * Weekday codes as stored in week, from Monday = 1 through Sunday = 7.
	 */
	public final static int MON = 1;
	public final static int TUE = 2;
	public final static int WED = 3;
	public final static int THU = 4;
	public final static int FRI = 5;
	public final static int SAT = 6;
	public final static int SUN = 7;

	/**
	 * Interval codes kept in everyWhat; they share one number space with the frequency codes
	 * below, so the two kinds must not be mixed.
	 */
	public static final int EVERY_DAY = 11;
	public static final int EVERY_WEEK = 12;
	public static final int EVERY_2_DAYS = 13;
	public static final int EVERY_2_WEEKS = 14;
	public static final int EVERY_3_WEEKS = 15;
	public static final int EVERY_4_WEEKS = 16;

	// 用药频率（每天1次、每天2次、每天3次、每天4次、每周1次、每周2次、每周3次、2天1次、每2周1次、每3周1次、每4周1次）
	public static final int MEDICATION_FREQUENCY_1_TIME_EVERYDAY = 1;
	public static final int MEDICATION_FREQUENCY_2_TIMES_EVERYDAY = 2;
	public static final int MEDICATION_FREQUENCY_3_TIMES_EVERYDAY = 3;
	public static final int MEDICATION_FREQUENCY_4_TIMES_EVERYDAY = 4;

	/**
	 * The weekly frequencies reuse 13, 14 and 15, the same values as EVERY_2_DAYS, EVERY_2_WEEKS
	 * and EVERY_3_WEEKS.
	 */
	public static final int MEDICATION_FREQUENCY_1_TIME_1_WEEK = EVERY_2_DAYS;
	public static final int MEDICATION_FREQUENCY_2_TIMES_1_WEEK = EVERY_2_WEEKS;
	public static final int MEDICATION_FREQUENCY_3_TIMES_1_WEEK = EVERY_3_WEEKS;

	/**
	 * These resolve to 5, 16, 17 and 18, which keeps every frequency code distinct so the switch
	 * in parse(JSONObject, int) compiles; a 13 passed there therefore means once a week, not every
	 * two days.
	 */
	public static final int MEDICATION_FREQUENCY_1_TIME_2_DAYS = EVERY_2_DAYS - 8;
	public static final int MEDICATION_FREQUENCY_1_TIME_2_WEEKS = EVERY_2_WEEKS + 2;
	public static final int MEDICATION_FREQUENCY_1_TIME_3_WEEKS = EVERY_3_WEEKS + 2;
	public static final int MEDICATION_FREQUENCY_1_TIME_4_WEEKS = EVERY_4_WEEKS + 2;

	/**
	 * Display modes for showWhat: show a time of day, or show a weekday.
	 */
	public static final int SHOW_TIMES = 30;
	public static final int SHOW_WEEK = 31;

	/**
	 * Returns {everyWhat of the first item, ALL_DOSES_SAME or NOT_ALL_DOSES_SAME}, or {-1, -1} for
	 * a null or empty list. Only doses are compared, exactly, against the first item; e.g. doses
	 * 1.5, 1.5, 2 stop at the third item and give NOT_ALL_DOSES_SAME.
	 */
	public static int[] isSettingAllDosesSame(List<MedicationAddPlanItem> mList) {
		int[] answer = { -1, -1 };
		if (CollectionUtil.isEmpty(mList)) {
			return answer;
		}

		int allWeek = EVERY_DAY;
		float allDose = -1;

		int returnState = ALL_DOSES_SAME;

		for (int i = 0; i < mList.size(); i++) {
			MedicationAddPlanItem item = mList.get(i);
			// 取第一个作为标准
			if (i == 0) {
				allWeek = item.getEveryWhat();
				allDose = item.getNum();

			} else {
				// 与标准不符合，退出
				if (Float.valueOf(item.getNum()).compareTo(allDose) != 0) {

					returnState = NOT_ALL_DOSES_SAME;
					break;
				}

			}

		}
		answer[0] = allWeek;
		answer[1] = returnState;
		return answer;
	}

	/**
	 * Status codes returned in slot 1 of isSettingAllDosesSame.
	 */
	public final static int ALL_DOSES_SAME = 20;
	public final static int NOT_ALL_DOSES_SAME = 21;

	/**
	 * Formats each dose through getDose in list order; a null or empty list gives a one-element
	 * array holding an empty string, not an empty array.
	 */
	public static String[] obtainAllDose(List<MedicationAddPlanItem> mList) {
		if (CollectionUtil.isEmpty(mList)) {
			return new String[] { "" };
		}
		String[] answer = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			MedicationAddPlanItem item = mList.get(i);
			answer[i] = item.getDose();
		}

		return answer;
	}

	/***
	 * 返回所有的星期数
	 */
	public static int[] obtainAllWeek(List<MedicationAddPlanItem> mList) {
		// A null or empty list yields the single value -1, the same week value that parse maps to
		// SHOW_TIMES.
		if (CollectionUtil.isEmpty(mList)) {
			return new int[] { -1 };
		}
		int[] answer = new int[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			MedicationAddPlanItem item = mList.get(i);
			answer[i] = item.getWeek();
		}

		return answer;
	}

	/**
	 * 将 {@link MedicationAddPlanItem} 集合转换为JSONArray
	 */
	public static JSONArray parse(List<MedicationAddPlanItem> mtList) {
		// Serializes each item with the instance parse(); null or empty input gives an empty
		// array.
		JSONArray mArray = new JSONArray();

		if (CollectionUtil.isEmpty(mtList)) {
			return mArray;
		}
		for (int i = 0; i < mtList.size(); i++) {
			mArray.put(mtList.get(i).parse());
		}
		return mArray;
	}

	/**
	 * 将一个 {@link JSONArray} 解析为 {@link MedicationAddPlanItem} 集合
	 */
	public static List<MedicationAddPlanItem> parse(JSONArray dataArray) {

		// Empty JSON objects become null entries, because parse(JSONObject) returns null for them;
		// a non-object element throws JSONException, which ends the loop and returns the items
		// read so far.
		List<MedicationAddPlanItem> list = new ArrayList<MedicationAddPlanItem>();
		if (dataArray == null || dataArray.length() == 0) {
			return list;
		}
		try {
			for (int i = 0; i < dataArray.length(); i++) {
				list.add(MedicationAddPlanItem.parse(dataArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将一个 {@link JSONArray} 解析为 {@link MedicationAddPlanItem} 集合
	 */
	public static List<MedicationAddPlanItem> parse(JSONArray dataArray, int everyWhat) {

		// Works like the one-argument version, with the same everyWhat applied to every item.
		List<MedicationAddPlanItem> list = new ArrayList<MedicationAddPlanItem>();
		if (dataArray == null || dataArray.length() == 0) {
			return list;
		}
		try {
			for (int i = 0; i < dataArray.length(); i++) {
				list.add(MedicationAddPlanItem.parse(dataArray.getJSONObject(i), everyWhat));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将一个 {@link JSONObject} 转换为 {@link MedicationAddPlanItem}
	 */
	public static MedicationAddPlanItem parse(JSONObject mObject) {

		// Absent keys keep Java defaults: week and time stay 0 and num stays 0.0.
		if (mObject == null || mObject.length() == 0) {
			return null;
		}

		MedicationAddPlanItem item = new MedicationAddPlanItem();
		try {

			if (mObject.has("week") && !mObject.isNull("week")) {
				item.setWeek(mObject.getInt("week"));
			}
			if (mObject.has("time") && !mObject.isNull("time")) {
				item.setTime(mObject.getInt("time"));
			}

			if (mObject.has("num") && !mObject.isNull("num")) {
				item.setNum(Double.valueOf(mObject.getDouble("num")).floatValue());
			}

			// Only an explicit week of -1 selects SHOW_TIMES; a missing week stays 0 and gives
			// SHOW_WEEK.
			item.setShowWhat(item.getWeek() == -1 ? SHOW_TIMES : SHOW_WEEK);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;

	}

	/**
	 * 转换需要考虑用药频率
	 * 
	 * @param everyWhat
	 *            用药频率（MEDICATION_FREQUENCY_*）
	 */
	public static MedicationAddPlanItem parse(JSONObject mObject, int everyWhat) {

		MedicationAddPlanItem item = new MedicationAddPlanItem();

		// everyWhat is mapped before the null check below, so an empty object still returns null;
		// an unknown code falls back to EVERY_DAY.
		switch (everyWhat) {
		case MEDICATION_FREQUENCY_1_TIME_EVERYDAY:
		case MEDICATION_FREQUENCY_2_TIMES_EVERYDAY:
		case MEDICATION_FREQUENCY_3_TIMES_EVERYDAY:
		case MEDICATION_FREQUENCY_4_TIMES_EVERYDAY:
			item.setEveryWhat(EVERY_DAY);
			break;
		// Any of the once-to-three-times-a-week codes (13 to 15) gives EVERY_WEEK.
		case MEDICATION_FREQUENCY_1_TIME_1_WEEK:
		case MEDICATION_FREQUENCY_2_TIMES_1_WEEK:
		case MEDICATION_FREQUENCY_3_TIMES_1_WEEK:
			item.setEveryWhat(EVERY_WEEK);
			break;
		case MEDICATION_FREQUENCY_1_TIME_2_DAYS:
			item.setEveryWhat(EVERY_2_DAYS);
			break;
		case MEDICATION_FREQUENCY_1_TIME_2_WEEKS:
			item.setEveryWhat(EVERY_2_WEEKS);
			break;
		case MEDICATION_FREQUENCY_1_TIME_3_WEEKS:
			item.setEveryWhat(EVERY_3_WEEKS);
			break;
		case MEDICATION_FREQUENCY_1_TIME_4_WEEKS:
			item.setEveryWhat(EVERY_4_WEEKS);
			break;
		default:
			item.setEveryWhat(EVERY_DAY);
			break;
		}

		if (mObject == null || mObject.length() == 0) {
			return null;
		}
		try {

			// From here the fields are read exactly as in parse(JSONObject).
			if (mObject.has("week") && !mObject.isNull("week")) {
				item.setWeek(mObject.getInt("week"));
			}
			if (mObject.has("time") && !mObject.isNull("time")) {
				item.setTime(mObject.getInt("time"));
			}

			if (mObject.has("num") && !mObject.isNull("num")) {
				item.setNum(Double.valueOf(mObject.getDouble("num")).floatValue());
			}

			item.setShowWhat(item.getWeek() == -1 ? SHOW_TIMES : SHOW_WEEK);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;

	}

	public MedicationAddPlanItem() {

	}

	/**
	 * 将当前{@link MedicationAddPlanItem} 转换为 {@link JSONObject}的格式
	 */
	public JSONObject parse() {
		// Writes week, time and num only, so everyWhat and showWhat are dropped. num is widened to
		// double, so a dose such as 0.1f appears as 0.10000000149011612.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("week", week);
			jsonObject.put("time", time);
			jsonObject.put("num", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A blank string gives an empty list; malformed JSON is logged and also gives an empty list,
	 * since mList keeps its initial value.
	 */
	public static List<MedicationAddPlanItem> parse(String result) {

		List<MedicationAddPlanItem> mList = new ArrayList<MedicationAddPlanItem>();
		if (StringUtil.isBlank(result)) {
			return mList;
		}
		try {
			mList = MedicationAddPlanItem.parse(new JSONArray(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;

	}

	@Expose
	@SerializedName("week")
	// 1:周一，2:周二，3:周三，4:周四，5：周五，6:周六，7:周日
	private int week;
	@Expose
	@SerializedName("time")
	private int time;// 时间 hh:mm（24时制）,int类型转换成整型数据来储存
	@Expose
	@SerializedName("num")
	private float num;// 用药剂量（支持小数）

	private int everyWhat;// 用药间隔（EVERY_DAY、EVERY_WEEK等），用于显示

	private int showWhat;// 如果是每日就显示时间（00：00），否则显示星期几

	public float getNum() {
		return num;
	}

	public void setNum(float num) {
		this.num = num;
	}

	public int getEveryWhat() {
		return everyWhat;
	}

	public void setEveryWhat(int everyWhat) {
		this.everyWhat = everyWhat;
	}

	public int getShowWhat() {
		return showWhat;
	}

	public void setShowWhat(int showWhat) {
		this.showWhat = showWhat;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	/**
	 * 如果是小数，则返回小数
	 */
	public String getDose() {

		// Prints a whole number when num is within 0.01 of its integer part: 2.0 and 2.005 give
		// "2", while 1.5 gives "1.5".
		Float f = num;
		if (Math.abs(f - f.intValue()) < 0.01f) {
			return (f.intValue() + "");
		} else {
			return (f + "");
		}
	}

	public String getStrTime() {

		// Splits the packed integer, e.g. 830 gives hour 8 and minute 30, which are formatted by
		// DateUtils.toTwoDigits and joined with a colon.
		int mHour = time / 100;
		int mMinute = time % 100;

		return DateUtils.toTwoDigits(mHour) + ":" + DateUtils.toTwoDigits(mMinute);
	}

	public int getTime() {
		return time;
	}

	/**
	 * Packs the time as hour*100+minute, e.g. 23 and 59 become 2359, the form that getStrTime
	 * unpacks.
	 */
	public void setTime(int hourOfDay, int minute) {
		this.time = hourOfDay * 100 + minute;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match the Parcel constructor below; showWhat is not written, so an
		// unparcelled item has showWhat 0.
		dest.writeInt(getWeek());
		dest.writeInt(getTime());
		dest.writeFloat(getNum());
		dest.writeInt(getEveryWhat());
	}

	/**
	 * Reads in the same order that writeToParcel writes: week, time, num, everyWhat.
	 */
	private MedicationAddPlanItem(Parcel parcel) {
		setWeek(parcel.readInt());
		setTime(parcel.readInt());
		setNum(parcel.readFloat());
		setEveryWhat(parcel.readInt());
	}

	/**
	 * Parcelable factory used to rebuild single items and arrays from a Parcel.
	 */
	public static final Creator<MedicationAddPlanItem> CREATOR = new Creator<MedicationAddPlanItem>() {

		@Override
		public MedicationAddPlanItem[] newArray(int size) {
			return new MedicationAddPlanItem[size];
		}

		@Override
		public MedicationAddPlanItem createFromParcel(Parcel source) {
			return new MedicationAddPlanItem(source);
		}
	};

}
