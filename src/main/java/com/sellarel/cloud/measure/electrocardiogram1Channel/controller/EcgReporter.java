/*
 * Turns the recording held by the shared RecordDataCache into the figures and Chinese text of a
 * single-channel ECG report. computeHeartRateStats reads the cached heart-rate samples into a
 * maximum, minimum and average and into a per-minute series. buildEventsAndTimeList merges
 * overlapping same-type events, orders them newest first and files them into an all-events list,
 * an optional body-feel list and per-type lists. The summary methods then read those fields, so
 * both build methods must run before getReportText, and at least one of them must run after clear,
 * which drops the cache reference. TypeAndTime is the parcelable row for one event, with helpers
 * that turn its timestamp, type bits and feel value into display text.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.controller;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseIntArray;

import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Keeps report state in the fields of one shared instance. Each build method rewrites its own
 * fields in place, so a caller holding a list reference sees that list emptied and refilled.
 */
@SuppressLint("SimpleDateFormat")
public class EcgReporter {
    private static EcgReporter instance;
    private static final String logTag = null;
    /**
     * Report paragraphs, one per arrhythmia. getFeelDescription picks an entry by index from a
     * single type bit, so the order here must match its switch: thirteen entries for thirteen
     * cases.
     */
    public static String arrhythmiaDescriptions[] = {
            "停搏：3秒内未检测出QRS波。导联脱落，可导致错误检测。停搏是一种严重的心律失常，需引起重视。",
            "室速：相邻的室性早搏数超过5个，且心率100~250次每分钟。电极片被拉扯，可导致错误检测。室速是一种严重的心律失常，需引起重视。",
            "室性节律：相邻的室性早搏数超过5个，且心率60-100次每分钟。电极片被拉扯，可导致错误检测。",
            "室性过缓：相邻的室性早搏数超过5个，且心率低于60次每分钟。电极片被拉扯，可导致错误检测。",
            "室性多连发：相邻的室性早搏数3-5个。电极片被拉扯，可导致错误检测。",
            "室性二连发：当窦性搏动后连续出现两个室性早搏。电极片被拉扯，可导致错误检测。",
            "室性二联律：每个基本心搏后出现一个室性早搏，且连续出现三组以上。电极片被拉扯，可导致错误检测。",
            "室性三联律：每两个基本心搏后出现一个室性早搏，且连续出现三组以上。电极片被拉扯，可导致错误检测。",
            "R-on-T：当室性早搏出现在前一心电周期的T波之上。电极片被拉扯，可导致错误检测。R-on-T是一种严重的心律失常，需引起重视。",
            "不规则节律：持续的不规则心率。不规则节律较常见,运动或苏醒时可出现。",
            "心动过速：每分钟心率超过参考值(成人120次/分钟，小儿160次/分钟）。心动过速较常见，剧烈运动或情绪激动时可出现。若非上述情况出现心动过速，是一种严重的心律失常，需引起重视。",
            "心动过缓：每分钟心率底于参考值(成人50次/分钟，小儿75次/分钟）。心动过缓较常见，睡眠或极度安静时可出现。若非上述情况出现心动过缓，是一种严重的心律失常，需引起重视。",
            "漏搏：心脏漏跳一次。心脏早搏，可导致错误检测。"
    };
    /**
     * After computeHeartRateStats this holds one entry per minute of a 24-hour span (1440
     * entries), starting at offset zero. -5 marks a minute with no usable sample, and 0 marks one
     * whose sample falls in the counted-as-zero set.
     */
    public ArrayList<Short> heartRates = new ArrayList<Short>();
    /**
     * Index 0 holds every merged event, newest first. When any event carries a body-feel value,
     * that list sits at index 1. The rest are per-type lists with the empty ones removed, so an
     * index alone does not identify a type.
     */
    public ArrayList<ArrayList<TypeAndTime>> eventsAndTimeList = new ArrayList<ArrayList<TypeAndTime>>();
    /**
     * Rebuilt on each buildEventsAndTimeList call, with every type from Event.getTypeList mapped
     * to 0.
     */
    public SparseIntArray typeIndexMap;
    /**
     * Only computeHeartRateStats writes these, and they keep their last values across clear.
     */
    public short maxHeartRate, minHeartRate, avgHeartRate;

