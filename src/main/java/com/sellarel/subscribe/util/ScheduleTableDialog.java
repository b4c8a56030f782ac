/*
 * Shows a dialog with a weekly schedule laid out as seven days starting with today, each with
 * three periods. Schedule items first go into a 7 by 3 ChartValueSource whose rows run Monday to
 * Sunday. They are then copied into a day-by-period int matrix whose rows follow the today-first
 * order, and written back into the same source so that row 0 is today. Day labels and the dates of
 * the next seven days follow that same order. All three lists are bound to the layout together
 * with a remark line sized by spans, and tapping the content or the remark closes the dialog.
 */
package com.sellarel.subscribe.util;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.SubscribeItemBinding3;
import com.sellarel.subscribe.model.ScheduleInfo;
import com.sellarel.subscribe.model.ScheduleItem;

import chart.ChartValueSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ScheduleTableDialog {

    public static void show(Context context, ScheduleInfo schedule) {

        ChartValueSource dataSet = new ChartValueSource(7, 3);

        // rows: 0 = Monday ... 5 = Saturday, 6 = Sunday
        for (ScheduleItem item : schedule.getSchedules()) {
            // Weekday codes match the label switch further down: 1 is Sunday, 2 Monday through 7
            // Saturday. Code 2, and any code outside 1 to 7, keeps row 0, the Monday row.
            int xValue = 0;
            switch (item.getDayOfWeek()) {
                case 1:
                    xValue = 6;
                    break;
                case 3:
                    xValue = 1;
                    break;
                case 4:
                    xValue = 2;
                    break;
                case 5:
                    xValue = 3;
                    break;
                case 6:
                    xValue = 4;
                    break;
                case 7:
                    xValue = 5;
                    break;
            }

            // Periods are 1-based, so period 1 lands in column 0; a later item for the same day
            // and period overwrites an earlier one.
            dataSet.setValue(xValue, item.getPeriod() - 1, item.getValue());
        }

        String doctorRemark = schedule.getRemark();
        String title = "备注：" + (StringUtil.isEmpty(doctorRemark) ? "" : doctorRemark);
        SpannableString spannable = new SpannableString(title);
        // The first three characters are the prefix label, drawn at 20dp, and the remark after it
        // at 16dp; with an empty remark the second span covers an empty range.
        spannable.setSpan(new AbsoluteSizeSpan(20, true), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(16, true), 3, spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        int todayWeekday = DateUtils.getDayOfWeek();
        final List<Date> dayList = new ArrayList<>(7);
        Calendar cl = Calendar.getInstance();
        // Adding i and then subtracting it brings the calendar back to today on each pass, so
        // dayList holds today through today plus six days.
        for (int i = 0; i <= 6; i++) {
            cl.add(Calendar.DAY_OF_MONTH, i);
            dayList.add(cl.getTime());
            cl.add(Calendar.DAY_OF_MONTH, -i);
        }

        // Weekday codes in Monday-first order; startIndex becomes today's position in this array.
        int[] from = new int[]{2, 3, 4, 5, 6, 7, 1};

        int startIndex = -1;
        for (int i = 0; i < from.length; i++) {
            if (todayWeekday == from[i]) {
                startIndex = i;
                break;
            }
        }

        // reorder the week so that it starts with today
        int[] newDay = new int[from.length];
        int index = 0;
        // Worked example for a Wednesday (code 4, startIndex 2): the first loop adds positions 3
        // to 6 after 2, and the second adds 0 and 1, so newDay is [2,3,4,5,6,0,1] and to becomes
        // [4,5,6,7,1,2,3].
        newDay[index] = startIndex;
        int nextIndex = startIndex;
        index++;
        while (++nextIndex <= from.length - 1) {
            newDay[index++] = nextIndex;
        }
        nextIndex = 0;
        while ((nextIndex++) < startIndex) {
            newDay[index++] = nextIndex - 1;
        }

        int[] to = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            to[i] = from[newDay[i]];
        }

        // Column 0 holds the weekday code, and columns 1 to 3 hold the three period values read
        // from the Monday-first source.
        int[][] matrix = new int[7][4];

        for (int i = 0; i < matrix.length; i++) {
            matrix[i][0] = to[i];
        }

        for (int i = 0; i < matrix.length; i++) {
            // 7天
            switch (matrix[i][0]) {
                case 1:
                    // Each case reads the source row that the first loop used for this weekday
                    // code, e.g. code 1 (Sunday) reads row 6.
                    matrix[i][1] = Double.valueOf(dataSet.getValue(6, 0)).intValue();
                    matrix[i][2] = Double.valueOf(dataSet.getValue(6, 1)).intValue();
                    matrix[i][3] = Double.valueOf(dataSet.getValue(6, 2)).intValue();
                    break;
                case 2:
                    matrix[i][1] = Double.valueOf(dataSet.getValue(0, 0)).intValue();
                    matrix[i][2] = Double.valueOf(dataSet.getValue(0, 1)).intValue();
                    matrix[i][3] = Double.valueOf(dataSet.getValue(0, 2)).intValue();
                    break;
                case 3:
                    matrix[i][1] = Double.valueOf(dataSet.getValue(1, 0)).intValue();
                    matrix[i][2] = Double.valueOf(dataSet.getValue(1, 1)).intValue();
                    matrix[i][3] = Double.valueOf(dataSet.getValue(1, 2)).intValue();
                    break;
                case 4:
                    matrix[i][1] = Double.valueOf(dataSet.getValue(2, 0)).intValue();
                    matrix[i][2] = Double.valueOf(dataSet.getValue(2, 1)).intValue();
                    matrix[i][3] = Double.valueOf(dataSet.getValue(2, 2)).intValue();
                    break;
                case 5:
                    matrix[i][1] = Double.valueOf(dataSet.getValue(3, 0)).intValue();
                    matrix[i][2] = Double.valueOf(dataSet.getValue(3, 1)).intValue();
                    matrix[i][3] = Double.valueOf(dataSet.getValue(3, 2)).intValue();
                    break;
                case 6:
                    matrix[i][1] = Double.valueOf(dataSet.getValue(4, 0)).intValue();
                    matrix[i][2] = Double.valueOf(dataSet.getValue(4, 1)).intValue();
                    matrix[i][3] = Double.valueOf(dataSet.getValue(4, 2)).intValue();
                    break;
                case 7:
                    matrix[i][1] = Double.valueOf(dataSet.getValue(5, 0)).intValue();
                    matrix[i][2] = Double.valueOf(dataSet.getValue(5, 1)).intValue();
                    matrix[i][3] = Double.valueOf(dataSet.getValue(5, 2)).intValue();
                    break;
                default:
                    break;
            }
        }

        // Logs the matrix only when verbose mode is on; this has no effect on the dialog.
        if (FrameworkFlags.verboseMode) {
            FrameworkLog.logError("hsc matrix>>>", "week" + "\t" + "morning" + "\t" + "noon" + "\t" + "evening");
            for (int i = 0; i < matrix.length; i++) {
                FrameworkLog.logError("hsc matrix>>>", matrix[i][0] + "\t" + matrix[i][1] + "\t" + matrix[i][2] + "\t" + matrix[i][3]);
            }
        }

        // Labels are built in matrix order, so label i matches date i in dayList and row i in the
        // rewritten source.
        final List<String> dayItemList = new ArrayList<>(7);

        for (int i = 0; i < matrix.length; i++) {

            switch (matrix[i][0]) {
                case 1:
                    dayItemList.add("周日");
                    break;
                case 2:
                    dayItemList.add("周一");
                    break;
                case 3:
                    dayItemList.add("周二");
                    break;
                case 4:
                    dayItemList.add("周三");
                    break;
                case 5:
                    dayItemList.add("周四");
                    break;
                case 6:
                    dayItemList.add("周五");
                    break;
                case 7:
                    dayItemList.add("周六");
                    break;
                default:
                    break;
            }

        }

        // Overwrites every cell of the source, so its rows now run today-first and none of the
        // Monday-first layout remains.
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length - 1; j++) {
                dataSet.setValue(i, j, matrix[i][j + 1]);
            }
        }

        SubscribeItemBinding3 binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_doctor_schedule_table, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(binding.getRoot());
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // The layout receives three parallel seven-entry lists that share the same row index.
        binding.setDayLabels(dayItemList);
        binding.setSchedule(dataSet);
        binding.setDates(dayList);
        binding.remarkText.setText(spannable, TextView.BufferType.SPANNABLE);

        // Besides back presses and outside taps, a tap on the content or on the remark also closes
        // the dialog.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        binding.remarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
