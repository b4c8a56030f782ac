/*
 * Charts the heart-rate trend of the cached ECG record and opens the waveform at a chosen time.
 * Minute rates are copied from EcgReporter into minuteRates when the chart is set up. Second rates
 * arrive lazily: when the chart asks getChartData for seconds and any slot is still -1, a
 * controller.queryDetail request goes out and null is returned. The HeartRate[] reply fills
 * secondRates and pushes the slice to the chart through refreshChart. minuteDuration bounds both
 * kinds of lookup, and fetchStart/fetchEnd hold back repeated requests until a reply resets
 * fetchEnd. The chart's selection callback stores timeSeconds, which the detail button turns into
 * a millisecond offset for EcgWaveFragment.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.graph.AgeRecognizer;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ChartDataProvider;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.SingleChannelChart;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.profile.R;

import java.util.Arrays;

public class HeartRateTrendFragment extends BaseEcgFragment implements View.OnClickListener,
        ChartDataProvider {

    private MeasureActivity activity;

    private SingleChannelChart chartView;
    private TextView timeView;
    private int timeSeconds;
    private LinearLayout warvLayout;

    /**
     * 数据源，24*60
     */
    private EcgReporter reporter = EcgReporter.getInstance();
    /**
     * One slot per minute of a day (1440 slots); -1 marks a minute with no value.
     */
    private float[] minuteRates = new float[24 * 60];
    /**
     * One slot per second of a day (86 400 slots); needFetch treats exactly -1 as not yet fetched.
     */
    private float[] secondRates = new float[24 * 60 * 60];
    /**
     * 阶段时间（时长）/秒
     */
    private int minuteDuration = 0;
    /**
     * fetchStart and fetchEnd hold the last requested second range. fetchEnd = -1 means no request
     * is outstanding; it is set in onAttach and after each reply.
     */
    private int fetchStart = 0;
    private int fetchEnd = 0;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = (MeasureActivity) activity;
        // Both caches are reset to -1 on every attach, so nothing from an earlier attachment
        // counts as fetched.
        Arrays.fill(minuteRates, -1);
        Arrays.fill(secondRates, -1);
        fetchEnd = -1;
    }

    @Override
    protected void setupActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView titleView = (TextView) view.findViewById(R.id.actionbar_title);
        titleView.setText("心率趋势");
        ImageButton leftView = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        leftView.setOnClickListener(this);
        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        final View v = actionBar.getCustomView();
        if (v != null && v.getParent() != null) {
            ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setupActionBar();
        View mContentView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_rate_trend, container, false);
        chartView = (SingleChannelChart) mContentView.findViewById(com.sellarel.mcloud.rafy.R.id.layout_chart);
        timeView = (TextView) mContentView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_time);
        mContentView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_warv).setOnClickListener(this);
        warvLayout = (LinearLayout) mContentView.findViewById(com.sellarel.mcloud.rafy.R.id.ll_warv);
        warvLayout.setOnClickListener(this);
        // The layout starts hidden. Both it and btn_warv lead to showDetail.
        warvLayout.setVisibility(View.GONE);

        updateTimeText();
        setupChart();

        return mContentView;
    }

    private void updateTimeText() {

        String startTime = TimeUtil.formatDateTime(EcgRecordCache.recordStartTime);
        timeView.setText(startTime);
    }

    private void setupChart() {
        // Minute rates must load before setDataSource, so the chart's first TYPE_MINUTE request
        // already sees minuteDuration.
        loadMinuteRates();

        chartView.setScaleStepEnabled(false);
        chartView.setLabelVisibility(true, true);
        chartView.setBpmLabelVisible(true);
        chartView.setDataSource(this);
        chartView.setStartTime(EcgRecordCache.recordStartTime);
        chartView.setThresholds(AgeRecognizer.getNormalLimits(AccountProxy.getInstance().getCurrentAccount()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            handleBack();
        } else if (id == com.sellarel.mcloud.rafy.R.id.btn_warv || id == com.sellarel.mcloud.rafy.R.id.ll_warv) {
            // onClick reaches showDetail with the time of the last chart selection, or 0 if
            // nothing has been selected yet.
            Fragment f = this;
            // timeSeconds is the last position reported by onSelectionChanged. Even a full day, 86400 *
            // 1000 = 86 400 000, fits in an int before widening.
            long time = timeSeconds * 1000;
            showDetail(f, time);
        }
    }

    /**
     * @param offset 毫秒
     */
    public void showDetail(Fragment f, long offset) {
        EcgWaveFragment fragment = new EcgWaveFragment();
        Record record = EcgRecordCache.getInstance().getCurrentRecord();
        if (null == record) {
            return;
        }
        short recordIndex = record.deviceRecordId;
        fragment.setMeasureTime(recordIndex, offset);
        navigateTo(f, fragment);
    }

    private void navigateTo(Fragment f, MeasureBaseFragment fragment) {

        // This fragment is passed as the one being switched away from, whatever f holds.
        activity.switchFragment(this, fragment);
    }

    /**
     * 更新数据源
     */
    private void loadMinuteRates() {
        Log.v("EcgHearteRateTrend", "[heart rate]updateHeartRateMin+");

        // loadCache runs before getHeartRateArray, so the array is read from the freshly loaded
        // cache.
        reporter.loadCache();
        Short[] data = reporter.getHeartRateArray();
        // On a null or empty array the method returns early, leaving the previous minuteRates and
        // minuteDuration in place.
        if (data == null || data.length == 0) {
            return;
        }
        Arrays.fill(minuteRates, -1);
        minuteDuration = 0;
        // Example with gaps: valid values only at minutes 10 and 50 give minuteDuration 51 before
        // the conversion, so 3060 seconds.
        for (int i = 0; i < minuteRates.length; i++) {
            minuteRates[i] = data[i].shortValue();
            // Only non-negative minutes count. The result is the span up to the last valid
            // minute, gaps included.
            if (data[i].shortValue() >= 0) {
                Log.v("EcgHearteRateTrend", "[heart rate] [" + i + "] =" + data[i]);
                minuteDuration = i + 1;
            }
        }
        // Converted to seconds, for example a span of 90 minutes gives 5400.
        minuteDuration *= 60;
        Log.v("EcgHearteRateTrend", "[heart rate]updateHeartRateMin-");
    }

    /**
     * Scans seconds from max(0, start) up to, but not including, min(minuteDuration, end), and
     * stops at the first -1. For example, with minuteDuration 5400, a request for [5000, 6000]
     * checks only 5000–5399.
     */
    private boolean needFetch(int start, int end) {
        boolean result = false;
        int from = Math.max(0, start);
        int to = Math.min(minuteDuration, end);
        for (int i = from; i < to; i++) {
            if (secondRates[i] == -1) {
                result = true;
                break;
            }
        }
        Log.v("EcgHearteRateTrend", "update duraion =" + minuteDuration + ", fetch [" + start + "," + end + "], = " + result);
        return result;
    }

    private void fetchSecondRates(int start, int end) {
        Log.v("EcgHearteRateTrend", "[heart rate]updateHeartRateSec+");
        // The missing-data check runs again here, so this method is also safe to call on its own.
        boolean doFetch = needFetch(start, end);
        Log.v("EcgHearteRateTrend", "need fetch = " + doFetch);
        if (!doFetch) {
            return;
        }

        // A new request is sent only when the range differs from or extends the last one, so
        // repeated chart calls for the same range send one query.
        if (fetchStart != start || fetchEnd < end) {
            fetchStart = start;
            fetchEnd = end;
            /**获取秒为单位的心率数据*/
            int t = start / 60;
            controller.queryDetail(57, t);
            Log.v("EcgHearteRateTrend", "[heart rate]updateHeartRateSec-");
        }
    }

    /**
     * The parameters hide the fields of the same name, so the copy uses the reply's range, while
     * the log line reads the fields through the qualified this.
     */
    private void refreshChart(int fetchStart, int fetchDuration) {
        if (chartView != null) {
            Log.v("EcgHearteRateTrend", "updateHeartRateSec");

            float[] vector = new float[fetchDuration];
            // Copies fetchDuration values starting at the reply's first second, then hands them to
            // the chart as second-resolution data anchored at that index.
            System.arraycopy(secondRates, fetchStart, vector, 0, fetchDuration);
            for (int i = 0; i < vector.length; i++) {
                Log.v("EcgHearteRateTrend", "update fetch [" + i + "]= " + vector[i]);
            }
            Log.v("EcgHearteRateTrend", "update fetch[" + HeartRateTrendFragment.this.fetchStart + "," + HeartRateTrendFragment.this.fetchEnd + "]");
            chartView.setSeriesData(vector, fetchStart, ChartDataProvider.ChartDataType.TYPE_SECOND);
            chartView.invalidate();
        }
    }

    /***************************
     * ChartDataProvider
     *******************/
    @Override
    public float[] getChartData(int start, int end, ChartDataProvider.ChartDataType type) {
        float[] result = null;

        // A null result tells the chart there is nothing to draw now: the type is unknown, the
        // start is out of range, or the second data is still on its way.
        if (type == null) {
            return result;
        }
        int cacheStartTime = start;
        int cacheCount;
        switch (type) {
            case TYPE_MINUTE:
                // For minutes the start is compared with minuteDuration / 60. For example, a
                // duration of 5400 s allows starts from 0 to 89. The end is inclusive and is
                // clipped only to the array length.
                if (cacheStartTime < 0 || cacheStartTime >= minuteDuration / 60) {
                    //数据已经读取完毕了
                    Log.e("ecgResult", "不规则的数组序号,或者数据已经加载完成");
                    return null;
                }
                if (end >= minuteRates.length) {
                    end = minuteRates.length - 1;
                }
                // For example, start 10 and end 20 copy 11 values.
                cacheCount = end - start + 1;
                result = new float[cacheCount];
                System.arraycopy(minuteRates, cacheStartTime, result, 0, cacheCount);
                break;
            case TYPE_SECOND:
                Log.e("ecgResult", "获取数据 心率数据[" + start + "," + end + "]");
                // For seconds, start and minuteDuration are both in seconds.
                if (cacheStartTime < 0 || cacheStartTime >= minuteDuration) {
                    //数据已经读取完毕了
                    Log.e("ecgResult", "不规则的数组序号,或者数据已经加载完成");
                    return null;
                }
                if (end >= secondRates.length) {
                    end = secondRates.length - 1;
                }
                // If any requested second is missing, a query goes out and null comes back. The
                // data later reaches the chart through refreshChart and setSeriesData, not through
                // a repeat of this call.
                boolean doFetch = needFetch(cacheStartTime, end);
                if (doFetch) {
                    fetchSecondRates(cacheStartTime, end);
                    return null;
                }
                cacheCount = end - start + 1;
                result = new float[cacheCount];
                System.arraycopy(secondRates, cacheStartTime, result, 0, cacheCount);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    @Deprecated
    public void onSelectionChanged(int timeSeconds, float value) {
        // Stored only for onClick, which converts it to milliseconds for showDetail.
        this.timeSeconds = timeSeconds;
        if (FrameworkFlags.verboseMode) {
            Log.v("EcgHearteRateTrend", "current info>>> timeseconds:" + this.timeSeconds + "," + "value:" + value);
        }
    }


    /**
     * 处理接收队列消息
     *
     * @param msg
     */
    @Override
    public void handleDeviceMessage(Message msg) {
        super.handleDeviceMessage(msg);
        Log.v("EcgHearteRateTrend", "report " + "handleMessage = " + msg.what);
        int actions = msg.arg1;
        // A message without an object is a notification, and arg1 selects the reaction. 1281
        // rebuilds the events in EcgReporter; 1282 reloads the minute rates. Neither redraws the
        // chart here.
        if (msg.obj == null) {
            switch (actions) {
                case 1281:
                    EcgRecordCache cache = EcgRecordCache.getInstance();
                    EcgReporter report = EcgReporter.getInstance();
                    report.buildEvents(EcgRecordCache.recordStartTime, cache.segments);
                    Log.v("EcgHearteRateTrend", "report event size = " + reporter.eventsAndTimeList.get(0).size());
                    break;
                case 1282:
                    loadMinuteRates();
                    Log.v("EcgHearteRateTrend", "report heartrate size = " + (reporter.getHeartRateArray() == null ? 0 : reporter.getHeartRateArray().length));
                    break;

                default:
                    break;
            }
            return;
        }

        if (msg.obj instanceof HeartRate[]) {
            HeartRate[] data = (HeartRate[]) msg.obj;
            // At least two entries are needed, because the gap between the first two timestamps is
            // checked.
            if (data == null || data.length < 2) {
                Log.e("EcgHearteRateTrend", "error data null or length not enough ");
                return;
            }
            Log.v("EcgHearteRateTrend", "queryDetail fetch result");
            // The decoded timestamps are divided down to seconds and used directly as indexes into
            // secondRates.
            int firstSeconds = (int) (TimeUtil.decodeTimeCode(data[0].timeStamp) / 1000L);
            int secondSeconds = (int) (TimeUtil.decodeTimeCode(data[1].timeStamp) / 1000L);
            if (secondSeconds - firstSeconds != 1) {
                Log.e("EcgHearteRateTrend", "error data not for second");
                return;
            }
            Log.v("EcgHearteRateTrend", "queryDetail fetch result size= " + data.length + "from " + firstSeconds);
            // For example, a reply of 60 entries whose first timestamp gives 3600 fills slots
            // 3600–3659, and then refreshChart(3600, 60) runs.
            for (int i = 0; i < data.length; i++) {
                secondRates[firstSeconds + i] = data[i].heartRate;
            }
            // Resetting fetchEnd makes fetchEnd < end true for any non-negative end, so the next
            // missing range sends a new query even if its start matches the last one.
            fetchEnd = -1;
            refreshChart(firstSeconds, data.length);
        }
    }

    @Override
    public void handleBack() {
        activity.goBack();
    }
}