    /**
     * Set to the RecordDataCache singleton when either build method runs, and null after clear.
     * getTimeRangeText dereferences it.
     */
    private RecordDataCache dataCache;

    private EcgReporter() {
    }

    /**
     * One shared reporter, so state from the previous record stays until it is rebuilt or clear
     * runs.
     */
    public static EcgReporter getInstance() {
        if (instance == null) {
            instance = new EcgReporter();
        }
        return instance;
    }


    /**
     * Empties the lists and the map in place rather than replacing them, and drops the cache
     * reference. The heart-rate statistics fields are left as they were.
     */
    public void clear() {
        if (this.eventsAndTimeList != null)
            this.eventsAndTimeList.clear();
        if (heartRates != null)
            heartRates.clear();
        if (this.typeIndexMap != null)
            this.typeIndexMap.clear();
        this.dataCache = null;
    }

    /**
     * Derives max, min and average from every cached sample, then rebuilds heartRates as a
     * per-minute series from the same cache. Each call overwrites the previous figures.
     */
    public void computeHeartRateStats() {
        long v;
        maxHeartRate = 0;
        // Starting min at Short.MAX_VALUE lets the first counted sample replace it; the check
        // after the loop turns an untouched value back into 0.
        minHeartRate = Short.MAX_VALUE;
        avgHeartRate = 0;
        ArrayList<Long> heartRateLst = new ArrayList<Long>();
        ArrayList<Integer> timeStampLst = new ArrayList<Integer>();
        HeartRate heartRate;
        heartRates.clear();
        dataCache = RecordDataCache.getInstance();
        int hrSize = dataCache.heartRates.size();

        Log.v("EcgReporter", "data loader heart rate size = " + hrSize);

        long timeStamp;
        // valueAt walks the sparse array by position, so every stored sample is read whatever its
        // key.
        for (int i = 0; i < hrSize; i++) {
            heartRate = dataCache.heartRates.valueAt(i);
            v = heartRate.heartRate;
            timeStamp = TimeFormat.encodeTime(heartRate.timeStamp);
            heartRateLst.add(v);
            timeStampLst.add((int) timeStamp);
        }

        long actual = 0;
        int actualCount = 0;
        for (Long hrv : heartRateLst) {
            v = hrv;

            // Samples equal to -2, 65534, 0 or 510 are left out of max, min and average entirely. Values
            // -1, 65535 and 511 are counted as 0 and so pull down the minimum and the average.
            if (v == -2 || v == 65534 || v == 0 || v == 510) {
                continue;
            }


            if (v == -1 || v == 65535 || v == 511) {
                v = 0;
            }

            // The sum is a long, so a long run of samples cannot overflow before the division.
            actual += v;
            if (v > maxHeartRate)
                maxHeartRate = (short) v;
            if (v < minHeartRate)
                minHeartRate = (short) v;
            actualCount++;

        }

        // If no sample was counted, report 0 rather than 32767.
        if (minHeartRate == 32767)
            minHeartRate = 0;
        // Integer division truncates: samples 70, 71 and 0 give 141 / 3 = 47.
        if (actualCount > 0)
            avgHeartRate = (short) (actual / actualCount);
        else
            avgHeartRate = 0;

        //补充心率
        final int count = 24 * 60;
        // One iteration per minute, 1440 in all. startTime is i * 60 * 1000 and reaches 1439 *
        // 60000 = 86,340,000, well inside int range.
        for (int i = 0; i < count; i++) {
            boolean hrValid = false;
            int startTime = i * 60 * 1000;
            int timeSlice = 1000;
            // Probes run in this order: the exact minute, then one slice either side, then two
            // slices either side. For minute 3, startTime 180000 gives 180000, 179000, 181000,
            // 178000 and 182000. At minute 0 the earlier probes are negative.
            int[] tsAround = {startTime, startTime - timeSlice, startTime + timeSlice,
                    startTime - timeSlice * 2, startTime + timeSlice * 2};
            for (int j = 0; j < tsAround.length; j++) {
                int ts = tsAround[j];
                // Keys are built with the same encodeTime applied to stored samples, so a probe
                // only hits a sample stored at exactly that encoded time.
                int key = TimeFormat.encodeTime((long) ts);
                heartRate = dataCache.heartRates.get(key);
                if (heartRate == null)
                    continue;
                // These are the same skip and zero sets as the statistics loop above.
                if (heartRate.heartRate != 510
                        && heartRate.heartRate != -2
                        && heartRate.heartRate != 65534
                        && heartRate.heartRate != 0) {

                    if (heartRate.heartRate == 511 || heartRate.heartRate == 65535 || heartRate.heartRate == -1) {

                        heartRates.add((short) 0); //收集到的是0
                    } else
                        heartRates.add((short) heartRate.heartRate);
                    hrValid = true;
                }
                // the first stored sample around this minute decides its value
                break;

            }
            // The minute is marked -5 if the first sample found is in the skipped set, or if none
            // of the five keys holds a sample.
            if (!hrValid) {
                heartRates.add((short) -5);
            }
        }


    }

