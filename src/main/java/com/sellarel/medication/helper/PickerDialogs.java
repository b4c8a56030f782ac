/*
 * Shows two pickers. The first is a CustomTimePickerDialog seeded from an optional default hour
 * and minute, which reports through the caller's OnTimeSetListener. The second is an AlertDialog
 * around the DatePicker of the datepicker_dialog layout, with optional date bounds. It reports
 * through the DateSetListener declared here, and only when the confirm button is pressed.
 */
package com.sellarel.medication.helper;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.sellarel.medication.R;
import com.sellarel.widget.CustomTimePickerDialog;

import java.util.Calendar;

public class PickerDialogs {

    public static void showTimePicker(Context context, int values[], int defaultTime[], TimePickerDialog.OnTimeSetListener listener) {

        // Starts from the current time, so a null defaultTime opens the dialog at now. Otherwise
        // defaultTime needs at least two entries: hour of day, then minute.
        Calendar calendar = Calendar.getInstance();
        if (defaultTime != null) {
            calendar.set(Calendar.HOUR_OF_DAY, defaultTime[0]);
            calendar.set(Calendar.MINUTE, defaultTime[1]);
        }
        CustomTimePickerDialog picker = new CustomTimePickerDialog(
                context,
                listener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        picker.setTitle("设置时间");
        // values (the date the time belongs to) goes to the custom dialog as given, null included.
        picker.setDate(values);
        picker.setCanceledOnTouchOutside(true);
        picker.show();
    }

    public static void showDatePicker(Context context, Calendar calendar, long minDate, long maxDate, final DateSetListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.datepicker_dialog, null, false);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.dp_date_picker);
        // A negative bound means no limit, while 0 still sets a bound at the epoch in
        // milliseconds.
        if (minDate >= 0) datePicker.setMinDate(minDate);
        if (maxDate >= 0) datePicker.setMaxDate(maxDate);
        // calendar must be non-null; only its year, month and day are used to preselect the date.
        datePicker.updateDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        builder.setTitle(R.string.date_setting_text)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel_text, null)
                .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, confirm only closes the dialog, the same as cancel.
                        if (listener == null) {
                            return;
                        }
                        // month is the DatePicker's zero-based month, 0 for January, passed on
                        // unchanged.
                        listener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                })
                .create().show();
    }

    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
