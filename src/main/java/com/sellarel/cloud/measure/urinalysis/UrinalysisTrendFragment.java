/*
 * Shows a trend chart for one urinalysis indicator at a time, chosen from a grid, and can share it
 * as a report. The chart is built in onActivityCreated, after onCreateView has found its
 * container, with a 30-day range ending at the next day boundary or with values restored from the
 * saved bundle. Grid taps keep the adapter, the chart and selectedIndex on the same position. The
 * measure lists from the data callback only feed the record counts in execute, which saves a
 * ReportEntity to TemporaryData before sharing. From attach to destroy, the fragment listens to
 * PropertyCenter and rebuilds the chart view on refresh events.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureDataCallback;
import com.sellarel.cloud.measure.urinalysis.adapter.UliKindAdapter;
import com.sellarel.cloud.measure.urinalysis.share.external.UlsCurveShare;
import com.sellarel.cloud.measure.urinalysis.widget.UrinalysisScalableTrend;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.ChartEventListener;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart2.MatrixZoom.ZoomState;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 检测结果趋势图
 */
public class UrinalysisTrendFragment extends BaseFragment implements MeasureDataCallback, ShareAction, ChartEventListener, PropertyChangeListener {

    private View rootView;
    private GridView kindGrid;
    private UliKindAdapter kindAdapter;

    private RelativeLayout chartContainer;
    private UrinalysisScalableTrend trendChart;// 趋势图实例

    private int dateRangeDays;// 需要展示的天数
    private long lastTimeMillis;// 表示当前展示为截止日期

    /**
     * Kept from onMeasureListsChanged and null until it first runs; execute then counts them as 0.
     */
    private List<BaseMeasureData> measureList, abnormalList;

    private RadioGroup dateGroup;

    public static UrinalysisTrendFragment newInstance() {
        UrinalysisTrendFragment urinalysisTrendFragment = new UrinalysisTrendFragment();
        return urinalysisTrendFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered at attach and removed in onDestroy, so refresh events can arrive before the
        // chart exists. propertyChange checks for that.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_urinal_trendency, null);
        kindAdapter = new UliKindAdapter(getActivity());
        kindGrid = (GridView) rootView.findViewById(R.id.gv_kind);
        kindGrid.setAdapter(kindAdapter);
        kindGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The same position selects the highlighted cell, the chart's factor and the entry
                // in indicatorNames that execute reports.
                kindAdapter.setSelectedIndex(position);
                trendChart.setFactorIndex(position);
                setSelectedIndex(position);
            }
        });
        // Must run before onActivityCreated calls initChart, which adds the chart to
        // chartContainer looked up here.
        findViews();
        return rootView;
    }

    /**
     * 查找图表容器和日期选择控件
     */
    private void findViews() {
        chartContainer = (RelativeLayout) rootView.findViewById(R.id.rl_chart_container);
        dateGroup = (RadioGroup) rootView.findViewById(R.id.rg_date_container);
    }

    /**
     * 创建趋势图并添加到图表容器
     */
    private void initChart() {

        trendChart = new UrinalysisScalableTrend(getActivity());
        trendChart.setiSelectedPointListener(this);

        // The chart view spans dateRangeDays days and ends at lastTimeMillis.
        ChartView view = trendChart.getView(dateRangeDays, lastTimeMillis);
        view.setChartEventListener(this);

        chartContainer.addView(view);
        trendChart.setInterval(ChartUtils.Period.Month);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            dateRangeDays = 30;// 默认以月显示
            lastTimeMillis = ChartUtils.getNextDayBoundary();// 首次以当前时间为准
        } else {
            // Bundle keys that are missing fall back to the same 30-day range and next-day
            // boundary used on a first start.
            dateRangeDays = savedInstanceState.getInt("saved_date_state",
                    30);
            lastTimeMillis = savedInstanceState.getLong("saved_last_timemillis",
                    ChartUtils.getNextDayBoundary());
        }
        initChart();
    }


    @Override
    public void onZoomChanged(ZoomState zoomState) {
    }


    @Override
    public void onMeasureDataChanged(BaseMeasureData data) {
    }

    @Override
    public void onMeasureListsChanged(List<BaseMeasureData> measureList,
                                      List<BaseMeasureData> abnormalMeasureList) {
        this.measureList = measureList;
        this.abnormalList = abnormalMeasureList;
    }


    @Override
    public void onDestroy() {
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void execute() {

        // Without a network, only an error dialog appears. Nothing is saved and no share starts.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorDialogManager.showErrorDialog(getActivity(),
                    13,
                    18100, true);
            return;
        }

        ReportEntity reportEntity = new ReportEntity();

        // 当前的时间大于当前时间的话，取当前时间的时间点即可
        long currMax = trendChart.getXMax() > ChartUtils.getNextDayBoundary() ? ChartUtils.getNextDayBoundary() - 20 * 1000 : trendChart.getXMax();

        reportEntity.recentDay = dateRangeDays;
        reportEntity.activityValue = indicatorNames[selectedIndex];
        reportEntity.totalCounts = measureList == null ? 0 : measureList.size();// 当前记录个数
        reportEntity.abnormalCounts = abnormalList == null ? 0 : abnormalList.size();// 当前异常记录个数
        reportEntity.startShareYYYYMMDD = DateUtils.formatYYYYMMDD(trendChart.getXMin());
        // currMax is in milliseconds, and shareDate stores it in seconds.
        reportEntity.shareDate = currMax / 1000;

        // The report, the device type and share type 3 are left in TemporaryData for the share
        // step to read.
        TemporaryData.save(ReportEntity.class.getName(), reportEntity);
        TemporaryData.save("measure_type", DeviceType2.URINE.getKey());
        TemporaryData.save("share_type", 3);

        // With no records, only an error dialog appears and no share is started.
        if (reportEntity.totalCounts == 0) {
            ErrorDialogManager.showErrorDialog(getActivity(),
                    13, 19104, true);

        } else {
            UlsCurveShare shareUrinalysisTrendNetwork = new UlsCurveShare(getActivity());
            shareUrinalysisTrendNetwork.execute();
        }
    }


    /**
     * The nine indicator codes in grid order. selectedIndex picks one of them for the report.
     */
    public String[] indicatorNames = {"PRO", "GLU", "KET", "SG", "LEU", "BLD", "BIL", "UBG",
            "PH"};
    /**
     * Defaults to 0, so a report made before any grid tap uses "PRO".
     */
    int selectedIndex = 0;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("property_refresh_my_modules".equals(event.getPropertyName())
                || "property_refresh_history_data".equals(event.getPropertyName())) {
            Log.d(UrinalysisTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
            // A refresh event can arrive after onAttach but before onActivityCreated has built the
            // chart; in that window the event is ignored, as the chart is built afterwards anyway.
            if (this.trendChart == null) {
                return;
            }
            // Keeps the current right edge so the rebuilt view stays at the period the user is
            // viewing, not at the initial end date.
            long xMax = this.trendChart.getXMax();
            // The old view is removed before the new one from the same chart object is added, so
            // only one chart view stays in the container.
            chartContainer.removeAllViews();
            ChartView view = this.trendChart.getView(dateRangeDays, xMax);
            view.setChartEventListener(this);

            chartContainer.addView(view);
        }
    }

}
