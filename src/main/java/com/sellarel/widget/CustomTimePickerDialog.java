package com.sellarel.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A TimePickerDialog for the time of a measurement or a dose on a given date: when that date is
 * today, a time later than now is turned back to now. Its title stays the one given.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private int[] date;
    private CharSequence fixedTitle;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    /** The date {year, month (0-based), day} the time belongs to; null: any time may be picked. */
    public void setDate(int[] date) {
        this.date = date;
    }

    @Override
    public void setTitle(CharSequence title) {
        fixedTitle = title;
        super.setTitle(title);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (isToday()) {
            Calendar now = Calendar.getInstance();
            int nowHour = now.get(Calendar.HOUR_OF_DAY);
            int nowMinute = now.get(Calendar.MINUTE);
            if (hourOfDay > nowHour || (hourOfDay == nowHour && minute > nowMinute)) {
                view.setHour(nowHour);
                view.setMinute(nowMinute);
            }
        }
        if (fixedTitle != null) {
            super.setTitle(fixedTitle);
        }
    }

    private boolean isToday() {
        if (date == null || date.length < 3) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        return date[0] == now.get(Calendar.YEAR) && date[1] == now.get(Calendar.MONTH)
                && date[2] == now.get(Calendar.DAY_OF_MONTH);
    }
}