    /**
     * Returns a new array on each call, so the caller's copy does not change when the list is
     * rebuilt.
     */
    public Short[] getHeartRates() {
        return heartRates.toArray(new Short[0]);
    }

    private boolean isFiltered(Event event) {
        int specialEvents = 0x10 & event.feel;
        return false;
    }

    /**
     * Looks in list for an event of the same type whose span overlaps event's span. On the first
     * hit the two are passed to RecordDataCache.mergeEvents and the listed event is returned;
     * otherwise it returns null. Each span runs from the encoded timestamp to that value plus
     * duration times 1000.
     */
    private Event findOverlappingEvent(ArrayList<Event> list, Event event) {
        Event overlappingEvent = null;

        long t1, t2;
        int i;
        Event e2;
        long d1, d2;


        for (i = 0; i < list.size(); i++) {
            e2 = list.get(i);
            if (e2.type != event.type)
                continue;

            t1 = TimeFormat.encodeTime(event.timeStamp);
            // The 1000L forces long arithmetic, so a large duration cannot overflow int before the
            // add.
            d1 = event.duration * 1000L;
            d1 = t1 + d1;
            t2 = TimeFormat.encodeTime(e2.timeStamp);
            d2 = e2.duration * 1000L;
            d2 = t2 + d2;
            if (RecordDataCache.isOverlapping(t1, d1, t2, d2)) {
                RecordDataCache.mergeEvents(event, e2);
                overlappingEvent = e2;
                break;
            }
        }

        return overlappingEvent;
    }

    /**
     * Gathers events from every type bucket and then from the pending events. An event is added
     * only when no already-gathered same-type event overlaps it; otherwise it is handed to
     * mergeEvents with the gathered one. The result is in bucket order, not time order.
     */
    private ArrayList<Event> collectEvents() {
        ArrayList<Event> events = new ArrayList<Event>();

        for (int i = 0; i < dataCache.eventsByType.size(); i++) {
            ArrayList<Event> lst = dataCache.eventsByType.valueAt(i);

            for (Event e : lst) {
                if (isFiltered(e))
                    continue;
                Event e2 = findOverlappingEvent(events, e);
                if (e2 == null)
                    events.add(e);
            }

        }


        // Pending events go through the same overlap check, so one that overlaps a bucketed event
        // of its type is not added a second time.
        for (Event e : dataCache.getPendingEvents()) {
            if (isFiltered(e))
                continue;
            Event e2 = findOverlappingEvent(events, e);
            if (e2 == null)
                events.add(e);
        }

        return events;
    }

