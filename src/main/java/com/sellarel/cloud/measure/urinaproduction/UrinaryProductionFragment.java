/*
 * Shows a urine-volume trend chart with a panel for the latest reading and a range selector.
 * onCreateView binds the views and builds the chart through initChart. It then registers for
 * PropertyCenter events, and onDestroyView removes that registration. Zoom events only check a
 * radio button, and the group listener then applies the chart interval and recentDays, so both
 * input paths end in the same place. Refresh events redraw from the same trend object at its
 * current right edge, and execute packs the visible span and the loaded measure count into a curve
 * share.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureDataCallback;
import com.sellarel.cloud.measure.urinaproduction.chart.UrinaryProductionScalableTrend;
import com.sellarel.cloud.measure.urinaproduction.share.external.UpCurveShare;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.ChartEventListener;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart2.MatrixZoom;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 尿量趋势图
 */
public class UrinaryProductionFragment extends BaseFragment implements MeasureDataCallback, ShareAction,
        ChartEventListener, PropertyChangeListener {

    /**
     * Rebuilt by initChart and reused by propertyChange, which keeps its selected interval.
     * It must exist before the property listener is registered.
     */
    private UrinaryProductionScalableTrend scalableTrend;

    private TextView tvMeasureTime;

    private TextView tvAllUpValue;

    private LinearLayout chartContainer;

    private RadioGroup rgDateContainer;
    private RadioButton rbDayOne;
    private RadioButton rbDaySeven;
    private RadioButton rbDayFourteen;
    private RadioButton rbDayThirty;

    /**
     * Days the chart spans; kept in step with the checked radio button and passed to getView on
     * every redraw and to the share report.
     */
    private int recentDays;
    /**
     * Right edge used only for the first chart; later redraws take scalableTrend.getXMax()
     * instead.
     */
    private long currentTime;

    /**
     * Latest list from onMeasureListsChanged; only its size is read, as the share count, and null
     * counts as zero.
     */
    private List<BaseMeasureData> measures;

    /**
     * UID of the last non-null reading shown; copied into the share report only when non-empty.
     */
    private String measureUID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void saveToArguments() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_up_trend, container, false);
        bindViews(v);
        saveToArguments();
        initChart();

        // Paired with the removal in onDestroyView, so each created view holds exactly one
        // registration.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
        return v;
    }

    private void bindViews(View v) {
        tvMeasureTime = (TextView) v.findViewById(R.id.tv_measure_time);
        tvAllUpValue = (TextView) v.findViewById(R.id.tv_all_up_value);

        chartContainer = (LinearLayout) v.findViewById(R.id.ll_chart);

        rgDateContainer = (RadioGroup) v.findViewById(R.id.rg_date_container);
        rbDayOne = (RadioButton) v.findViewById(R.id.rb_day_one);
        rbDaySeven = (RadioButton) v.findViewById(R.id.rb_day_seven);
        rbDayFourteen = (RadioButton) v.findViewById(R.id.rb_day_forteen);
        rbDayThirty = (RadioButton) v.findViewById(R.id.rb_day_thrity);

        // rbDaySeven is hidden and rbDayOne is relabelled as seven days, so rbDayOne is the
        // visible seven-day choice; both map to Period.Week below.
        rbDaySeven.setVisibility(View.GONE);
        rbDayOne.setText(R.string.day_seven);


        // Starts at 14 days to match the rbDayFourteen check in initChart.
        recentDays = 14;
        currentTime = ChartUtils.getNextDayBoundary();
    }

    private void initChart() {
        scalableTrend = new UrinaryProductionScalableTrend(getActivity());
        scalableTrend.setiSelectedPointListener(this);
        // Clears any earlier chart so the container holds a single ChartView.
        chartContainer.removeAllViews();

        ChartView chart = scalableTrend.getView(recentDays, currentTime);
        chart.setChartEventListener(this);
        chartContainer.addView(chart);

        // The check happens before the listener is attached, so this first selection does not call
        // setInterval; the chart was already built with recentDays 14.
        rgDateContainer.check(rbDayFourteen.getId());
        rgDateContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every branch sets both the chart interval and recentDays, so later redraws and
                // shares use the span the chart shows.
                if (checkedId == rbDayOne.getId()) {
                    scalableTrend.setInterval(ChartUtils.Period.Week);
                    recentDays = 7;
                } else if (checkedId == rbDaySeven.getId()) {
                    scalableTrend.setInterval(ChartUtils.Period.Week);
                    recentDays = 7;
                } else if (checkedId == rbDayFourteen.getId()) {
                    scalableTrend.setInterval(ChartUtils.Period.Week_two);
                    recentDays = 14;
                } else if (checkedId == rbDayThirty.getId()) {
                    scalableTrend.setInterval(ChartUtils.Period.Month);
                    recentDays = 30;
                }
            }
        });
    }

    /**
     * 处理分享功能
     */
    @Override
    public void execute() {

        ReportEntity reportEntity = new ReportEntity();
        // Clamps the share end: if xMax lies past the next day boundary, the end becomes that
        // boundary minus 20000; otherwise xMax is used unchanged.
        long tmpShareDate = scalableTrend.getXMax() > ChartUtils.getNextDayBoundary()
                ? ChartUtils.getNextDayBoundary() - 20000L : scalableTrend.getXMax();
        reportEntity.recentDay = recentDays;
        reportEntity.totalCounts = measures != null ? measures.size() : 0;

        reportEntity.startShareYYYYMMDD = DateUtils.formatDay(scalableTrend.getXMin());
        // Divided by 1000, the inverse of the scaling applied to measure times in showMeasureData.
        reportEntity.shareDate = tmpShareDate / 1000;
        if (!TextUtils.isEmpty(measureUID)) {
            reportEntity.measureUID = measureUID;
        }
        // The report and share keys are saved before the empty check, so they stay stored even
        // when only the error dialog appears.
        TemporaryData.save(ReportEntity.class.getName(), reportEntity);

        TemporaryData.save("measure_type", DeviceType2.UP.getKey());
        TemporaryData.save("share_type", 3);

        // With no loaded measures, sharing stops at the error dialog; a null list also lands here.
        if (reportEntity.totalCounts == 0) {
            ErrorDialogManager.showErrorDialog(getActivity(), 13, 19104, true);
            return;
        }

        new UpCurveShare(getActivity()).execute();
    }

    @Override
    public void onMeasureDataChanged(BaseMeasureData data) {

        // A null reading leaves the previous measureUID in place, so a later share still carries
        // it.
        if (data != null) {
            measureUID = data.getMeasureUID();
        }

        showMeasureData(data);

    }

    private void showMeasureData(BaseMeasureData data) {
        if (data == null) {
            tvAllUpValue.setText(R.string.no_value);
            tvMeasureTime.setText(R.string.no_time);
        } else {
            // The cast requires every non-null reading passed in to be a UrinaryProduction;
            // another type throws ClassCastException.
            UrinaryProduction urinaryProduction = (UrinaryProduction) data;

            // A reading without a volume returns without touching the labels, so they keep their
            // earlier text.
            if (urinaryProduction == null || urinaryProduction.getUrinaryProduction() == null) return;

            int urinaryProduct = urinaryProduction.getUrinaryProduction();

            // Caps the shown value at five digits: a volume of 123456 is displayed as 99999.
            if(urinaryProduct > 99999){
                urinaryProduct = 99999;
            }

            String by_liang = urinaryProduct + "";
            tvAllUpValue.setText(by_liang);
            // The measure time is stored in seconds and scaled to milliseconds for formatting.
            tvMeasureTime.setText(DateUtils.format(urinaryProduction.getMeasureTime() * 1000, DateUtils.MEASURE_TIME_PATTERN));

        }
    }

    @Override
    public void onMeasureListsChanged(List<BaseMeasureData> measurelist, List<BaseMeasureData> exceptionlist) {
        // Only the reference is kept; execute reads just its size.
        measures = measurelist;
    }


    @Override
    public void onZoomChanged(MatrixZoom.ZoomState state) {


        if (state == null) {
            Log.v("matrix", "无效的缩放状态");
            return;
        }

        // Each case only checks a button, and the group listener from initChart applies the
        // interval. ZoomIn steps 7 to 14 to 30 days and stays at 30; ZoomOut steps 30 to 14 to 7
        // and stays at 7.
        switch (state) {
            case ZoomIn:
                // 切换到更大的时间跨度
                if (rbDayOne.isChecked()) {
                    rbDayFourteen.setChecked(true);
                } else if (rbDaySeven.isChecked()) {
                    rbDayFourteen.setChecked(true);
                } else if (rbDayFourteen.isChecked()) {
                    rbDayThirty.setChecked(true);
                } else if (rbDayThirty.isChecked()) {
                    //no-op
                }
                break;
            case ZoomOut:
                // 切换到更小的时间跨度
                if (rbDayOne.isChecked()) {
                    // no-op
                } else if (rbDaySeven.isChecked()) {
                    rbDayOne.setChecked(true);
                } else if (rbDayFourteen.isChecked()) {
                    rbDayOne.setChecked(true);
                } else if (rbDayThirty.isChecked()) {
                    rbDayFourteen.setChecked(true);
                }
                break;
            default:
                break;
        }

        Log.d("matrix", "-->state:" + state);

    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView, so events stop reaching a destroyed view.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only these two property names redraw the chart; any other event is ignored.
        if ("property_refresh_my_modules".equals(evt.getPropertyName()) || "property_refresh_history_data".equals(evt.getPropertyName())) {
            Log.d(UrinaryProductionFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
            // Throws rather than redraw when the chart was never built.
            if (scalableTrend == null) {
                throw new NullPointerException("检查图形实例为何空");
            }
            // Reusing the current right edge redraws the same span instead of jumping back to the
            // initial one, and the reused trend object keeps its interval.
            long tmpTime = scalableTrend.getXMax();
            chartContainer.removeAllViews();
            ChartView chart = scalableTrend.getView(recentDays, tmpTime);
            chart.setChartEventListener(this);
            chartContainer.addView(chart);
        }
    }
}
