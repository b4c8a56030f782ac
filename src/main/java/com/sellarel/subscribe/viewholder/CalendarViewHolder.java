/*
 * Fills one row with seven consecutive dates, starting at the date given to bindDate, each shown
 * as month-day text with its weekday name from a string array. formatDate both moves the shared
 * calendar field and reads it, and weekdayName reads that same field, so each date must be
 * formatted before its weekday is looked up. Clicks are not wired here; the listener is only
 * handed up to SelectableViewHolder.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.CalendarBinding;

import java.util.Calendar;

public class CalendarViewHolder extends SelectableViewHolder {

    private CalendarBinding binding;
    private Calendar calendar;

    public CalendarViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        binding = DataBindingUtil.bind(itemView);
    }

    public void bindDate(Calendar startDate) {
        // A new instance copied from startDate's millis, so stepping through the week never moves
        // the caller's calendar.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate.getTimeInMillis());

        // The first step is 0 and the next six are 1, so a start of 30 January gives 1-30, 1-31,
        // 2-01 and so on, because the calendar carries day overflow into the next month.
        binding.date1.setText(formatDate(0));
        binding.weekday1.setText(weekdayName());
        binding.date2.setText(formatDate(1));
        binding.weekday2.setText(weekdayName());
        binding.date3.setText(formatDate(1));
        binding.weekday3.setText(weekdayName());
        binding.date4.setText(formatDate(1));
        binding.weekday4.setText(weekdayName());
        binding.date5.setText(formatDate(1));
        binding.weekday5.setText(weekdayName());
        binding.date6.setText(formatDate(1));
        binding.weekday6.setText(weekdayName());
        binding.date7.setText(formatDate(1));
        binding.weekday7.setText(weekdayName());
    }

    private String formatDate(int nextDay) {
        if (calendar == null) {
            return null;
        }
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + nextDay);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        // Calendar months are zero-based, hence the +1; the day is zero-padded, so 5 March prints
        // as 3-05.
        return String.format("%d-%02d", month, day);
    }

    private String weekdayName() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekday - 1 indexes 0 to 6 and the array needs
        // seven entries in that order.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        return itemView.getContext().getResources().getStringArray(R.array.service_week)[weekday - 1];
    }

}
