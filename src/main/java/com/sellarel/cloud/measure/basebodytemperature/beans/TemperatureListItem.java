/*
 * Turns raw thermometer history strings into readings, orders them newest first and labels each
 * one BBT or T. parseList drives the flow: parseItem splits each string into seven numeric fields,
 * the list is sorted by getTimestamp, and flagRepeatedReadings then walks it oldest first to
 * relabel readings. getTimestamp is rebuilt from the six date fields on every call, so those
 * fields must be set before sorting or calling removeBefore. Items also cross process boundaries
 * as a Parcelable, whose write and read orders must stay aligned.
 */
package com.sellarel.cloud.measure.basebodytemperature.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellarel.framework.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class TemperatureListItem implements Parcelable {

    /**
     * Display text "month/day" that parseItem builds from the month and day fields; it carries no
     * year.
     */
    private String          date;
    /**
     * Display text "hour:minute"; seconds are kept only in the second field.
     */
    private String          time;
    private float           temperature;
    /**
     * parseItem starts every reading as BBT, and only flagRepeatedReadings changes it to T.
     */
    private TemperatureType type;
    /**
     * Raw calendar parts that getTimestamp combines; the date and time strings play no part in
     * ordering.
     */
    private int             year;
    private int             month;
    private int             day;
    private int             hour;
    private int             minute;
    private int             second;

    public enum TemperatureType {
        BBT,
        T
    }

    public static final Creator<TemperatureListItem> CREATOR = new Creator<TemperatureListItem>() {
        @Override
        public TemperatureListItem createFromParcel(Parcel parcel) {
            return new TemperatureListItem(parcel);
        }

        @Override
        public TemperatureListItem[] newArray(int size) {
            return new TemperatureListItem[size];
        }
    };

    public TemperatureListItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other shifts every later value. The type comes back as BBT for 0 and as T for any other
     * int.
     */
    public TemperatureListItem(Parcel parcel) {
        date = parcel.readString();
        time = parcel.readString();
        temperature = parcel.readFloat();
        type = (parcel.readInt() == 0 ? TemperatureType.BBT : TemperatureType.T);
        year = parcel.readInt();
        month = parcel.readInt();
        day = parcel.readInt();
        hour = parcel.readInt();
        minute = parcel.readInt();
        second = parcel.readInt();
    }

    /**
     * 删除指定时间及之前的体温数据
     * 
     * @param temperatureListItems
     *            需要处理的列表
     * @param toDate
     *            基于的日期
     */
    public static void removeBefore(ArrayList<TemperatureListItem> temperatureListItems, long toDate) {
        // The iterator's own remove lets the list shrink while it is walked, which avoids a
        // ConcurrentModificationException. The cut is inclusive, so an item whose timestamp equals
        // toDate is removed too.
        ListIterator<TemperatureListItem> iterator = temperatureListItems.listIterator();
        while (iterator.hasNext()) {
            TemperatureListItem listItem = iterator.next();
            if (listItem.getTimestamp() <= toDate) {
                iterator.remove();
            }
        }
    }

    /**
     * 将String数组解析体温计的温度历史List中的TemperatureListItem
     * 
     * @param src
     *            String数组数据
     * @return 返回值ArrayList{@literal<TemperatureListItem>}
     */
    public static ArrayList<TemperatureListItem> parseList(String[] src) {
        // A null input yields null rather than an empty list, so callers must check for it; an
        // empty array yields an empty list.
        if (src == null) {
            return null;
        }
        ArrayList<TemperatureListItem> list = new ArrayList<TemperatureListItem>();
        for (int i = 0; i < src.length; i++) {
            // Strings with fewer than seven numeric fields come back null and are dropped without
            // notice.
            TemperatureListItem parseItem = parseItem(src[i]);
            if (parseItem != null)
                list.add(parseItem);
        }
        // 按时间降序排序
        Collections.sort(list, new Comparator<TemperatureListItem>() {
            @Override
            public int compare(TemperatureListItem lhs, TemperatureListItem rhs) {
                // Returning a fixed -1, 0 or 1 keeps the sign correct for any pair of long
                // timestamps; larger timestamps sort first.
                if (lhs.getTimestamp() > rhs.getTimestamp()) {
                    return -1;
                } else if (lhs.getTimestamp() == rhs.getTimestamp()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        // Must run after the sort, because it expects newest-first order and reverses the list to
        // walk it oldest to newest.
        flagRepeatedReadings(list);
        return list;
    }

    /**
     * 处理重复数据，进行标示：同一天的后续数据及10点以后的数据标记为T
     * 
     * @param list
     *            数据源列表
     */
    private static void flagRepeatedReadings(ArrayList<TemperatureListItem> list) {
        // maxTime holds the fields of the reading that last started a new day, and tempTime holds
        // the current reading. Following the doc comment, indexes 0–2 identify the day and indexes
        // 3–4 the hour and minute.
        int[] maxTime = new int[5], tempTime = new int[5];
        Collections.reverse(list);
        //List 需要倒序操作
        for (int i = 0; i < list.size(); i++) {
            TemperatureListItem item = list.get(i);
            if (i == 0) {
                maxTime[0] = DateUtils.getTimeFields(item.getTimestamp())[0];
                maxTime[1] = DateUtils.getTimeFields(item.getTimestamp())[1];
                maxTime[2] = DateUtils.getTimeFields(item.getTimestamp())[2];
                maxTime[3] = DateUtils.getTimeFields(item.getTimestamp())[3];
                maxTime[4] = DateUtils.getTimeFields(item.getTimestamp())[4];
                // The first reading becomes T only if it is later than 10:00: 10:00 itself stays
                // BBT, while 10:01 becomes T.
                if ((maxTime[3] > 10 || (maxTime[3] == 10 && maxTime[4] > 0))) {
                    item.setType(TemperatureType.T);
                }
            } else {
                tempTime[0] = DateUtils.getTimeFields(item.getTimestamp())[0];
                tempTime[1] = DateUtils.getTimeFields(item.getTimestamp())[1];
                tempTime[2] = DateUtils.getTimeFields(item.getTimestamp())[2];
                tempTime[3] = DateUtils.getTimeFields(item.getTimestamp())[3];
                tempTime[4] = DateUtils.getTimeFields(item.getTimestamp())[4];
                // A reading on the same day as the anchor becomes T and does not move the anchor.
                // Example, oldest first: 08:00 and 09:30 on one day, then 07:00 the next day.
                // 08:00 stays BBT, 09:30 becomes T, and 07:00 becomes the new anchor and stays
                // BBT.
                if (maxTime[0] == tempTime[0] && maxTime[1] == tempTime[1] && maxTime[2] == tempTime[2]) {
                    item.setType(TemperatureType.T);
                } else if (tempTime[3] > 10 || (tempTime[3] == 10 && tempTime[4] > 0)) {
                    // A new day whose first reading is after 10:00 is still marked T, but it
                    // becomes the anchor, so later readings that day become T by the same-day
                    // rule.
                    item.setType(TemperatureType.T);
                    maxTime[0] = tempTime[0];
                    maxTime[1] = tempTime[1];
                    maxTime[2] = tempTime[2];
                    maxTime[3] = tempTime[3];
                    maxTime[4] = tempTime[4];
                } else {
                    // A new day read at or before 10:00 keeps the BBT set by parseItem and becomes
                    // the anchor.
                    maxTime[0] = tempTime[0];
                    maxTime[1] = tempTime[1];
                    maxTime[2] = tempTime[2];
                    maxTime[3] = tempTime[3];
                    maxTime[4] = tempTime[4];
                }
            }
        }
        // Restores newest-first order for the caller.
        Collections.reverse(list);
    }

    private static TemperatureListItem parseItem(String src) {
        //$temp $year $month $day $hour $minute $second
        {
            // Every character other than a digit or '.' becomes '-', so any separator works. Two
            // adjacent separators produce an empty field, for example "36.5, 3" splits into
            // "36.5", "" and "3", which shifts the indexes that follow.
            String replaceAll = src.replaceAll("[^0-9.]", "-");
            TemperatureListItem temperatureListItem = new TemperatureListItem();
            {
                String[] params = replaceAll.split("-");
                // Fields past the seventh are ignored. A field that is not a number makes
                // parseFloat or parseInt throw, and nothing here catches it.
                if (params.length < 7) {
                    return null;
                }
                temperatureListItem.setDate(DateUtils.formatTimeField(params[2]) + "/" + DateUtils.formatTimeField(params[3]));
                temperatureListItem.setTime(DateUtils.formatTimeField(params[4]) + ":" + DateUtils.formatTimeField(params[5]));
                temperatureListItem.setTemperature(Float.parseFloat(params[0]));
                temperatureListItem.setType(TemperatureType.BBT);
                temperatureListItem.setYear(Integer.parseInt(params[1]));
                temperatureListItem.setMonth(Integer.parseInt(params[2]));
                temperatureListItem.setDay(Integer.parseInt(params[3]));
                temperatureListItem.setHour(Integer.parseInt(params[4]));
                temperatureListItem.setMinute(Integer.parseInt(params[5]));
                temperatureListItem.setSecond(Integer.parseInt(params[6]));
            }
            return temperatureListItem;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(time);
        dest.writeFloat(temperature);
        // BBT is written as 0 and anything else, including a null type, as 1, which the parcel
        // constructor reads back as T.
        dest.writeInt(type == TemperatureType.BBT ? 0 : 1);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setType(TemperatureType type) {
        this.type = type;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Recomputed from the six fields on each call, so it always reflects the latest setter values.
     */
    public long getTimestamp() {
        return DateUtils.toTimestamp(year, month, day, hour, minute, second);
    }

}
