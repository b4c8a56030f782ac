package com.sellarel.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A DatePickerDialog whose title stays the one given with setTitle: the framework dialog replaces
 * it with the picked date at every turn of the wheels.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

    private CharSequence fixedTitle;

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }

    @Override
    public void setTitle(CharSequence title) {
        fixedTitle = title;
        super.setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        if (fixedTitle != null) {
            super.setTitle(fixedTitle);
        }
    }
}