    /**
     * Rebuilds eventsAndTimeList from the cache, and the order matters. Slots are created first,
     * then the all-events list is filled from the sorted queue and the per-type lists from that
     * same sequence. The feel list is inserted at 1, and only then are empty lists dropped.
     */
    public void buildEventsAndTimeList() {


        // Inner lists are cleared as well as the outer one, so a caller still holding an old inner
        // list sees it empty.
        for (int i = 0; i < eventsAndTimeList.size(); i++) {
            eventsAndTimeList.get(i).clear();
        }
        eventsAndTimeList.clear();
        typeIndexMap = new SparseIntArray();
        // Creates list 0 and one empty list per type; the per-type fill below indexes into these
        // slots by position.
        initTypeIndex(typeIndexMap);

        dataCache = RecordDataCache.getInstance();
        ArrayList<TypeAndTime> lst;

        ArrayList<Event> eventLst = new ArrayList<Event>();
        ArrayList<TypeAndTime> feelLst = new ArrayList<TypeAndTime>();

        final Comparator<Event> comparator = new EventTimeComparator();
        // With EventTimeComparator, remove() yields the latest event first. The 100 is only the
        // initial capacity.
        final Queue<Event> prque = new PriorityQueue<Event>(100, comparator);
        final Queue<Event> feelQue = new PriorityQueue<Event>(100, comparator);

        ArrayList<Event> coll = collectEvents();
        for (Event e : coll) {
            prque.add(e);
        }

        for (int i = 0; i < dataCache.eventsByType.size(); i++) {
            ArrayList<Event> lst2 = dataCache.eventsByType.valueAt(i);
            for (Event e : lst2) {
                // Only the low four bits count as a body feel, so bits 0x10 or 0x20 alone do not
                // put an event here. These events come straight from the cache, not from the
                // merged collection, so overlapping events each keep their own feel row.
                if ((e.feel & 0xf) != 0) {
                    feelQue.add(e);
                }
            }
        }


        for (Event e : dataCache.getPendingEvents()) {
            if ((e.feel & 0xf) != 0) {
                feelQue.add(e);
            }
        }


        long timeSince;
        Event item;
        TypeAndTime tt;
        int qSize;
        int[] eventTypes;
        //添加所有事件到时间轴
        long recStartTime = RecordDataCache.startTime;

        lst = eventsAndTimeList.get(0);
        // qSize is fixed before the loop because each remove() shrinks the queue.
        qSize = prque.size();
        //添加所有事件到列表
        for (int i = 0; i < qSize; i++) {
            item = prque.remove();
            if (isFiltered(item))
                continue;
            timeSince = TimeFormat.encodeTime(item.timeStamp);
            tt = new TypeAndTime();
            tt.setTimeMillis(timeSince + recStartTime);
            tt.type = item.type;
            // List 0 keeps the full feel value. setFeel just below only derives the bit flags and
            // does not set this field.
            tt.feel = item.feel;
            tt.setFeel(item.feel);
            tt.duration = item.duration;
            lst.add(tt);
            eventLst.add(item);
        }

        //添加所有类型已分类
        int idx = 0;
        // ALL_TYPES must have no more entries than Event.getTypeList, because idx walks the slots
        // initTypeIndex made and get throws past the end.
        eventTypes = Event.ALL_TYPES;
        for (int eventType : eventTypes) {
            lst = eventsAndTimeList.get(++idx);
            // eventLst is already newest first, so every per-type list also comes out newest
            // first.
            for (int i = 0; i < qSize; i++) {
                item = eventLst.get(i);
                if (item.type == eventType) {
                    timeSince = TimeFormat.encodeTime(item.timeStamp);
                    tt = new TypeAndTime();
                    tt.setTimeMillis(timeSince + recStartTime);
                    // feel is left at 0 here. The summary methods rely on that to tell the type
                    // lists from the feel list.
                    tt.type = item.type;

                    tt.setFeel(item.feel);
                    tt.duration = item.duration;
                    lst.add(tt);

                }
            }
        }
        eventLst.clear();

        //添加所有体感事件列表
        qSize = feelQue.size();
        if (qSize > 0) {
            lst = new ArrayList<TypeAndTime>();
            for (int i = 0; i < qSize; i++) {
                item = feelQue.remove();
                timeSince = TimeFormat.encodeTime(item.timeStamp);
                tt = new TypeAndTime();
                tt.setTimeMillis(timeSince + recStartTime);
                tt.type = item.type;
                // Only the low four bits are kept, and the queue filter guarantees they are
                // nonzero, so the first entry of this list always has feel != 0.
                tt.feel = (item.feel & 0xf);
                tt.duration = item.duration;
                lst.add(tt);
            }
            // Inserting at index 1 shifts every per-type list up by one.
            eventsAndTimeList.add(1, lst);
        }


        //清理空列表
        for (int i = eventsAndTimeList.size() - 1; i > 0; i--) {
            if (eventsAndTimeList.get(i).size() == 0)
                eventsAndTimeList.remove(i);
            else
                Log.v(logTag, "zeg eventsAndTimeList item size =[" + eventsAndTimeList.get(i).size() + "]");
        }
        Log.v(logTag, "zeg eventsAndTimeList size =[" + eventsAndTimeList.size() + "]");
    }

