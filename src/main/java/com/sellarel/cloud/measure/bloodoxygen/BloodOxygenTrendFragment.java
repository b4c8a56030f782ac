/*
 * Shows a zoomable blood oxygen trend chart with a range picker of 1, 7, 14 or 30 days, a readout
 * of the selected measurement, and a share action. The Android lifecycle drives it. onAttach
 * subscribes to PropertyCenter, onCreateView inflates and binds the views, onActivityCreated
 * restores the range and end time and then builds the chart, and onDestroy releases the chart and
 * unsubscribes. Range changes come from the radio buttons or from chart zoom gestures and are
 * applied to the chart's interval. Measurement callbacks fill the readout and supply the lists
 * that execute counts when it builds the share report.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureDataCallback;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenCurveShare;
import com.sellarel.cloud.measure.bloodoxygen.widget.BloodOxygenScalableTrend;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.ChartEventListener;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart2.MatrixZoom;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * <p>
 * 血氧趋势分析界面，可缩放
 * </p>
 */
public class BloodOxygenTrendFragment extends BaseFragment implements
        MeasureDataCallback, ShareAction, ChartEventListener,
        PropertyChangeListener {

    /**
     * Created in buildChart, which runs from onActivityCreated, so this is null before then;
     * propertyChange throws if an event arrives earlier.
     */
    private BloodOxygenScalableTrend trendChart;
    /**
     * Number of days in the selected range, one of 1, 7, 14 or 30. It starts at 14, is saved
     * across recreation, and becomes the report's recentDay when sharing.
     */
    private int dateState;

    private RelativeLayout chartContainer;
    private RadioGroup dateGroup;

    private RadioButton dayOneButton;
    private RadioButton daySevenButton;
    private RadioButton dayFourteenButton;
    private RadioButton dayThirtyButton;

    private ImageView flagImage;
    private TextView oxygenText;
    private TextView measureTimeText;
    // 脉率
    private TextView heartText;

    /**
     * Lists supplied through onMeasureListsChanged. Only their sizes are used, as the total and
     * abnormal counts in the share report, and a null list counts as zero.
     */
    private List<BaseMeasureData> measureList;
    private List<BaseMeasureData> abnormalList;
    /**
     * End time handed to the chart when it is first built. It defaults to
     * ChartUtils.getNextDayBoundary() and is saved and restored unchanged.
     */
    private long lastTimeMillis;

    private View rootView = null;

    /**
     * UID of the last non-null measurement received. A null update does not clear it, so a later
     * share still carries it.
     */
    private String measureUID;

    /**
     * Measurement behind the details button. It stays null until showMeasure receives a record,
     * and clicks do nothing while it is null.
     */
    private BloodOxygen selectedOxygen;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribes for refresh events before the view exists. propertyChange ignores them until
        // buildChart has created the chart.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bloodoxygen_trendency,
                null);
        findViews();
        return rootView;
    }

    private void findViews() {

        chartContainer = (RelativeLayout) rootView
                .findViewById(R.id.rl_chart_container);
        dateGroup = (RadioGroup) rootView.findViewById(R.id.rg_date_container);
        dayOneButton = (RadioButton) rootView.findViewById(R.id.rb_day_one);
        daySevenButton = (RadioButton) rootView.findViewById(R.id.rb_day_seven);
        dayFourteenButton = (RadioButton) rootView
                .findViewById(R.id.rb_day_forteen);
        dayThirtyButton = (RadioButton) rootView.findViewById(R.id.rb_day_thrity);
        flagImage = (ImageView) rootView
                .findViewById(R.id.oxygen_history_trend_flagIV);
        oxygenText = (TextView) rootView
                .findViewById(R.id.oxygen_history_trend_oxygenTV);
        measureTimeText = (TextView) rootView
                .findViewById(R.id.measure_time);
        heartText = (TextView) rootView
                .findViewById((R.id.oxygen_history_trend_heartTV));

        // The details button opens the single-record screen for whatever record showMeasure last
        // stored.
        rootView.findViewById(R.id.data_details).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedOxygen != null) {
                            openDetail(selectedOxygen.getMeasureUID());
                        }
                    }
                });

    }

    /**
     * Releases any previous chart before creating a new one, then attaches the chart view built
     * for the current dateState and lastTimeMillis. This fragment acts as both the point-selection
     * listener and the zoom listener.
     */
    private void buildChart() {
        if (trendChart != null) {
            trendChart.release();
        }
        trendChart = new BloodOxygenScalableTrend(getActivity());
        trendChart.setiSelectedPointListener(this);

        ChartView chartView = trendChart.getView(dateState, lastTimeMillis);
        chartView.setChartEventListener(this);
        chartContainer.addView(chartView);

        // The 14-day button is checked before the change listener is attached, so this initial
        // check does not call setInterval. The chart's starting range comes from the dateState
        // passed to getView above.
        dateGroup.check(dayFourteenButton.getId());
        dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to a chart period and to the matching day count kept in
                // dateState. Checking a button from onZoomChanged also lands here.
                if (checkedId == dayOneButton.getId()) {
                    trendChart.setInterval(ChartUtils.Period.Day);
                    dateState = 1;
                } else if (checkedId == daySevenButton.getId()) {
                    trendChart.setInterval(ChartUtils.Period.Week);
                    dateState = 7;
                } else if (checkedId == dayFourteenButton.getId()) {
                    trendChart.setInterval(ChartUtils.Period.Week_two);
                    dateState = 14;
                } else if (checkedId == dayThirtyButton.getId()) {
                    trendChart.setInterval(ChartUtils.Period.Month);
                    dateState = 30;
                }
            }
        });
    }

    /**
     * Null data shows placeholder texts and the state icon for Integer.MAX_VALUE. Otherwise the
     * record is cast to BloodOxygen and stored for the details button before the rate check. A
     * record with a null rate can therefore still be opened, while the readout keeps its previous
     * values.
     */
    private void showMeasure(BaseMeasureData data) {
        if (data == null) {
            heartText.setText(R.string.no_value);
            oxygenText.setText(R.string.no_value);
            flagImage.setImageResource(MeasureFactory.getRecordStateResourceId(DeviceType2.OXY, Integer.MAX_VALUE));
            measureTimeText.setText(R.string.no_time);
        } else {
            BloodOxygen mOxygen = (BloodOxygen) data;
            selectedOxygen = mOxygen;

            if (mOxygen == null) {
                return;
            }

            if (mOxygen.getRate() == null) {
                // 数据内有非法字段.
                return;
            }

            heartText.setText(String.valueOf(mOxygen.getRate()));
            oxygenText.setText(mOxygen.getOxygen() + "");
            ImageLoader.getInstance();
            // The state icon is chosen from the record's abnormal value through the oxygen
            // module's resource URI and loaded by ImageLoader with its default options.
            ImageLoader.displayImage(MeasureFactory.getModuleByType(DeviceType2.OXY)
                            .getRecordStateResourceUri(mOxygen.getAbnormal()),
                    flagImage,
                    ImageLoader.defaultOptions);
            measureTimeText.setText(DateUtils.formatDateTime(mOxygen.getMeasureTime()));

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start uses 14 days ending at the next day boundary. A restored state reads the
        // keys written by onSaveInstanceState and falls back to the same defaults.
        if (savedInstanceState == null) {
            dateState = 14;
            lastTimeMillis = ChartUtils.getNextDayBoundary();
        } else {
            dateState = savedInstanceState.getInt("saved_date_state", 14);
            lastTimeMillis = savedInstanceState.getLong("saved_last_timemillis", ChartUtils.getNextDayBoundary());
        }
        // buildChart needs the views bound in onCreateView, so it runs here rather than in
        // onAttach.
        buildChart();
    }

    /**
     * 第一层级的内容状态在此保存.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("saved_date_state", dateState);
        outState.putLong("saved_last_timemillis", lastTimeMillis);
    }

    @Override
    public void onDestroy() {
        if (trendChart != null) {
            trendChart.release();
        }
        // Unsubscribing here balances the registration made in onAttach.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onZoomChanged(MatrixZoom.ZoomState state) {
        if (state == null) {
            Log.v("matrix", "无效的缩放状态");
            return;
        }
        // Zooming in moves the selection one range wider (1 to 7, 7 to 14, 14 to 30), and zooming
        // out moves it one range narrower (30 to 14, 14 to 7, 7 to 1). At either end nothing
        // changes. Checking a button fires the group listener, which applies the new interval.
        switch (state) {
            case ZoomIn:
                // 放大选择的是比当前大的区间。
                if (dayOneButton.isChecked()) {
                    daySevenButton.setChecked(true);
                } else if (daySevenButton.isChecked()) {
                    dayFourteenButton.setChecked(true);
                } else if (dayFourteenButton.isChecked()) {
                    dayThirtyButton.setChecked(true);
                } else if (dayThirtyButton.isChecked()) {

                }
                break;
            case ZoomOut:
                if (dayOneButton.isChecked()) {
                } else if (daySevenButton.isChecked()) {
                    dayOneButton.setChecked(true);
                } else if (dayFourteenButton.isChecked()) {
                    daySevenButton.setChecked(true);
                } else if (dayThirtyButton.isChecked()) {
                    dayFourteenButton.setChecked(true);
                }
                break;
            default:
                break;
        }
        Log.d("matrix", "-->state:" + state);
    }

    @Override
    public void onMeasureDataChanged(BaseMeasureData data) {
        // Stores the UID only for non-null data, then updates the readout, which handles null
        // itself.
        if (data != null) {
            measureUID = data.getMeasureUID();
        }
        showMeasure(data);
    }

    @Override
    public void onMeasureListsChanged(List<BaseMeasureData> measureList,
                                      List<BaseMeasureData> abnormalList) {
        // Stores the lists as given. Only execute reads them, for their sizes.
        this.measureList = measureList;
        this.abnormalList = abnormalList;
    }

    @Override
    public void execute() {
        ReportEntity entity = new ReportEntity();

        // Reads trendChart, so execute depends on buildChart having run. The share time is capped
        // just below the next day boundary: a chart maximum past that boundary becomes the
        // boundary minus 20000 ms, 20 seconds earlier, while any smaller maximum is used as is.
        long shareTime = trendChart.getXMax();
        if (shareTime > ChartUtils.getNextDayBoundary()) {
            // 如果最大值的绘制时点，大于明天的00：00，则挪到今天的24：00
            shareTime = ChartUtils.getNextDayBoundary() - 20000L;
        } else {
            shareTime = trendChart.getXMax();
        }

        entity.recentDay = dateState;
        entity.totalCounts = measureList != null ? measureList.size() : 0;
        entity.abnormalCounts = abnormalList != null ? abnormalList.size() : 0;

        // The report covers the chart's visible x range, from getXMin, formatted as a date string,
        // to the capped maximum.
        String startShareYYYYMMDD = DateUtils.formatYYYYMMDD(trendChart
                .getXMin());
        entity.startShareYYYYMMDD = startShareYYYYMMDD;
        if (!TextUtils.isEmpty(measureUID)) {
            entity.measureUID = this.measureUID;
        }
        // shareDate is stored in seconds, so a shareTime of 90,500 ms becomes 90.
        entity.shareDate = shareTime / 1000L;

        // The report and the type keys are stored before the checks, so they are written even when
        // an error dialog is shown instead of sharing.
        TemporaryData.save(ReportEntity.class.getName(), entity);
        TemporaryData.save("measure_type", DeviceType2.OXY.getKey());
        TemporaryData.save("share_type", 3);

        // The network is checked first, then the measurement count. Only when both checks pass
        // does the curve share start.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
        } else if (entity.totalCounts == 0) {
            ErrorDialogManager.showErrorDialog(getActivity(), 13, 19104, true);
        } else {
            new BloodOxygenCurveShare(getActivity()).execute();
        }
    }

    // 跳转到详情
    private void openDetail(String measureUid) {
        // Looks up the oxygen module and opens its single-record screen for the given UID.
        DefaultModuleManager.getInstance()
                .getModuleByType(DeviceType2.OXY)
                .toSingleDetail(getActivity(), measureUid, true);
    }

    /**
     * 监听是否新增数据，并刷新图表。
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only these two property names rebuild the chart; other events are ignored.
        if ("property_refresh_my_modules".equals(evt
                .getPropertyName())
                || "property_refresh_history_data".equals(evt
                .getPropertyName())) {
            Log.d(BloodOxygenTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
            // 如果新增了数据，则应执行刷新操作.
            // Before onActivityCreated has built the chart the event is ignored, as the chart is
            // built afterwards anyway.
            if (trendChart == null) {
                return;
            }
            // The refreshed view keeps the current right edge and range. It reuses the same chart
            // object rather than building a new one as buildChart does. The old view is removed
            // first so the container holds one chart.
            long maxXValue = trendChart.getXMax();
            chartContainer.removeAllViews();
            ChartView chartView = trendChart.getView(dateState, maxXValue);
            chartView.setChartEventListener(this);
            chartContainer.addView(chartView);
        }
    }

}
