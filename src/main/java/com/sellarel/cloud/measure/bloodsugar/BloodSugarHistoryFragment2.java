/*
 * Shows one month of blood sugar history: a trend chart limited to the measurement states picked
 * in two radio groups, a table of counts per state, and the month's total. onCreateView looks up
 * every view, wires the listeners, and then draws the chart and the statistics for the current
 * time. A date change on the DateSwitchView redraws both for the new month. A radio change redraws
 * only the chart, using the month the date switch currently shows. StateCheckListener makes the
 * two radio groups act as one selection, so checking a button in one group clears the other group.
 * Tapping the list or table container asks the host activity to show the matching history
 * fragment.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellarel.cloud.base.util.MealTimeHelper;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarModel;
import com.sellarel.cloud.measure.bloodsugar.widget.BloodSugarChart;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * 血糖按月趋势图及各测量状态的次数统计
 */
public class BloodSugarHistoryFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Set by casting in onAttach, so a host that is not a MeasureDataActivity fails there. onClick
     * and the error toasts use it.
     */
    private MeasureDataActivity activity;
    private LinearLayout sugarTableContainer;
    private LinearLayout trendListLayout;
    private LinearLayout lineChartContainer;
    private TableLayout totalTable;
    private TextView allTimesText;
    /**
     * Holds the result of getMonthData. It is used only to decide whether the month has data; the
     * counts themselves come from separate model calls.
     */
    private List<Map<String, String>> monthRecords = null;
    /**
     * onAttach assigns a new BloodSugarModel, so a model passed in through setDataProvider is kept
     * only if it is set after attach.
     */
    private BloodSugarModel dataProvider;
    /**
     * Rebuilt on every showTrendChart call. The old instance is simply replaced.
     */
    private BloodSugarChart trendChart;

    /**
     * Eight state buttons are split over these two groups. StateCheckListener keeps a checked
     * button in at most one of the groups at a time.
     */
    private RadioGroup topStateGroup;
    private RadioGroup bottomStateGroup;
    private RadioButton dawnButton;
    private RadioButton beforeBreakfastButton;
    private RadioButton afterBreakfastButton;
    private RadioButton beforeLunchButton;
    private RadioButton afterLunchButton;
    private RadioButton beforeDinnerButton;
    private RadioButton afterDinnerButton;
    private RadioButton beforeSleepButton;
    private DateSwitchView dateSwitch;


    /**
     * Replaces the model used by later chart and statistics calls. Views already drawn are not
     * refreshed.
     */
    public void setDataProvider(BloodSugarModel providerImpl) {
        dataProvider = providerImpl;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = (MeasureDataActivity) activity;
        dataProvider = new BloodSugarModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View convertView = inflater.inflate(R.layout.fragment_bloodsugar_history_trend_month, container, false);
        allTimesText = ((TextView) convertView.findViewById(R.id.bloodsugar_history_trend_month_all_times));
        sugarTableContainer = (LinearLayout) convertView.findViewById(R.id.sugar_table_list);
        totalTable = ((TableLayout) convertView.findViewById(R.id.bloodsugar_history_trend_month_total));
        trendListLayout = ((LinearLayout) convertView.findViewById(R.id.bloodsugar_history_trend_list));
        trendListLayout.setOnClickListener(this);
        lineChartContainer = (LinearLayout) convertView.findViewById(R.id.bloodsugar_history_trend_line_chart);
        dateSwitch = (DateSwitchView) convertView.findViewById(R.id.date_widget);

        // 初始化控件
        topStateGroup = (RadioGroup) convertView.findViewById(R.id.radio_group_measure_state_top);
        bottomStateGroup = (RadioGroup) convertView.findViewById(R.id.radio_group_measure_state_bottom);
        dawnButton = (RadioButton) convertView.findViewById(R.id.bs_select_dawn);
        beforeBreakfastButton = (RadioButton) convertView.findViewById(R.id.bs_select_before_breakfast);
        afterBreakfastButton = (RadioButton) convertView.findViewById(R.id.bs_select_after_breakfast);
        beforeLunchButton = (RadioButton) convertView.findViewById(R.id.bs_select_before_lunch);
        afterLunchButton = (RadioButton) convertView.findViewById(R.id.bs_select_after_lunch);
        beforeDinnerButton = (RadioButton) convertView.findViewById(R.id.bs_select_before_dinner);
        afterDinnerButton = (RadioButton) convertView.findViewById(R.id.bs_select_after_dinner);
        beforeSleepButton = (RadioButton) convertView.findViewById(R.id.bs_select_before_sleep);

        // OR-ing the underline flag into the existing paint flags keeps flags such as
        // anti-aliasing that are already set.
        allTimesText.getPaint().setFlags(allTimesText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        trendListLayout.setOnClickListener(this);
        // This must come after the view lookups above. initListeners wires the radio groups and
        // the date switch, and showTrendChart reads the radio buttons.
        initListeners();
        // Both calls get the current time, so the screen opens on the current month.
        showTrendChart(System.currentTimeMillis());
        updateMonthStats(System.currentTimeMillis());
        return convertView;
    }

    /**
     * 按所选测量状态生成指定月份的趋势图
     */
    public void showTrendChart(long time) {
        // Calendar.MONTH counts from zero. For a time in March it returns 2, and the +1 gives the
        // month number 3 that BloodSugarChart receives.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // The chart takes the codes of the currently checked states. getCheckedStates returns an
        // empty list when no button is checked.
        trendChart = new BloodSugarChart(getActivity(), dataProvider, year, month, getCheckedStates());
        ChartView chartView = trendChart.createChart();
        // Clearing the container first ensures that only the newest chart is shown.
        lineChartContainer.removeAllViews();
        lineChartContainer.addView(chartView);
    }

    private void initListeners() {

        // 设置监听器
        topStateGroup.setOnCheckedChangeListener(new BloodSugarHistoryFragment2.StateCheckListener());
        bottomStateGroup.setOnCheckedChangeListener(new BloodSugarHistoryFragment2.StateCheckListener());
        sugarTableContainer.setOnClickListener(this);
        // Sets the range the date switch can move through: it can go no later than now and no
        // earlier than the first measurement.
        dateSwitch.setMaxTime(System.currentTimeMillis());
        // When there is no first measurement, both bounds are now, so the user cannot move to an
        // earlier month.
        if (dataProvider.getFirstMeasureTime() == null) {
            dateSwitch.setMinTime(System.currentTimeMillis());
        } else {
            // The model's first measure time is multiplied by 1000 to get milliseconds. For
            // example, 1,500,000 becomes 1,500,000,000 ms, and the L suffix makes the product a
            // long.
            dateSwitch.setMinTime(dataProvider.getFirstMeasureTime() * 1000L);
        }
        dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {
            @Override
            public void onLimitReached(Enum<?> enu) {
                // Only reaching the minimum shows a toast. Reaching the maximum is silent.
                if (enu == DateSwitchView.LimitType.REACHER_MINIMUM) {
                    ErrorDialogManager.showErrorToast(activity, 13, 11401);
                }
            }

            @Override
            public void onDateChanged(long time) {
                // A month change refreshes both the chart and the statistics. A radio change
                // refreshes only the chart.
                showTrendChart(time);
                updateMonthStats(time);
            }
        });

    }

    /**
     * Rebuilds the statistics area for the month that contains time. The empty check uses
     * getMonthData(time), while the per-state counts and the total are fetched separately by year
     * and month.
     */
    private void updateMonthStats(long time) {

        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        monthRecords = dataProvider
                .getMonthData(time);

        // Resets the total text and hides the table first. Both branches below then set the text
        // again.
        showNoData();
        // Removing the old rows keeps the previous month's cells from piling up.
        totalTable.removeAllViews();
        if (monthRecords != null && monthRecords.size() > 0) {
            totalTable.setVisibility(View.VISIBLE);
            TableRow row1 = new TableRow(getActivity());
            TableRow row2 = new TableRow(getActivity());
            TableRow row3 = new TableRow(getActivity());

            // The eight states 0 to 7, the same codes getCheckedStates collects, fill rows of three:
            // 3, then 3, then 2.
            for (int i = 0; i <= 7; i++) {
                // Each state code gets its own count query for the month.
                int count = dataProvider.getStateCount(year, month, i);
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_blood_glucose_statistic_for_measure_state, null);
                TextView title = (TextView) item.findViewById(com.sellarel.mchat.R.id.title);
                TextView content = (TextView) item.findViewById(R.id.content);
                title.setText(MealTimeHelper.getMealTimeResId(i));
                // The count is inserted into a localized format string, once for each of the eight
                // cells.
                content.setText(String.format(getResources().getString(
                        R.string.blood_glucose_static_measure_state),
                        count));
                // Fills the rows in order. Codes 0 to 2 go into row1, 3 to 5 into row2, and 6 and
                // 7 into row3.
                if (row1.getChildCount() < 3) {
                    row1.addView(item);
                } else if (row2.getChildCount() < 3) {
                    row2.addView(item);
                    System.currentTimeMillis();
                } else if (row3.getChildCount() < 3) {
                    row3.addView(item);
                }
            }

            // A row is added only if it has cells, so an empty row never takes up space.
            if (row1.getChildCount() > 0) {
                totalTable.addView(row1);
            }
            if (row2.getChildCount() > 0) {
                totalTable.addView(row2);
            }
            if (row3.getChildCount() > 0) {
                totalTable.addView(row3);
            }
            if (totalTable.getChildCount() <= 0) {
                totalTable.setVisibility(View.GONE);
            }
            // The total comes from its own model query rather than from adding up the eight
            // counts.
            int total = dataProvider.getMonthCount(year, month);

            // Pads to two digits. A total of 7 shows as "07", and 12 shows as "12".
            if (total < 10) {
                allTimesText.setText("0" + total);
            } else {
                allTimesText.setText(String.valueOf(total));
            }
        } else {
            // An empty month shows "00", hides the table and shows an error toast.
            allTimesText.setText("00");
            totalTable.setVisibility(View.GONE);
            ErrorDialogManager.showErrorToast(activity, 13, 11405);

        }
    }

    /**
     * Puts the no-data text in the total field and hides the table.
     */
    private void showNoData() {
        allTimesText.setText(getString(R.string.total_no_data));
        totalTable.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Each tap shows a new instance of the target fragment through the host activity.
        switch (v.getId()) {
            case R.id.bloodsugar_history_trend_list:
                activity.showFragment(new BloodSugarHistoryFragment());
                break;
            case R.id.sugar_table_list:
                activity.showFragment(new BloodSugarTableHistoryFragment());
                break;
            case R.id.bs_select_all:
                //全选血糖状态
                break;
        }
    }

    /**
     * Collects the codes 0 to 7 of the checked buttons in button order. With the two groups kept
     * exclusive, the list holds at most one code.
     */
    private List<Integer> getCheckedStates() {
        List<Integer> state = new ArrayList<Integer>();
        if (dawnButton.isChecked()) {
            state.add(0x00);
        }
        if (beforeBreakfastButton.isChecked()) {
            state.add(0x01);
        }
        if (afterBreakfastButton.isChecked()) {
            state.add(0x02);
        }
        if (beforeLunchButton.isChecked()) {
            state.add(0x03);
        }
        if (afterLunchButton.isChecked()) {
            state.add(0x04);
        }
        if (beforeDinnerButton.isChecked()) {
            state.add(0x05);
        }
        if (afterDinnerButton.isChecked()) {
            state.add(0x06);
        }
        if (beforeSleepButton.isChecked()) {
            state.add(0x07);
        }
        return state;
    }

    /**
     * Shared by both groups. Checking a button in one group clears the other group and redraws the
     * chart.
     */
    class StateCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // group不为空且bottomStateGroup的情况
            if (group != null && group == bottomStateGroup) {
                // The listener is removed before clearCheck. Otherwise clearing this group would
                // fire the listener, which would clear the group just checked and draw the chart
                // again. A fresh listener is attached afterwards.
                topStateGroup.setOnCheckedChangeListener(null);
                topStateGroup.clearCheck();
                topStateGroup.setOnCheckedChangeListener(new StateCheckListener());

                // 设置状态改变，重新生成图表
                showTrendChart(dateSwitch.getTime());
            } else if (group != null && group == topStateGroup) {// group不为空且topStateGroup的情况
                bottomStateGroup.setOnCheckedChangeListener(null);
                bottomStateGroup.clearCheck();
                bottomStateGroup.setOnCheckedChangeListener(new StateCheckListener());

                // 设置状态改变，重新生成图表
                showTrendChart(dateSwitch.getTime());
            }
        }
    }
}
