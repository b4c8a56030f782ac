/*
 * Supports the face-visit booking screens: it sends the chosen slot, builds hint text and reads a
 * boolean schedule grid indexed [period][day]. Periods 0, 1 and 2 are morning, afternoon and
 * evening, and day is an offset from the server's current date. The grid readers scan it day by
 * day, earliest period first, and turn day offsets into dates through formatDate or
 * formatDateWithWeek. checkAvailability also needs a server Date, such as one from
 * parseServerTime, plus an elapsedRealtime reading to judge whether the slot has passed.
 */
package com.sellarel.subscribe.controller;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.api.ServiceApi;
import com.sellarel.subscribe.fragment.FaceServiceDesFragment;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.SubscribeInfo;
import rx.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ServiceScheduleHelper {

    public Observable<SubscribeInfo> requestSchedule(String token, int msgId, String date, String time) {
        // openMessage takes time before date, the reverse of this method's parameter order.
        return RetrofitManager.createApi(ServiceApi.class).openMessage(token, msgId, time, date).compose(RetrofitManager.hostSchedulers());
    }


    public String buildScheduleHint(Context context, String doctor, String hint,
                                    String address) {
        // The doctor line and the time line are always present, in that order.
        StringBuilder sb = new StringBuilder("");
        sb.append(context.getString(R.string.face_doctor_hint, doctor));
        sb.append(context.getString(R.string.face_time_hint, hint));
        // The state line is added only when a state is typed.
        if (!TextUtils.isEmpty(address)) {
            sb.append(context.getString(R.string.ill_des_hint, address));
        }
        return sb.toString();
    }

    public String findFirstAvailableDate(Context context, boolean[][] array, Calendar serverTime) {
        // Needs at least one row, because the day count is read from row 0; returns the date of
        // the lowest day offset with any open period, or null when no cell is set.
        for (int i = 0; i < array[0].length; i++) {
            for (int j = 0; j < array.length; j++) {
                if (array[j][i]) {
                    return formatDate(context, serverTime, i);
                }
            }
        }
        return null;
    }

    public JSONObject buildOrderJson(Context context, boolean[][] array, Calendar serverTime,
                                     ConsultService.ConsultSchedule schedule) {
        int hintDay = 0;
        int hintTime = 0;
        // break leaves only the period loop, so the scan continues and the last day with a set
        // cell wins, using its earliest period; if no cell is set, day and duration stay 0.
        for (int i = 0; i < array[0].length; i++) {
            for (int j = 0; j < array.length; j++) {
                if (array[j][i]) {
                    hintDay = i;
                    hintTime = j + 1;
                    break;
                }
            }
        }
        String hintDate = formatDate(context, serverTime, hintDay);
        // 获取星期
        // Calendar weeks run from Sunday = 1 to Saturday = 7. Example: Thursday (5) + 3 = 8, and 8
        // % 7 = 1, which is Sunday. A sum of 14 gives 0, which becomes 7.
        int week = hintDay + serverTime.get(Calendar.DAY_OF_WEEK);
        week %= 7;
        week = week == 0 ? 7 : week;


        try {
            JSONObject object = new JSONObject();
            object.put("date", hintDate);
            // duration holds the 1-based period: 1 for morning, 2 for afternoon, 3 for evening.
            object.put("duration", hintTime);
            object.put("week", week);

            // With no schedule, the time, address and remark keys are left out.
            if (schedule != null) {
                object.put("time", schedule.time);
                object.put("address", schedule.address);
                object.put("remark", schedule.note);
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算日历显示的日期
     *
     * @param context
     * @param schedule
     * @param serverTime
     * @return
     */
    public String formatAvailableDates(Context context, boolean[][] schedule, Calendar serverTime) {
        StringBuilder sb = new StringBuilder("");
        String am = context.getString(R.string.face_am);
        String pm = context.getString(R.string.face_pm);
        String ev = context.getString(R.string.face_ev);
        // Each set cell appends its date, weekday and period label with no separator, ordered by
        // day and then by period; rows after the third are skipped.
        for (int i = 0; i < schedule[0].length; i++) {
            for (int j = 0; j < schedule.length; j++) {
                if (j == 0) {
                    if (schedule[j][i]) {
                        sb.append(formatDateWithWeek(context, serverTime, i) + am);
                    }
                } else if (j == 1) {
                    if (schedule[j][i]) {
                        sb.append(formatDateWithWeek(context, serverTime, i) + pm);
                    }
                } else if (j == 2) {
                    if (schedule[j][i]) {
                        sb.append(formatDateWithWeek(context, serverTime, i) + ev);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Shifts the date like formatDate, then adds the weekday name; DAY_OF_WEEK runs from 1
     * (Sunday) to 7, so service_week needs seven names starting with Sunday.
     */
    private String formatDateWithWeek(Context context, Calendar base, int offset) {
        Calendar serverTime = Calendar.getInstance();
        serverTime.setTimeInMillis(base.getTimeInMillis());
        // 服务器当前时间加上偏移天数后的时间
        serverTime.set(Calendar.DAY_OF_MONTH,
                serverTime.get(Calendar.DAY_OF_MONTH) + offset);

        String date = DateUtils.format(serverTime.getTimeInMillis(), "yyyy-MM-dd");
        int week = serverTime.get(Calendar.DAY_OF_WEEK);
        return date + " "
                + context.getResources().getStringArray(R.array.service_week)[week - 1];
    }

    /**
     * Works on a copy of base; a day past the month's end rolls over in the lenient Calendar, for
     * example 30 January plus 3 gives 2 February.
     */
    private String formatDate(Context context, Calendar base, int offset) {
        Calendar serverTime = Calendar.getInstance();
        serverTime.setTimeInMillis(base.getTimeInMillis());
        // 服务器当前时间加上偏移天数后的时间
        serverTime.set(Calendar.DAY_OF_MONTH,
                serverTime.get(Calendar.DAY_OF_MONTH) + offset);
        return DateUtils.format(serverTime.getTimeInMillis(), "yyyy-MM-dd");
    }

    public Date parseServerTime(long timestamp) {
        // timestamp is in seconds; multiplying by 1000 gives the milliseconds Date uses, so 1
        // becomes 1000.
        Long cur = timestamp * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String d = sdf.format(cur);
        try {
            return sdf.parse(d);
        } catch (ParseException e2) {
            FrameworkLog.logError(FaceServiceDesFragment.class.getSimpleName(), "服务器传时间转换错误");
        }
        // If parsing fails, the device's current time is returned instead of the server time.
        return new Date();
    }

    /**
     * @param serverTime
     * @param localTime
     * @param schedule
     * @param schedule2
     * @param hasAppointment
     * @return 预约状态<br />
     * 0 :可预约<br />
     * -1 ：医生今天切服务<br />
     * -2 ：医所在时间段已预约满
     */
    public int checkAvailability(Date serverTime, long localTime, boolean[][] schedule, boolean[][] schedule2, boolean[][] hasAppointment) {
        boolean enable = false;
        boolean hasLeft = false;
        int hintDay = 0;
        int hintTime = 0;

        // As in buildOrderJson, the last day with a set cell in schedule decides, and enable and
        // hasLeft come from the same cell of schedule2 and hasAppointment, so both grids must be
        // at least as large.
        for (int i = 0; i < schedule[0].length; i++) {
            for (int j = 0; j < schedule.length; j++) {
                if (schedule[j][i]) {
                    enable = schedule2[j][i];
                    hasLeft = hasAppointment[j][i];
                    hintDay = i;
                    hintTime = j + 1;
                    break;
                }
            }
        }
        // No selected cell, or a slot the doctor does not serve, gives -1.
        if (!enable) {
            return -1;
        }

        // A false hasAppointment cell means the slot is fully booked and gives -2.
        if (!hasLeft) {
            return -2;
        }

        // Adds hintDay whole days to the server time; for example, 2 gives 172,800,000 ms later.
        Date hintDate = new Date(serverTime.getTime() + hintDay * 1000 * 60 * 60 * 24);

        // localTime must be an elapsedRealtime reading taken when serverTime was read, so adding
        // the time elapsed since then estimates the server's current time.
        Date localTimeDate = new Date(serverTime.getTime() + SystemClock.elapsedRealtime() - localTime);

        // Dividing by 86,400,000 ms gives whole-day counts since the epoch in UTC, so the two
        // dates are compared by UTC day number.
        long dayDiff = (hintDate.getTime() / 86400000) - (localTimeDate.getTime() / 86400000);
        FrameworkLog.logInfo(this.getClass().getSimpleName(), "day diff:" + dayDiff);

        // From here the slot is bookable only while its day and time are not past.
        enable = false;
        if (dayDiff == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(localTimeDate);
            int crt = calendar.get(Calendar.HOUR_OF_DAY);
            // On the same day, morning is open before 12:00, afternoon before 18:00 and evening at
            // any hour; at 14:30, a morning slot gives -1 and an afternoon slot gives 0.
            switch (hintTime) {
                case 1:
                    // 上午
                    if (crt < 12) {
                        enable = true;
                    }
                    break;
                case 2:
                    // 下午
                    if (crt < 18) {
                        enable = true;
                    }
                    break;
                default:
                    enable = true;
                    break;
            }
        } else if (dayDiff > 0) {
            // 预约日期在今天之后，大于今天，不用再判断时间
            enable = true;
        }
        // A negative day difference, meaning a past day, leaves enable false and returns -1.
        return enable ? 0 : -1;
    }

}