    /**
     * Appends the all-events slot, then one slot per type, and maps each type to 0. It is called
     * right after eventsAndTimeList is emptied, so the slots start at index 0.
     */
    private void initTypeIndex(SparseIntArray typeIndexMap) {
        ArrayList<TypeAndTime> list = new ArrayList<TypeAndTime>();
        eventsAndTimeList.add(list);
        for (Integer tp : Event.getTypeList()) {
            typeIndexMap.put(tp, 0);
            list = new ArrayList<TypeAndTime>();
            eventsAndTimeList.add(list);
        }
    }

    /**
     * One report row: absolute time, type bits, feel value, duration and note. marked, bit4Set and
     * bit5Set are not parceled, so they read back as false.
     */
    public static class TypeAndTime implements Parcelable {
        private long timeMillis;
        public boolean marked = false;
        public boolean bit4Set = false;
        public boolean bit5Set = false;
        public int type;
        public int feel;
        String note;
        int duration;

        /**
         * Reads the fields in the same order writeToParcel writes them: time, type, feel,
         * duration, note.
         */
        private TypeAndTime(Parcel source) {
            timeMillis = source.readLong();
            type = source.readInt();
            feel = source.readInt();
            duration = source.readInt();
            note = source.readString();
        }

        public TypeAndTime() {
        }

        /**
         * Sets only the two flags, from bits 0x10 and 0x20. The feel field is untouched, so
         * callers assign it separately when they need it.
         */
        public void setFeel(int feel) {
            bit4Set = (feel & 0x10) > 0 ? true : false;
            bit5Set = (feel & 0x20) > 0 ? true : false;
        }

        public int getDuration() {
            return duration;
        }

        @Override
        public String toString() {
            // Joins the time text (with its trailing tabs), the type labels and the feel detail,
            // with no separators.
            StringBuffer sb = new StringBuffer();
            String timeStr = formatTime(getTimeMillis());
            String eventStr = describeFeel(type);
            String feelStr = describeFeelDetail(feel);
            sb.append(timeStr).append(eventStr).append(feelStr);
            return sb.toString();
        }

        /** The row label: the event types, or what the wearer felt for a feel mark. */
        public String getTypeName() {
            return type == 0 ? describeFeelDetail(feel) : describeFeel(type);
        }

        public String getTimeText() {
            return formatTime(getTimeMillis());
        }

        /**
         * A new SimpleDateFormat is made per call, so no formatter instance is shared across
         * threads. It uses the default time zone and locale, and the four trailing tabs in the
         * pattern pad the time before the next column.
         */
        public static String formatTime(long timeStamp) {
            String dateFormat = "yyyy-MM-dd HH:mm:ss\t\t\t\t";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            return sdf.format(new Date(timeStamp));

        }

        /**
         * Appends one label per set bit of the mask, in a fixed order, each followed by a comma,
         * then drops the last comma. For example, 2 | 32 gives the labels for 2 and 32 joined by
         * one comma, and 0 gives an empty string.
         */
        public static String describeFeel(int feel) {
            StringBuffer sb = new StringBuffer();
            if ((feel & 2) != 0) {
                sb.append("停搏,");
            }
            if ((feel & 1) != 0) {
                sb.append("室颤,");
            }
            if ((feel & 0x80000) != 0) {
                sb.append("室速,");
            }
            if ((feel & 0x800000) != 0) {
                sb.append("室性节律,");
            }
            if ((feel & 0x10000) != 0) {
                sb.append("室性过缓,");
            }
            if ((feel & 0x40000000) != 0) {
                sb.append("室性二连发,");
            }
            if ((feel & 0x80000000) != 0) {
                sb.append("室性多连发,");
            }
            if ((feel & 0x400000) != 0) {
                sb.append("室早二联律,");
            }
            if ((feel & 0x200000) != 0) {
                sb.append("室早三联律,");
            }
            if ((feel & 0x20000000) != 0) {
                sb.append("R-on-T,");
            }
            if ((feel & 0x10000000) != 0) {
                sb.append("不规则节律,");
            }
            if ((feel & 0x4000000) != 0) {
                sb.append("心动过速,");
            }
            if ((feel & 0x2000000) != 0) {
                sb.append("心动过缓,");
            }
            if ((feel & 0x20) != 0) {
                sb.append("漏搏,");
            }
            // Each label is at least two characters plus a comma, so a length above 1 means at
            // least one label was appended.
            if (sb.length() > 1) {
                return sb.substring(0, sb.length() - 1);
            } else {
                return sb.toString();
            }


        }

