/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by any
 * registry): year, month and day wheels bounded by the range date.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final Calendar start;
    private final Calendar end;
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options, "timepicker");
        start = options.startDate != null ? (Calendar) options.startDate.clone() : yearStart(1900);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : yearStart(2100);
        // Only year, month and day wheels are built, whatever the options ask for, unlike the
        // library, whose type flags can also show hour, minute and second wheels.
        yearWheel = addWheel();
        monthWheel = addWheel();
        dayWheel = addWheel();
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                fill();
            }
        };
        yearWheel.setOnValueChangedListener(listener);
        monthWheel.setOnValueChangedListener(listener);
        dayWheel.setOnValueChangedListener(listener);
        fill();
    }

    private static Calendar yearStart(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar;
    }

    public void setDate(Calendar date) {
        selected.setTime(date.getTime());
        fill();
    }

    private void readWheels() {
        int year = start.get(Calendar.YEAR) + yearWheel.getValue();
        int firstMonth = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) : 0;
        int month = firstMonth + monthWheel.getValue();
        int firstDay = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int day = firstDay + dayWheel.getValue();
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.YEAR, year);
        selected.set(Calendar.MONTH, month);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** Clamps the selection into the range and shows the wheels for it. */
    private void fill() {
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
        int startYear = start.get(Calendar.YEAR);
        int endYear = end.get(Calendar.YEAR);
        int year = selected.get(Calendar.YEAR);
        setWheel(yearWheel, numbers(startYear, endYear), year - startYear);

        int firstMonth = year == startYear ? start.get(Calendar.MONTH) : 0;
        int lastMonth = year == endYear ? end.get(Calendar.MONTH) : 11;
        int month = selected.get(Calendar.MONTH);
        setWheel(monthWheel, numbers(firstMonth + 1, lastMonth + 1), month - firstMonth);

        boolean firstMonthOfRange = year == startYear && month == start.get(Calendar.MONTH);
        boolean lastMonthOfRange = year == endYear && month == end.get(Calendar.MONTH);
        int firstDay = firstMonthOfRange ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = lastMonthOfRange ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH);
        setWheel(dayWheel, numbers(firstDay, lastDay), selected.get(Calendar.DAY_OF_MONTH) - firstDay);
    }

    private static String[] numbers(int from, int to) {
        String[] values = new String[Math.max(0, to - from + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(from + i);
        }
        return values;
    }

    /** Hands the picked date (time of day as set) to the select listener. */
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            readWheels();
            // The view argument is always null in this stub, unlike the library, which passes the
            // view the picker was shown from.
            mPickerOptions.timeSelectListener.onTimeSelect(selected.getTime(), null);
        }
    }
}
