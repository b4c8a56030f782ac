/*
 * Answers a date question stored as yyyy-MM-dd text; it also accepts an all-digit compact value,
 * which it shows and edits in dashed form. A tap parses the value into a Calendar to seed a time
 * picker capped at the current moment. A picked date is written back as zero-padded yyyy-MM-dd
 * before the change listener is told.
 */
package com.sellarel.questionnaire.holder.choice;

import android.view.View;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.widget.picker.PickerFactory;
import com.sellarel.widget.picker.TimePickerListenerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class DateQuestionHolder extends BaseQuestionHolder {
    public DateQuestionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(BaseQuestion question, int index) {
        super.bind(question, index);
        String value = question.getValue();
        // A null value skips this step, keeping the base bind's text.
        if (value != null) {
            // 紧凑格式（yyyyMMdd）转换为 yyyy-MM-dd
            if (!isDashedDate(value) && isCompactDate(value)) {
               value = toDashedDate(value);
            }

            binding.answerText.setText(value);
        }
    }

    @Override
    public void onItemClick(final View view) {
        Calendar calendar = Calendar.getInstance();
        String value = question.getValue();
        if (value != null) {
            // 紧凑格式（yyyyMMdd）转换为 yyyy-MM-dd
            if (!isDashedDate(value) && isCompactDate(value)) {
                value = toDashedDate(value);
            }

            // Parsing works on the trimmed value, matching the trim inside both format checks.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(value.trim());
                calendar.setTime(date);
            } catch (ParseException e) {
                // If parsing fails, the calendar keeps the current time it started with.
                e.printStackTrace();
            }
        } else {
            calendar.setTime(new Date());
        }

        // Passed as the picker's maximum date, taken at the moment of the tap.
        Date dateMax = new Date();

        PickerFactory.INSTANCE.buildTimePicker(view.getContext(), null, dateMax, calendar.getTime(), new TimePickerListenerAdapter() {
            @Override
            public void onTimeSelected(Date date, View clickView) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar.MONTH对应的整数是0~11，需要将它+1
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Zero padding keeps the stored form matching isDashedDate's four-two-two digit
                // pattern.
                String value = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), month, day);
                question.setValue(value);
                listener.onValueChanged();
            }

            @Override
            public void onCancel(View view) {
                super.onCancel(view);
            }
        }).show();
    }


    private boolean isCompactDate(String value) {
        value = value.trim();
        // Any all-digit string of 8 or more characters counts, after trimming.
        return value.length() >= 8 && isDigitString(value);
    }

    private boolean isDigitString(String value) {

        if (value == null || "".equals(value)) return false;

        // The * also matches an empty string, which the check above already rejects.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(value.trim()).matches();
    }


    private boolean isDashedDate(String value) {
        if (StringUtil.isEmpty(value)) {
            return false;
        }

        value = value.trim();

        Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        return pattern.matcher(value).matches();
    }

    private String toDashedDate(String compactDate) {
        compactDate = compactDate.trim();
        // Only the first eight digits are used, e.g. 1234567890 becomes 1234-56-78; the rest are
        // dropped.
        String y = compactDate.substring(0, 4);
        String m = compactDate.substring(4, 6);
        String d = compactDate.substring(6, 8);

        return String.format("%s-%s-%s", y, m, d);
    }

}