        /**
         * Uses only the low four bits. Values 1 to 6 index Event.FEEL_DISCRIPTION at feel - 1. 7
         * and 15 give a tab plus feel >> 3, that is "\t0" and "\t1". 0 and 8 to 14 give an empty
         * string.
         */
        public static String describeFeelDetail(int feelValue) {

            String feelStr = "";
            int feel = feelValue & 0xf;
            if (feel <= 0) {
                return "";
            }
            if (feel < 7) {
                return Event.FEEL_DISCRIPTION[feel - 1];
            } else {
                int p = feel & 0x07;
                if (p == 7) {
                    return "\t" + (feel >> 3);
                }
            }

            return feelStr;
        }

        public long getTimeMillis() {
            return timeMillis;
        }

        public void setTimeMillis(long timeMillis) {
            this.timeMillis = timeMillis;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(timeMillis);
            dest.writeInt(type);
            dest.writeInt(feel);
            dest.writeInt(duration);
            // A null note is written as an empty string, so it reads back as "" rather than null.
            dest.writeString(note == null ? "" : note);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * The Creator is raw, but newArray still returns a TypeAndTime array, so a typed array on
         * the receiving side holds.
         */
        @SuppressWarnings("rawtypes")
        public static final Parcelable.Creator<TypeAndTime> CREATOR = new Parcelable.Creator() {

            @Override
            public TypeAndTime createFromParcel(Parcel source) {
                return parseParcel(source);
            }

            @Override
            public Object[] newArray(int size) {
                return newArrayImpl(size);
            }

            public TypeAndTime parseParcel(Parcel source) {
                return new TypeAndTime(source);
            }

            public TypeAndTime[] newArrayImpl(int size) {
                return new TypeAndTime[size];
            }
        };
    }


    /**
     * Orders events by encoded timestamp, latest first. compare returns the second time minus the
     * first, so for times 5000 and 3000 it gives -2000 and the later event leaves the
     * PriorityQueue first. It is a non-static inner class, so each instance refers to the
     * reporter.
     */
    class EventTimeComparator implements Comparator<Event> {
        @Override
        public int compare(Event arg0, Event arg1) {
            return compareEvents(arg0, arg1);
        }

        public int compareEvents(Event o1, Event o2) {
            long timeStamp = TimeFormat.encodeTime( o2.timeStamp) - TimeFormat.encodeTime(o1.timeStamp);
            return (int) (timeStamp);
        }

    }

    /**
     * Returns the paragraph for a value with exactly one recognised bit; combined bits, bit 1 and
     * any unlisted value give an empty string. The cases use the same bit values as describeFeel;
     * for example, 524288 (0x80000) maps to index 1.
     */
    public String getFeelDescription(int feel) {
        String msg = "";
        switch (feel) {
            case 2:
                msg = arrhythmiaDescriptions[0];
                break;
            case 524288:
                msg = arrhythmiaDescriptions[1];
                break;
            case 8388608:
                msg = arrhythmiaDescriptions[2];
                break;
            case 65536:
                msg = arrhythmiaDescriptions[3];
                break;
            case 1073741824:
                msg = arrhythmiaDescriptions[4];
                break;
            // Integer.MIN_VALUE is bit 0x80000000, the same bit describeFeel tests.
            case Integer.MIN_VALUE:
                msg = arrhythmiaDescriptions[5];
                break;
            case 4194304:
                msg = arrhythmiaDescriptions[6];
                break;
            case 2097152:
                msg = arrhythmiaDescriptions[7];
                break;
            case 536870912:
                msg = arrhythmiaDescriptions[8];
                break;
            case 268435456:
                msg = arrhythmiaDescriptions[9];
                break;
            case 67108864:
                msg = arrhythmiaDescriptions[10];
                break;
            case 33554432:
                msg = arrhythmiaDescriptions[11];
                break;
            case 32:
                msg = arrhythmiaDescriptions[12];
                break;
        }

        return msg;
    }

