/*
 * Draws a trend chart of hemodialysis records and shows the value of the point the user selects.
 * The radio group picks one of five trend types (0 blood pressure, 1 blood flow, 2 venous
 * pressure, 3 weight, 4 dehydration). The type is passed to the chart and also decides which
 * record field showRecord prints. The chart reports selections through onMeasureDataChanged, and
 * the last non-null record is kept so the show-data button can open its detail screen.
 * PropertyCenter notifications rebuild the chart view in place, keeping the current X axis
 * maximum.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.MeasureDataCallback;
import com.sellarel.cloud.measure.hemodialysis.chart.HemodialysisTrendChart;
import com.sellarel.cloud.measure.weight.WeightTrendFragment;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.kidney.databinding.HemodialysisTrendBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HemodialysisTrendFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MeasureDataCallback, PropertyChangeListener {

    HemodialysisTrendBinding binding;

    private HemodialysisTrendChart trendChart;
    /**
     * Index into the five trend types, with 0 (blood pressure) as the default.
     */
    private int selectedType = 0;
    Hemodialysis selectedRecord;
    private String measureUid;
    /**
     * dayRange and timestamp describe the window handed to getView: a span of days ending at
     * timestamp.
     */
    private int dayRange;
    private long timestamp;


    public static HemodialysisTrendFragment newInstance() {
        return new HemodialysisTrendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_hemodialysis_trend, container, false);
        setupListeners();
        binding.rgItems.check(binding.rbBloodPressure.getId());
        dayRange = 30;
        // The first window is 30 days ending at the value from ChartUtils.getNextDayBoundary;
        // propertyChange later uses the chart's X maximum instead.
        timestamp = ChartUtils.getNextDayBoundary();
        initChart();
        // Added here and removed in onDestroyView, so each created view holds one registration.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
        if (selectedType == 0) {//仅在血压图表时显示
            binding.bloodPressureLayout.setVisibility(View.VISIBLE);
        } else {
            binding.bloodPressureLayout.setVisibility(View.INVISIBLE);
        }

        return binding.getRoot();
    }

    private void setupListeners() {
        binding.btnShowData.setOnClickListener(this);
        binding.rgItems.setOnCheckedChangeListener(HemodialysisTrendFragment.this);
    }

    private void initChart() {
        trendChart = new HemodialysisTrendChart(getActivity());
        // The fragment itself receives selected points through MeasureDataCallback.
        trendChart.setiSelectedPointListener(this);
        ChartView chartView = trendChart.getView(dayRange, timestamp);
        // Any previous view is removed so the container holds only one ChartView.
        binding.chartContainer.removeAllViews();
        binding.chartContainer.addView(chartView);
    }

    private void openDetail(String measureUid) {
        DefaultModuleManager.getInstance().
                getModuleByType(DeviceType2.HD).
                toSingleDetail(getActivity(), measureUid, true);
        TemporaryData.save("data_center_trend", true);
    }

    @Override
    public void onDestroyView() {
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroyView();
    }

    private void showRecord(BaseMeasureData record) {
        // The time text is reset first, so a null record or an unparsable time leaves the no_time
        // placeholder.
        binding.tvRecordTime.setText(R.string.no_time);
        // Casting null is allowed in Java, and every branch below tests record before reading from
        // the cast value.
        Hemodialysis hemodialysisdata = (Hemodialysis) record;
        switch (selectedType) {
            case 0:
                if (record == null) {
                    binding.tvValue.setText("--");
                    binding.tvUnit.setText("");
                } else {
                    // Same order as the detail screen: value_bp2/value_bp1, with "--" for a
                    // missing side; for example, bp1 = 130 and bp2 = 85 give "85/130".
                    binding.tvValue.setText((hemodialysisdata.getValue_bp2() == null ? "--" : hemodialysisdata.getValue_bp2()) + "/" + (hemodialysisdata.getValue_bp1() == null ? "--" : hemodialysisdata.getValue_bp1()));
                    binding.tvUnit.setText("mmHg");
                }
                break;
            case 1:
                if (record == null) {
                    binding.tvValue.setText("--");
                    binding.tvUnit.setText("");
                } else {
                    // Types 1 to 4 each print one field with its unit: value1 in ml/min, value3 in
                    // mmHg, value_weight in kg and value2 in kg.
                    binding.tvValue.setText(String.valueOf(hemodialysisdata.getValue1()));
                    binding.tvUnit.setText("ml/min");
                }
                break;
            case 2:
                if (record == null) {
                    binding.tvValue.setText("--");
                    binding.tvUnit.setText("");
                } else {
                    binding.tvValue.setText(String.valueOf(hemodialysisdata.getValue3()));
                    binding.tvUnit.setText("mmHg");
                }
                break;
            case 3:
                if (record == null) {
                    binding.tvValue.setText("--");
                    binding.tvUnit.setText("");
                } else {
                    binding.tvValue.setText(String.valueOf(hemodialysisdata.getValue_weight()));
                    binding.tvUnit.setText("kg");
                }
                break;
            case 4:
                if (record == null) {
                    binding.tvValue.setText("--");
                    binding.tvUnit.setText("");
                } else {
                    binding.tvValue.setText(String.valueOf(hemodialysisdata.getValue2()));
                    binding.tvUnit.setText("kg");
                }
                break;
            default:
                break;
        }

        // Only a non-null record replaces selectedRecord, so after a null selection the show-data
        // button still opens the previous record.
        if (record != null) {
            selectedRecord = hemodialysisdata;
            try {
                // The 14-digit yyyyMMddHHmmss time is reformatted with slashes and a label; on
                // ParseException the no_time text stays.
                binding.tvRecordTime.setText("记录时间：" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(selectedRecord.getMeasureTimeHelp())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Nothing opens until a point has been selected at least once.
        if (selectedRecord != null) {
            openDetail(selectedRecord.getMeasureUID());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each item id also checks its matching button in the binding and sets the type index. An
        // unknown id keeps the previous index, but the chart and layout are still updated with it.
        switch (checkedId) {
            case R.id.rb_blood_pressure_item:
                binding.rbBloodPressure.setChecked(true);
                selectedType = 0;
                break;
            case R.id.rb_blood_flow_volume_item:
                binding.rbBloodFlowVolume.setChecked(true);
                selectedType = 1;
                break;
            case R.id.rb_venous_pressure_item:
                binding.rbVenousPressure.setChecked(true);
                selectedType = 2;
                break;
            case R.id.rb_weight_item:
                binding.rbWeight.setChecked(true);
                selectedType = 3;
                break;
            case R.id.rb_dehydration_item:
                binding.rbDehydration.setChecked(true);
                selectedType = 4;
                break;
            default:
                break;
        }
        trendChart.setTrendType(selectedType);
        // INVISIBLE rather than GONE keeps the blood pressure layout's space, so the chart does
        // not shift when the type changes.
        if (selectedType == 0) {//仅在血压图表时显示
            binding.bloodPressureLayout.setVisibility(View.VISIBLE);
        } else {
            binding.bloodPressureLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMeasureDataChanged(BaseMeasureData value) {
        // measureUid is kept only for non-null values, while showRecord still runs with null to
        // clear the display.
        if (value != null)
            measureUid = value.getMeasureUID();
        showRecord(value);
    }

    @Override
    public void onMeasureListsChanged(List<BaseMeasureData> currentPageMeasureDatas, List<BaseMeasureData> monthMeasureDatas) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Only these two property names trigger a rebuild; every other change is ignored.
        if ("property_refresh_my_modules".equals(pce.getPropertyName())
                || "property_refresh_history_data".equals(pce.getPropertyName())) {
            Log.d(WeightTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
            if (trendChart == null) {
                throw new NullPointerException("检查图形实例为何空");
            }
            // 以图表当前的X轴最大值重建图表
            long timestamp = trendChart.getXMax();
            // The same chart instance is reused: the listener is set again, and the old view is
            // removed before the new one is added, so the container holds one chart.
            trendChart.setiSelectedPointListener(this);
            binding.chartContainer.removeAllViews();
            ChartView chartView = trendChart.getView(dayRange, timestamp);
            binding.chartContainer.addView(chartView);
        }
    }

}
