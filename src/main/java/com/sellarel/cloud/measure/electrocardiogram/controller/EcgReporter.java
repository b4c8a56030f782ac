/*
 * Turns cached or supplied ECG heart-rate readings and event segments into report data held on one
 * shared instance. buildHeartRates reduces the readings to maximum, minimum and average values
 * plus a per-minute series; loadCache and loadHeartRates feed it. buildEvents, called directly or
 * through loadSegments, merges segment events with cached point events when the current record is
 * full-data. It then sorts them newest first and splits them into per-type and symptom (feel)
 * lists with counts. TypeAndTime is the entry type of those lists: it formats its own time, type
 * and feel text and can travel through a Parcel.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class EcgReporter {

	private static EcgReporter instance = null;

	/**
	 * Every caller shares this one instance, so each build replaces the lists and statistics that
	 * other callers read.
	 */
	public static EcgReporter getInstance() {
		if (instance == null) {
			instance = new EcgReporter();
		}
		return instance;
	}

	private EcgRecordCache dataCache;
	/**
	 * After buildHeartRates this holds exactly 1440 entries, one per minute, where -1 marks a
	 * minute with no reading near it.
	 */
	public ArrayList<Short> heartRates = new ArrayList<Short>();

	public short maxHeartRate;

	/**
	 * Stays Short.MAX_VALUE after a build with no readings, while the maximum and the average stay
	 * 0.
	 */
	public short minHeartRate;

	public short avgHeartRate;

	/**
	 * Position 0 holds all events. After buildEvents, an optional symptom list and then the
	 * non-empty per-type lists follow it.
	 */
	public ArrayList<ArrayList<TypeAndTime>> eventsAndTimeList = new ArrayList<ArrayList<TypeAndTime>>();

	/**
	 * Keys are the event types from Event.getTypeList, and values count how many entries were
	 * filed under each type.
	 */
	public SparseIntArray typeCounts;

	private EcgReporter() {
	}

	/**
	 * 加载缓存
	 */
	public void loadCache() {
		dataCache = EcgRecordCache.getInstance();
		buildHeartRates(dataCache.heartRates);
	}

	/**
	 * A null array leaves the previous results untouched. If two readings share a timeStamp, the
	 * later one in the array replaces the earlier one in the map.
	 */
	public void loadHeartRates(HeartRate[] heartRates) {
		if (heartRates == null)
			return;
		SparseArray<HeartRate> hrMap = new SparseArray<HeartRate>();
		for (HeartRate hr : heartRates) {
			hrMap.put(hr.timeStamp, hr);
		}
		buildHeartRates(hrMap);
		hrMap.clear();
	}

	public void buildHeartRates(SparseArray<HeartRate> heartRates) {
		// Minimum starts at Short.MAX_VALUE and maximum at 0, so the first reading sets both.
		this.maxHeartRate = 0;
		this.minHeartRate = Short.MAX_VALUE;
		this.avgHeartRate = 0;

		ArrayList<Long> avgList = new ArrayList<Long>();
		ArrayList<Integer> minutesList = new ArrayList<Integer>();

		this.heartRates.clear();

		int size = heartRates.size();
		Log.v("EcgReporter", "data loader heart rate size = " + size);

		for (int i = 0; i < size; i++) {
			HeartRate hr = heartRates.valueAt(i);
			avgList.add((long) hr.heartRate);
			minutesList.add((int) TimeUtil.decodeTimeCode(hr.timeStamp));
		}
		long avgSum = 0l;
		for (long avg : avgList) {
			avgSum = avgSum + avg;
			if (avg > maxHeartRate)
				this.maxHeartRate = (short) avg;
			if (avg < minHeartRate)
				this.minHeartRate = (short) avg;
		}
		// Integer division truncates: readings 70, 71 and 73 sum to 214, and 214 / 3 = 71. With no
		// readings the average is 0.
		this.avgHeartRate = avgList.size() > 0 ? (short) (avgSum / avgList.size()) : 0;

		// 每分钟一个值，在整分及前后1秒、2秒内查找心率
		for (int i = 0; i < 1440; i++) {
			boolean match = false;
			part: {
				// Tries the exact minute first, then -1 s, +1 s, -2 s, +2 s. For minute 5 that is
				// 300000, 299000, 301000, 298000, 302000 ms. The labeled break keeps only the
				// first hit.
				int[] offsets = new int[] { i * 60000, i * 60000 - 1000, i * 60000 + 1000,
						i * 60000 - 2000, i * 60000 + 2000 };
				for (int offset : offsets) {
					int keyInSparse = TimeUtil.encodeTimeCode(offset);
					HeartRate heartRate = heartRates.get(keyInSparse);
					if (heartRate != null) {
						this.heartRates.add((short) heartRate.heartRate);
						match = true;
						break part;
					}
				}

			}

			if (!match) {
				// The placeholder keeps list position i equal to minute i.
				this.heartRates.add((short) -1);
			}
		}

	}

	public Short[] getHeartRateArray() {
		Short[] array = new Short[0];
		// toArray allocates a new, correctly sized array because the one passed in has length
		// zero.
		return heartRates.toArray(array);
	}

	/**
	 * 从给定的Segment计算 得到时间和类型的列表
	 */
	public void loadSegments(long timeBase, List<EcgSegment> segments) {
		SparseArray<EcgSegment> segmentsMap = new SparseArray<EcgSegment>();
		for (EcgSegment segment : segments) {
			// If two segments share an id, the later one wins; the map keeps ids in ascending
			// order.
			segmentsMap.put(segment.getSegmentId(), segment);
		}
		buildEvents(timeBase, segmentsMap);
		segmentsMap.clear();
	}

	/**
	 * 计算事件列表，整理出整体以及各类事件的时间列表。
	 * 
	 * 为了性能起见，请不要在UI线程调用此方法。
	 */
	public void buildEvents(long timeBase, SparseArray<EcgSegment> events) {
		// Inner lists are emptied before being dropped, so any list reference a caller kept from
		// an earlier build becomes empty.
		for (int i = 0; i < eventsAndTimeList.size(); i++) {
			eventsAndTimeList.get(i).clear();
		}
		eventsAndTimeList.clear();
		typeCounts = new SparseIntArray();

		initTypeLists(typeCounts);
		// timeList runs parallel to list: entry k of timeList is the time code of entry k of list.
		// This holds because both are appended together, and list starts empty from initTypeLists.
		ArrayList<Integer> timeList = new ArrayList<Integer>();

		int size = events.size();
		Log.v("EcgReporter", "mMEcgDataProvider.mEvents size =" + size);
		/**
		 * 使用 segment的数据时，为了性能和时间比较，重新转换了时间。 与Event的时间比较时，需要把事件的时间转换一下。
		 */
		ArrayList<TypeAndTime> list = eventsAndTimeList.get(0);

		// Walks segments from the highest id down, skipping any with neither an event type nor a
		// feel.
		for (int i = size - 1; i >= 0; i--) {
			EcgSegment type = events.valueAt(i);
			if (type.getEventType() == 0 && type.getFeelType() == 0)
				continue;
			timeList.add(type.getSegmentId() << 16);
			// A segment id shifted left 16 bits is its time code; for example, id 3 gives 0x30000.
			// That code is decoded to a millisecond offset, which is then added to timeBase.
			int segmentTimeCode = type.getSegmentId() << 16;
			int offset = (int) TimeUtil.decodeTimeCode(segmentTimeCode);
			TypeAndTime tat = new TypeAndTime();
			tat.setTimeMillis(offset + timeBase);
			tat.type = type.getEventType();
			tat.feel = type.getFeelType();
			tat.fromSegment = true;
			list.add(tat);

		}
		
		/**
		 * 如果是全波形，还需要处理打点到Event。
		 * 
		 * 重复部分不用添加，更新成打点的Type。
		 */
		dataCache = EcgRecordCache.getInstance();
		if (dataCache.getCurrentRecord().getFulldataFlag() > 0) {
			int tmpSize = dataCache.events.size();
			Log.v("EcgReporter", "mMEcgDataProvider.mEvents size =" + tmpSize);
			for (int i = 0; i < tmpSize; i++) {
				Event event = dataCache.events.valueAt(i);
				int offset = (int) TimeUtil.decodeTimeCode(event.timeStamp);
				// remove duplicate
				if (timeList.contains(event.timeStamp)) {
					// On a match, the segment's entry keeps its time and feel and only takes the
					// event's type. Unmatched events are appended with fromSegment false and are
					// not added to timeList.
					int index = timeList.indexOf(event.timeStamp);
					TypeAndTime typeAndTime = list.get(index);
					typeAndTime.type = event.type;
				} else {
					TypeAndTime tat = new TypeAndTime();
					tat.setTimeMillis(offset + timeBase);
					tat.type = event.type;
					tat.feel = event.feel;
					tat.fromSegment = false;
					list.add(tat);
				}
			}
			timeList.clear();
		}
		
		/**
		 * 根据时间降序排序
		 */
		Collections.sort(list, new TimeDescComparator());
		Log.v("EcgReporter", "mMEcgDataProvider all size =" + list.size());
		/**
		 * 可能有多个字段的，需要整理到具体的列表，并计数。
		 */
		ArrayList<TypeAndTime> feelList = new ArrayList<TypeAndTime>();

		for (int i = 0; i < list.size(); i++) {
			long currentMillis = list.get(i).timeMillis;
			int currentType = list.get(i).type;
			int currentFeel = list.get(i).feel;

			// Each value from the type's occur list that is a typeCounts key raises its count and
			// adds a single-type copy, with feel 0, to that type's list. Values that are not keys
			// are dropped. The copies keep newest-first order.
			ArrayList<Integer> values = Event.getTypeOccurList(currentType);
			if (values.size() > 0) {
				for (int j = 0; j < values.size(); j++) {
					int value = values.get(j);
					int typeIndex = typeCounts.indexOfKey(value);
					if (typeIndex >= 0) {
						// The +1 skips the all-events list at position 0, pairing the key's
						// position in typeCounts with the per-type lists added by initTypeLists.
						ArrayList<TypeAndTime> eventsList = eventsAndTimeList.get(typeIndex + 1);
						int currentCount = typeCounts.valueAt(typeIndex) + 1;
						// 更新各事件的统计次数
						typeCounts.put(value, currentCount);
						TypeAndTime tat = new TypeAndTime();
						tat.setTimeMillis(currentMillis);
						tat.type = value;
						tat.feel = 0;
						tat.fromSegment = true;
						eventsList.add(tat);
					}
				}
			}

			if (currentFeel > 0) {
				TypeAndTime tat = new TypeAndTime();
				tat.setTimeMillis(currentMillis);
				tat.type = 0;
				tat.feel = currentFeel;
				tat.fromSegment = true;
				feelList.add(tat);
			}

		}

		if (feelList.size() > 0) {
			// The insert happens only after the loop, because it shifts every per-type list up one
			// place and would break the typeIndex + 1 pairing used above.
			eventsAndTimeList.add(1, feelList);
		}

		/**
		 * 测试用代码
		 */
		for (int i = eventsAndTimeList.size() - 1; i > 0; i--) {
			if (eventsAndTimeList.get(i).size() == 0) {
				eventsAndTimeList.remove(i);
				continue;
			}
			if (eventsAndTimeList.get(i).get(0).getType() == 0x2000000) {
				list = eventsAndTimeList.get(i);
				Log.v("EcgReporter", "slow id =size[" + list.size() + "]");
				for (int j = 0; j < list.size(); j++) {
					Log.v("EcgReporter", "slow id=" + (int) ((list.get(j).getTimeMillis() - timeBase) / 30000L));
				}
			}
		}

		Log.v("EcgReporter", "eventsAndTimeList size =[" + eventsAndTimeList.size() + "]");
	}

	/**
	 * Adds the all-events list, then one empty list and a zero count for each type, in the order
	 * Event.getTypeList returns them.
	 */
	private void initTypeLists(SparseIntArray typeCounts) {

		ArrayList<TypeAndTime> allEvent = new ArrayList<EcgReporter.TypeAndTime>();
		eventsAndTimeList.add(allEvent);

		List<Integer> types = Event.getTypeList();
		for (Integer type : types) {
			typeCounts.put(type, 0);
			ArrayList<TypeAndTime> events = new ArrayList<TypeAndTime>();
			eventsAndTimeList.add(events);
		}
	}

	@SuppressWarnings("rawtypes")
	class TimeDescComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			TypeAndTime d1 = (TypeAndTime) o1;
			TypeAndTime d2 = (TypeAndTime) o2;
			return compareTime(d1, d2);
		}

		public int compareTime(TypeAndTime c1, TypeAndTime c2) {
			// Newer entries sort first. For c1 at 1000 and c2 at 5000 this returns 4000, so c2
			// precedes c1.
			return (int) (c2.getTimeMillis() - c1.getTimeMillis());
		}
	}

	/**
	 * Only time, type, feel and description are parceled, so warning and fromSegment come back
	 * false after a round trip.
	 */
	public static class TypeAndTime implements Parcelable {
		public boolean warning = false;
		public boolean fromSegment = false;

		private long timeMillis;

		/**
		 * type is a bit mask decoded by describeType; feel is decoded by describeFeel.
		 */
		int type;
		int feel;
		String description;

		public int getType() {
			return this.type;
		}

		public String getDescription() {
			return description;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			String timeText = formatDateTime(getTimeMillis());
			String type = describeType(this.type);
			String feel = describeFeel(this.feel);
			// Concatenates the date and time, then the feel text, then the type text.
			sb.append(timeText).append(feel).append(type);
			return sb.toString();
		}

		public boolean checkWarning() {
			// Stores the result in warning as well as returning it.
			warning = Event.isWarning(this.type);
			return warning;
		}

		/**
		 * 类型中文描述
		 */
		public String getTypeText() {
			return describeType(this.type);
		}

		/**
		 * 自觉症状中文描述
		 */
		public String getFeelText() {
			return describeFeel(this.feel);
		}

		/**
		 * 获取 时分秒描述
		 */
		public String getTimeText() {
			return formatTime(getTimeMillis());
		}

		public static String formatTime(long millis) {
			String format = "HH:mm:ss\t\t\t\t";
			// A new formatter is built on each call and uses the default time zone; the text ends
			// with four tab characters.
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			String time = dateFormat.format(new Date(millis));
			return time;
		}

		public static String formatDateTime(long millis) {
			String format = "yyyy-MM-dd HH:mm:ss\t\t\t\t";
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			String time = dateFormat.format(new Date(millis));
			return time;
		}

		/**
		 * Appends one label per set bit in a fixed order. For example, type 0x22 has bits 2 and
		 * 0x20 set and yields "停搏,漏搏". A type with no listed bit set yields "".
		 */
		public static String describeType(int type) {
			StringBuffer sb = new StringBuffer();
			if ((type & 2) != 0) {
				sb.append("停搏,");
			}

			if ((type & 0x80000) != 0) {
				sb.append("室速,");
			}

			if ((type & 0x4000000) != 0) {
				sb.append("心动过速,");
			}

			if ((type & 0x2000000) != 0) {
				sb.append("心动过缓,");
			}

			if ((type & 0x800000) != 0) {
				sb.append("室性节律,");
			}

			if ((type & 0x40000000) != 0) {
				sb.append("室性二连发,");
			}

			if ((type & 0x80000000) != 0) {
				sb.append("室性多连发,");
			}

			if ((type & 0x400000) != 0) {
				sb.append("室早二联律,");
			}

			if ((type & 0x200000) != 0) {
				sb.append("室早三联律,");
			}

			if ((type & 0x20000000) != 0) {
				sb.append("R-on-T,");
			}

			if ((type & 0x10000000) != 0) {
				sb.append("不规则节律,");
			}

			if ((type & 0x20) != 0) {
				sb.append("漏搏,");
			}

			if ((type & 1) != 0) {
				sb.append("其他,");
			}

			if (sb.length() > 1)
				return sb.substring(0, sb.length() - 1);
			return sb.toString();
		}

		/**
		 * Values 1 to 6 index FEEL_DISCRIPTION from zero. Larger values whose low three bits are
		 * all set give a tab plus feel >> 3, so 23 gives "\t2". Other values give "".
		 */
		public static String describeFeel(int feel) {
			if (feel <= 0)
				return "";
			if (feel < 7)
				return Event.FEEL_DISCRIPTION[feel - 1];
			if ((feel & 7) == 7) {
				return "\t" + (feel >> 3);
			}
			return "";
		}

		public TypeAndTime() {
		}

		private TypeAndTime(Parcel in) {
			// Reads fields in the same order writeToParcel writes them.
			timeMillis = in.readLong();
			type = in.readInt();
			feel = in.readInt();
			description = in.readString();
		}

		/**
		 * Android requires this static field to rebuild entries from a Parcel; both methods
		 * delegate to the helpers above.
		 */
		public static final Parcelable.Creator<TypeAndTime> CREATOR = new Parcelable.Creator<TypeAndTime>() {
			public TypeAndTime createTypeAndTime(Parcel in) {
				return new TypeAndTime(in);
			}

			public TypeAndTime[] newTypeAndTimeArray(int size) {
				return new TypeAndTime[size];
			}

			@Override
			public TypeAndTime createFromParcel(Parcel source) {
				return createTypeAndTime(source);
			}

			@Override
			public TypeAndTime[] newArray(int size) {
				return newTypeAndTimeArray(size);
			}
		};

		public long getTimeMillis() {
			return timeMillis;
		}

		public void setTimeMillis(long timeMillis) {
			this.timeMillis = timeMillis;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(timeMillis);
			dest.writeInt(type);
			dest.writeInt(feel);
			// A null description is written as "", so it is restored as "" rather than null.
			dest.writeString(description == null ? "" : description);
		}

	}
}