    /**
     * Needs dataCache, which either build method sets. After clear and before a rebuild, this call
     * fails on dataCache.
     */
    public String getTimeRangeText() {
        String msg = "";
        long start = RecordDataCache.startTime;
        // An endTime of 0 or less is treated as a recording still in progress, so the current time
        // is used.
        long end = RecordDataCache.endTime > 0 ? RecordDataCache.endTime : System.currentTimeMillis();
        long delta = end - start;
        String self = "单导";
        int startDay = new Date(start).getDate();
        int endDay = new Date(end).getDate();

        // Only the day of the month is compared, in the default time zone. A record from 23:30 on
        // the 4th to 01:10 on the 5th is labelled next day.
        boolean endTomorrow = endDay != (startDay);

        msg = "从" +
                TimeFormat.formatDateMinute(start) + "到" + (endTomorrow ? "次日" : "") +
                TimeFormat.formatHourMinute(end) + "进行" + self + "心电监护，" +
                "监测时长" + TimeFormat.formatElapsed(delta) + "，手机端收集到" + TimeFormat.formatMinutes(dataCache.getDurationMinutes()) + "波形。本次监测中，";


        return msg;
    }

    /**
     * Reads the fields computeHeartRateStats set; before it first runs, all three are 0.
     */
    public String getHeartRateSummary() {
        String msg = "";
        msg = "平均心率" + avgHeartRate + "次/分钟，最高心率" + maxHeartRate + "次/分钟，最低心率" + minHeartRate + "次/分钟。";
        return msg;
    }

    /**
     * Scans the per-type lists to set irregular, missBeat or asystole and to total the durations
     * for types 67108864 and 33554432, then joins the findings into one sentence.
     */
    public String getArrhythmiaSummary() {
        String msg = "";
        boolean irregular = false;
        boolean missBeat = false;
        boolean asystole = false;

        int tachycardiaDuration = 0;
        int bradycardiaDuration = 0;

        if (eventsAndTimeList.size() > 0) {

            // Starts at 1 so the all-events list is not counted. The body-feel list, whose entries
            // carry a feel value, is skipped too.
            for (int i = 1; i < eventsAndTimeList.size(); i++) {
                ArrayList<TypeAndTime> lst = eventsAndTimeList.get(i);
                if (lst.size() <= 0 || lst.get(0).feel != 0)
                    continue;

                // Each per-type list holds one type, so breaking on the first flagged entry just
                // ends that list.
                for (int j = 0; j < lst.size(); j++) {
                    TypeAndTime tt = lst.get(j);
                    if (tt.type == 2) {
                        asystole = true;
                        break;
                    } else if (tt.type == 268435456) {
                        irregular = true;
                        break;
                    } else if (tt.type == 32) {
                        missBeat = true;
                        break;
                    } else if (tt.type == 67108864) {
                        // Durations add up across entries: two rows of 30 and 45 pass 75 to
                        // formatDuration.
                        tachycardiaDuration += lst.get(j).duration;
                    } else if (tt.type == 33554432) {
                        bradycardiaDuration += lst.get(j).duration;
                    }
                }

            }
        }
        StringBuilder sb = new StringBuilder();
        // Separators depend on which earlier findings are present, so any combination reads as one
        // list. The asystole phrase closes with a full stop.
        if (irregular || missBeat || asystole) {
            sb.append("存在");
        }
        if (irregular) {
            sb.append("心律不齐");

        }
        if (missBeat) {
            if (irregular) {
                sb.append(",");
            }
            sb.append("漏博");

        }
        if (asystole) {
            if (irregular || missBeat) {
                sb.append(",");
            }
            sb.append("偶发停博。");
        }

        if (tachycardiaDuration > 0) {
            sb.append("心动过速总时长" + TimeFormat.formatDuration(tachycardiaDuration));
        }

        if (bradycardiaDuration > 0) {
            if (tachycardiaDuration > 0) {
                sb.append(",");
            }
            sb.append("心动过缓总时长" + TimeFormat.formatDuration(bradycardiaDuration));
        }

        msg = sb.toString();

        return msg;
    }

