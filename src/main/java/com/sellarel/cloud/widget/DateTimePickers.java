/*
 * Fills date and time text views with the current moment, and opens date and time pickers whose
 * results go back both into caller-owned int arrays and into the views. The arrays are the shared
 * state: date holds year, zero-based month and day, and time holds hour, minute and, where used,
 * second. Each pick method seeds its dialog from these arrays and overwrites them in the listener.
 * Picking a time also sets an optional meal label, and pickDateTime pulls the stored time back to
 * now when today is chosen.
 */
package com.sellarel.cloud.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellarel.cloud.base.util.MealTimeHelper;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.widget.CustomDatePickerDialog;
import com.sellarel.widget.CustomTimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickers {

    /**
     * 填充当前日期时间
     */
    public static void fillCurrentDateTime(TextView dateTextView, TextView timeTextView, int[] date, int[] time) {
        // One Calendar snapshot feeds both views and both arrays, so date and time describe the
        // same instant; each array needs at least three slots.
        Calendar calendar = Calendar.getInstance();
        dateTextView.setText(DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        time[0] = calendar.get(Calendar.HOUR_OF_DAY);
        time[1] = calendar.get(Calendar.MINUTE);
        time[2] = calendar.get(Calendar.SECOND);
        timeTextView.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));

        date[0] = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 0, the same form the pickers below
        // read and write.
        date[1] = calendar.get(Calendar.MONTH);
        date[2] = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 填充当前日期时分
     */
    public static void fillCurrentDateHourMinute(TextView dateTextView, TextView timeTextView, int[] date, int[] time) {
        // Like fillCurrentDateTime but without seconds: time needs only two slots, and any third
        // slot is left untouched.
        Calendar calendar = Calendar.getInstance();
        dateTextView.setText(DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        time[0] = calendar.get(Calendar.HOUR_OF_DAY);
        time[1] = calendar.get(Calendar.MINUTE);
        timeTextView.setText(String.format("%02d:%02d", time[0], time[1]));

        date[0] = calendar.get(Calendar.YEAR);
        date[1] = calendar.get(Calendar.MONTH);
        date[2] = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static void showDatePicker(Context context, Calendar calendar, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // The calendar only supplies the initial year, month and day and is not changed; the
        // picked date reaches the caller only through onDateSetListener.
        CustomDatePickerDialog dp = new CustomDatePickerDialog(context, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        dp.setTitle("设置日期");
        dp.setCanceledOnTouchOutside(true);
        dp.show();
    }

    public static void showTimePicker(Context context, int[] date, int[] defaultTime, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        // With defaultTime null the dialog opens at the current hour and minute; otherwise only
        // its first two entries are used.
        Calendar calendar = Calendar.getInstance();
        if (defaultTime != null) {
            calendar.set(Calendar.HOUR_OF_DAY, defaultTime[0]);
            calendar.set(Calendar.MINUTE, defaultTime[1]);
        }
        CustomTimePickerDialog tp = new CustomTimePickerDialog(context, onTimeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        tp.setTitle("设置时间");
        tp.setDate(date);
        tp.setCanceledOnTouchOutside(true);
        tp.show();
    }

    /**
     * 弹出时间(时分秒)选择对话框，设置时间数组的时和分
     */
    public static void pickTimeWithSeconds(Context context, final TextView timeTextView, final TextView mealTextView,
            final int[] date, final int[] time) {
        showTimePicker(context, date, time, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change; time[2] keeps its earlier value, so time must have
                // three slots for the format below.
                time[0] = hourOfDay;
                time[1] = minute;
                timeTextView.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
                if (mealTextView != null) {
                    // The meal label is looked up by minutes since midnight; for example, 13:30
                    // gives 13 * 60 + 30 = 810.
                    mealTextView.setText(MealTimeHelper.getMealTimeResIdAt(hourOfDay * 60 + minute));
                }
            }
        });
    }

    /**
     * 弹出时间输入对话框，设置时间数组的时和分
     */
    public static void pickTime(Context context, final TextView timeTextView, final TextView mealTextView, final int[] date,
            final int[] time) {
        // Shows hours and minutes only, so a two-slot time array is enough here.
        showTimePicker(context, date, time, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                time[0] = hourOfDay;
                time[1] = minute;
                timeTextView.setText(String.format("%02d:%02d", time[0], time[1]));
                if (mealTextView != null) {
                    mealTextView.setText(MealTimeHelper.getMealTimeResIdAt(hourOfDay * 60 + minute));
                }
            }
        });
    }

    public static void pickDateTime(Context context, final TextView dateTextView, final TextView timeTextView, final int[] date,
            final int[] time) {
        // Starts from today and, when a date array is given, moves to its stored day; the clock
        // fields stay at the current time.
        final Calendar defaultCalendar = Calendar.getInstance();
        if (date != null) {
            defaultCalendar.set(date[0], date[1], date[2]);
        }
        showDatePicker(context, defaultCalendar, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (date != null) {
                    date[0] = year;
                    date[1] = monthOfYear;
                    date[2] = dayOfMonth;
                }
                defaultCalendar.set(year, monthOfYear, dayOfMonth);
                dateTextView.setText(android.text.format.DateFormat.format("yyyy.MM.dd", new Date(defaultCalendar.getTimeInMillis())));
                // Without a time array only the date is updated.
                if (time == null) {
                    return;
                }
                // 如果是当天，时间不能大于当前时间
                Calendar nowCalendar = Calendar.getInstance();
                int year2 = nowCalendar.get(Calendar.YEAR);
                int month2 = nowCalendar.get(Calendar.MONTH);
                int day2 = nowCalendar.get(Calendar.DATE);
                // On any other day, time and timeTextView are left unchanged.
                if (year2 == year && month2 == monthOfYear && dayOfMonth == day2) {
                    int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                    int minute = nowCalendar.get(Calendar.MINUTE);
                    int second = nowCalendar.get(Calendar.SECOND);

                    // Example with now at 10:15:30: a stored 11:05 has a later hour and becomes
                    // 10:15:30; a stored 10:40 passes this check, then the minute check below
                    // turns it into 10:15:30; a stored 10:15 or earlier is kept. Seconds change
                    // only when a clamp happens and the array has three slots.
                    if (time[0] > hour) {
                        time[0] = hour;
                        time[1] = minute;
                        if (time.length == 3) {
                            time[2] = second;
                        }
                    }
                    if (time[0] == hour) {
                        if (time[1] > minute) {
                            time[1] = minute;
                            if (time.length == 3) {
                                time[2] = second;
                            }
                        }
                    }
                    nowCalendar.set(Calendar.HOUR_OF_DAY, time[0]);
                    nowCalendar.set(Calendar.MINUTE, time[1]);
                    if (time.length == 3) {
                        nowCalendar.set(Calendar.SECOND, time[2]);
                    }

                    // Only hour and minute are shown, whatever the array length.
                    timeTextView.setText(String.format("%02d:%02d", time[0], time[1]));
                }
            }
        });
    }

    /**
     * 弹出日期输入对话框，设置日期数组
     * 
     * @param FORMAT 年月日之间的分隔符
     */
    public static void pickDate(Context context, final TextView dateTextView, final int[] date, final String FORMAT) {
        final Calendar defaultCalendar = Calendar.getInstance();
        if (date != null) {
            defaultCalendar.set(date[0], date[1], date[2]);
        }
        showDatePicker(context, defaultCalendar, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (date != null) {
                    date[0] = year;
                    date[1] = monthOfYear;
                    date[2] = dayOfMonth;
                }
                defaultCalendar.set(year, monthOfYear, dayOfMonth);
                // FORMAT goes between the fields, so "/" gives the pattern yyyy/MM/dd; MM prints
                // the month one-based, although the array stores it zero-based.
                dateTextView.setText(android.text.format.DateFormat.format("yyyy" + FORMAT + "MM" + FORMAT + "dd", new Date(defaultCalendar.getTimeInMillis())));
            }
        });
    }
}
