/*
 * Shows a date between left and right arrow buttons and moves it back or forward by one year,
 * month or day, as the mode attribute selects. The shown time lives in currentTime. Each arrow
 * click checks an optional minimum or maximum, moves the time with a Calendar, redraws the text
 * and notifies the listener. DateFormatUtils formats times with the view's pattern, or with a
 * default pattern from resources, and compares times only at the precision of that pattern.
 */
package com.sellarel.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.kidney.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateSwitchView extends LinearLayout {

    /**
     * Values other than 0, 1 and 2 leave the time unchanged on a click, yet the text is still
     * redrawn and the listener still notified.
     */
    private int mode;// 0 year 1 month 2 day
    private String dateFormat;
    /**
     * Set to the current clock at construction and replaced by setDate or setTimeMillis; getTime
     * treats 0 as unset.
     */
    private long currentTime;//the time that the widget show
    /**
     * Read as a dimension in pixels and applied with COMPLEX_UNIT_PX.
     */
    private float textSize;//the size of date text
    private Context context;
    private TextView dateText;
    /**
     * Boxed so that null can mean no limit; the setters always store a value.
     */
    private Long minTime;
    private Long maxTime;

    private OnDateChangeListener listener;


    /**
     * Order matters: attributes come before views because buildViews uses textSize, and views come
     * before the text because dateText is created in buildViews.
     */
    public DateSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initCurrentTime();
        buildViews();
        updateDateText();

    }

    private void readAttributes(AttributeSet attrs) {
        // Styleable indices 0, 1 and 2 are read as mode, text size and format; a missing format
        // stays null so the default pattern applies.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.switchDate);
        textSize = a.getDimension(1, getResources().getDimension(com.sellarel.mcloud.rafy.R.dimen.font_pressure_history_list_biggest));
        dateFormat = a.getString(2);
        mode = a.getInt(0, 0);
        Log.i("com.blue.switch_widget", "textSize:" + textSize + "--format:" + dateFormat + "--enum:" + mode);
        a.recycle();
    }

    private void initCurrentTime() {
        currentTime = System.currentTimeMillis();
    }

    public DateSwitchView(Context context) {
        super(context);
        this.context = context;
        readAttributes(null);
        initCurrentTime();
        buildViews();
        updateDateText();
    }

    /**
     * 创建view并初始化
     */
    private void buildViews() {
        setOrientation(HORIZONTAL);
        ImageView leftImg = new ImageView(context);
        leftImg.setImageResource(com.sellarel.mcloud.rafy.R.drawable.group_ic_left);
        ImageView rightImg = new ImageView(context);
        rightImg.setImageResource(com.sellarel.mcloud.rafy.R.drawable.group_ic_right);
        dateText = new TextView(context);
        // MATCH_PARENT with weight 1 lets the text take the space left between the two arrows.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        dateText.setLayoutParams(params);
        dateText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        dateText.setTextColor(Color.parseColor("#525F79"));

        leftImg.setOnClickListener(new ArrowClickListener(Direction.LEFT));
        rightImg.setOnClickListener(new ArrowClickListener(Direction.RIGHT));
        addView(leftImg);
        addView(dateText);
        addView(rightImg);
    }

    /**
     * 更新日期文本
     */
    private void updateDateText() {
        dateText.setText(DateFormatUtils.formatDate(currentTime, dateFormat));
    }

    private class ArrowClickListener implements OnClickListener {
        private Enum<?> direction;

        public ArrowClickListener(Enum<?> _direction) {
            direction = _direction;
        }

        @Override
        public void onClick(View view) {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            if (direction == Direction.LEFT) {// 左箭头
                // Limits compare at the format's precision: with pattern yyyy-MM, any time in the
                // same month as minTime compares as 0, so the click is reported as a reached limit
                // instead of moving the date.
                if (minTime != null && DateFormatUtils.compareDates(currentTime, minTime, dateFormat) <=0) {//如果已经到达限制的最小值
                    if (listener != null) {
                        listener.onLimitReached(LimitType.REACHER_MINIMUM);
                    }
                    return;
                }
                calendar.setTimeInMillis(currentTime);
                switch (mode) {
                    case 0: {// year
                        calendar.add(Calendar.YEAR, -1);
                    }
                    break;
                    case 1: {// month
                        calendar.add(Calendar.MONTH, -1);
                    }
                    break;
                    case 2: {// day
                        calendar.add(Calendar.DATE, -1);
                    }
                    break;
                }
                // The new time keeps the time of day; only the chosen field moves, with Calendar
                // carrying across months and years.
                currentTime = calendar.getTimeInMillis();
                Log.i("com.blue.switch_widget", ">>>click on left--currentTime" + DateFormatUtils.formatDate(currentTime, null));
            }
            else if (direction == Direction.RIGHT) {// 右箭头
                if (maxTime != null && DateFormatUtils.compareDates(currentTime, maxTime, dateFormat) >=0 ) {//如果已经到达限制的最大值
                    if (listener != null) {
                        listener.onLimitReached(LimitType.REACHER_MAXIMUM);
                    }
                    return;
                }
                calendar.setTimeInMillis(currentTime);
                switch (mode) {
                    case 0: {// year
                        calendar.add(Calendar.YEAR, 1);
                    }
                    break;
                    case 1: {// month
                        calendar.add(Calendar.MONTH, 1);
                    }
                    break;
                    case 2: {// day
                        calendar.add(Calendar.DATE, 1);
                    }
                    break;
                }
                currentTime = calendar.getTimeInMillis();
                Log.i("com.blue.switch_widget", ">>>click on right--currentTime" + DateFormatUtils.formatDate(currentTime, null));
            }
            // Reached only by clicks that passed the limit check.
            updateDateText();
            if (listener != null) {
                listener.onDateChanged(currentTime);
            }
        }
    }

    /**
     * set the date text directly manually
     */
    public void setDate(Long date) {
        // Redraws at once, while setTimeMillis only stores the time, so its value shows after the
        // next click or setDate.
        currentTime = date;
        dateText.setText(DateFormatUtils.formatDate(date, dateFormat));
    }

    public TextView getDateText() {
        return dateText;
    }

    /**
     * set how many ms to show
     */
    public void setTimeMillis(long time) {
        currentTime = time;
    }

    public long getTime() {
        // A zero time is replaced by the current clock and stored before being returned.
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
        }
        return currentTime;
    }

    /**
     * 传入的时间应该是毫秒
     */
    public void setMaxTime(long time) {
        // Checked only on right-arrow clicks, through compareDates with the view's format.
        maxTime = time;
    }

    public void setMinTime(long time) {
        minTime = time;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    private enum Direction {
        LEFT, RIGHT
    } // 箭头方向

    public enum LimitType {
        REACHER_MINIMUM, REACHER_MAXIMUM
    }// 到达限制的类型 -- 最小/最大

    public interface OnDateChangeListener {
        void onDateChanged(long time);

        /**
         * Receives a LimitType value: REACHER_MINIMUM from the left arrow, REACHER_MAXIMUM from
         * the right.
         */
        void onLimitReached(Enum<?> type);
    }

    public static class DateFormatUtils {

        /**
         * Read once from app resources when the class loads, and used whenever the given pattern
         * is null or empty.
         */
        private static final String FORMAT_PATTERN = CloudApplication.getResString(com.sellarel.mcloud.rafy.R.string.format_data);

        /**
         * 将长整型时间转化为日期格式
         *
         * @param time    时间戳
         * @param pattern 日期格式
         */
        public static String formatDate(long time, String pattern) {
            // A non-empty pattern replaces the default one before formatting.
            SimpleDateFormat df = new SimpleDateFormat(FORMAT_PATTERN, Locale.CHINA);
            if (!TextUtils.isEmpty(pattern)) {//由于使用该工具类的人可能没有来设置pattern,所以这边增加一个容错处理
                df.applyPattern(pattern);
            }
            Date date = new Date(time);
            return df.format(date);
        }

        /**
         * 比较两个时间戳
         */
        public static int compareDates(long time1, long time2, String pattern) {
            SimpleDateFormat df = new SimpleDateFormat(FORMAT_PATTERN, Locale.CHINA);
            if (!TextUtils.isEmpty(pattern)) {//由于使用该工具类的人可能没有来设置pattern,所以这边增加一个容错处理
                df.applyPattern(pattern);
            }
            // Both times are formatted to text and parsed back, dropping finer fields: with
            // pattern yyyy, two times in the same year parse to the same instant and compare as 0.
            String date1Str = formatDate(time1, pattern);
            try {
                return df.parse(date1Str).compareTo(df.parse(formatDate(time2, pattern)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A parse failure also returns 0, the same result as equal dates.
            return 0;
        }
    }
}