    /**
     * 室性早搏
     */
    public String getPrematureBeatSummary() {
        // Totals the durations of seven types and flags R-on-T. hasEvents turns true for any
        // matching entry, even one with zero duration; with no R-on-T and all totals zero, the
        // lead-in is followed directly by the full stop.
        String msg = "";
        boolean rOnT = false;
        boolean hasEvents = false;
        int vtDuration = 0;
        int rhythmDuration = 0;
        int slowDuration = 0;
        int coupletDuration = 0;
        int runDuration = 0;
        int bigemDuration = 0;
        int trigemDuration = 0;
        if (eventsAndTimeList.size() > 0) {
            for (int i = 1; i < eventsAndTimeList.size(); i++) {
                ArrayList<TypeAndTime> lst = eventsAndTimeList.get(i);
                if (lst.size() <= 0 || lst.get(0).feel != 0)
                    continue;
                for (int j = 0; j < lst.size(); j++) {
                    TypeAndTime tt = lst.get(j);
                    if (tt.type == 524288) {
                        vtDuration += lst.get(j).duration;
                        hasEvents = true;
                    } else if (tt.type == 8388608) {
                        rhythmDuration += lst.get(j).duration;
                        hasEvents = true;
                    } else if (tt.type == 65536) {
                        slowDuration += lst.get(j).duration;
                        hasEvents = true;
                    } else if (tt.type == 1073741824) {
                        coupletDuration += lst.get(j).duration;
                        hasEvents = true;
                    } else if (tt.type == Integer.MIN_VALUE) {
                        runDuration += lst.get(j).duration;
                        hasEvents = true;
                    } else if (tt.type == 4194304) {
                        bigemDuration += lst.get(j).duration;
                        hasEvents = true;
                    } else if (tt.type == 2097152) {
                        trigemDuration += lst.get(j).duration;
                        hasEvents = true;
                    } else if (tt.type == 536870912) {
                        // The break ends only this list. R-on-T rows form their own single-type
                        // list, so no other type's totals are skipped.
                        rOnT = true;
                        hasEvents = true;
                        break;
                    }

                }

            }
        }
        StringBuilder sb = new StringBuilder();
        if (!hasEvents) {
            sb.append("未检测到室性早搏。");
        } else {
            sb.append("检测到室性早搏，其中");

            if (rOnT) {
                sb.append("检测到R-on-T事件（待医生确认）");
            }
            // Each nonzero total is prefixed with a full-width comma, so the first clause follows
            // the lead-in or the R-on-T note.
            if (vtDuration > 0) {
                sb.append("，室速总时长" + TimeFormat.formatDuration(vtDuration));
            }
            if (rhythmDuration > 0) {
                sb.append("，室性节律总时长" + TimeFormat.formatDuration(rhythmDuration));
            }
            if (slowDuration > 0) {
                sb.append("，室性过缓总时长" + TimeFormat.formatDuration(slowDuration));
            }
            if (coupletDuration > 0) {
                sb.append("，室性二连发总时长" + TimeFormat.formatDuration(coupletDuration));
            }
            if (runDuration > 0) {
                sb.append("，室性多连发总时长" + TimeFormat.formatDuration(runDuration));
            }
            if (bigemDuration > 0) {
                sb.append("，室性二联律总时长" + TimeFormat.formatDuration(bigemDuration));
            }
            if (trigemDuration > 0) {
                sb.append("，室性三联律总时长" + TimeFormat.formatDuration(trigemDuration));
            }
            sb.append("。");
        }

        msg = sb.toString();
        return msg;
    }

    /**
     * Reads state that both build methods set: the statistics fields, the event lists and
     * dataCache.
     */
    public String getReportText() {
        StringBuilder sb = new StringBuilder();
        sb.append(getTimeRangeText())
                .append("\n")
                .append(getHeartRateSummary())
                .append(getArrhythmiaSummary())
                .append("\n")
                .append(getPrematureBeatSummary());
        return sb.toString();
    }


}
