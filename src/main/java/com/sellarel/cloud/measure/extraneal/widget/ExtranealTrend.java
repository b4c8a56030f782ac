/*
 * Plots PdBean records on a two-scale time chart: drain volume goes on a kg scale, while drainage,
 * inject and balance go on the ml scale, each in its own point series, plus four marker series
 * that enlarge one selected record. getView builds the renderer and series, then reload clears all
 * state, loads every row from PdDataLoader into allData keyed by measure time in milliseconds, and
 * plots it. uploadDataIfNecessary keeps loading 32-day windows until the visible X range is
 * covered or a query returns nothing. refreshSelection reselects and reports the latest record
 * whenever the markers stop matching loaded data; taps move the selection and pans repeat loading
 * and selection.
 */
package com.sellarel.cloud.measure.extraneal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.extraneal.bean.PdBean;
import com.sellarel.cloud.measure.extraneal.cache.PdDataLoader;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;
import com.sellarel.mcloud.util.ChartUtils.Period;

import java.util.List;

public class ExtranealTrend extends CloudChart<PdBean> {

    /**
     * Data series get one point per record that has a value for that field, with X as the measure
     * time in ms.
     */
    private Series weightSeries = new Series("weight");
    private Series upSeries = new Series("up");
    private Series ufvSeries = new Series("ufv");
    private Series totalOutSeries = new Series("totalOut");

    /**
     * After each clearMarkers and fillMarkers pass, every marker series holds at most one point,
     * taken from the selected record.
     */
    private Series weightMarkers = new Series("");
    private Series upMarkers = new Series("");
    private Series ufvMarkers = new Series("");
    private Series totalOutMarkers = new Series("");
    private Series selectedMarkers = new Series("", 1);

    private SeriesList seriesSet;

    private PdDataLoader repository;
    /**
     * Assigned only in getView, so setInterval and the tap and pan listeners need getView to have
     * run first.
     */
    private ChartView chartView;

    private String timeFormat = "HH:mm";

    private int ufvColor;
    private int upColor;
    private int weightColor;
    private int totalOutColor;
    private int accentColor;

    public ExtranealTrend(Context context) {
        super(context);
        initColors(context);
    }

    private void initColors(Context context) {
        Resources res = context.getResources();
        weightColor = res.getColor(R.color.pd_weight_chart);
        upColor = res.getColor(R.color.pd_up_chart);
        ufvColor = res.getColor(R.color.pd_ufv_chart);
        totalOutColor = res.getColor(R.color.pd_total_out_chart);
        accentColor = Color.parseColor("#fa8b28");
    }

    @Override
    protected void initController() {
        repository = new PdDataLoader();
    }

    /**
     * 清除本地数据
     */
    private void clearData() {
        // allData is cleared together with the series, so hasMarkers afterwards finds no marker X
        // in the map and refreshSelection picks a new record.
        allData.clear();

        weightMarkers.clear();
        upMarkers.clear();
        ufvMarkers.clear();
        totalOutMarkers.clear();

        weightSeries.clear();
        upSeries.clear();
        ufvSeries.clear();
        totalOutSeries.clear();
    }

    /**
     * 清除本地数据并重新加载全部本地数据
     */
    private void reload() {
        clearData();
        loadData(true);
        uploadDataIfNecessary();
    }


    /**
     * 必要时加载历史数据
     */
    @Override
    protected void uploadDataIfNecessary() {

        // The loop stops when the window's left edge lies after getMaxValue() and getMinValue()
        // lies before its right edge. While the weight series has 32 or fewer points,
        // getMaxValue() is Double.MAX_VALUE, so this test cannot pass and only an empty query ends
        // the loop.
        double displayMinVal = renderer.getXAxisMin();
        double displayMaxVal = renderer.getXAxisMax();

        while (true) {
            if (!(displayMinVal <= getMaxValue()) && !(getMinValue() >= displayMaxVal)) {
                Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
                break;
            }

            //加载历史数据（大于当前最早）
            if (!loadData(false)) {
                Log.d("matrix", "本地数据已经全部加载");
                break;
            }
        }

        super.uploadDataIfNecessary();
    }

    /**
     * 加载本地数据
     *
     * @param forced 为true时加载全部本地数据
     */
    private boolean loadData(boolean forced) {
        List<PdBean> data = null;
        if (forced) {
            data = repository.queryByTime(0,
                    Long.MAX_VALUE);
        } else {
            //加载当前选择时间前推32天的数据
            data = repository.queryByTime(getQueryStart(),
                    getSelectedTime());
        }

        // A null result counts as empty, so the loop is skipped but the selection is still
        // refreshed.
        int size = data == null ? 0 : data.size();

        for (int i = 0; i < size; i++) {

            PdBean pdInfo = data.get(i);
            // Seconds become milliseconds, and that value serves as both the allData key and the X
            // coordinate.
            double measureTime = pdInfo.getMeasureTime() * 1000L;

            // On a duplicate time, the map keeps the earlier bean. The new bean takes over the
            // earlier bean's non-zero drainage and inject and its positive drain volume, and is
            // then plotted as well.
            if (!allData.containsKey(measureTime)) {
                allData.put(measureTime, pdInfo);
            } else {
                PdBean tempInfo = allData.get(measureTime);
                if (tempInfo != null) {
                    if (tempInfo.getDrainage() != 0) {
                        pdInfo.setDrainage(tempInfo.getDrainage());
                    }
                    if (tempInfo.getInject() != 0) {
                        pdInfo.setInject(tempInfo.getInject());
                    }
                    if (tempInfo.getDrainVolume() > 0) {
                        pdInfo.setDrainVolume(tempInfo.getDrainVolume());
                    }
                }
            }

            plotBean(measureTime, pdInfo);
        }

        refreshSelection();
        // True whenever the query returned rows, even if all of them were already in allData.
        return data != null && data.size() != 0;
    }

    private void plotBean(double x, PdBean pdInfo) {
        if (pdInfo.getDrainVolume() > 0) {
            float value = pdInfo.getDrainVolume();
            float pv;
            // 将kg值换算到左轴坐标：40以下对应0~500，40以上每60对应3000
            if (value >= 40)
                pv = 1f * (value - 40) * 3000 / 60 + 500;
            else
                pv = 1f * value * 500 / 40;
            // Example: 20 kg gives 250, 40 kg gives 500 and 70 kg gives 2000; anything above 102
            // kg would pass 3600 and is capped.
            if (pv > 3600)
                pv = 3600;
            weightSeries.addPoint(x, pv);
        }
        // Zero drainage counts as absent. Other values are clamped to -2000..3600, inside the Y
        // axis range of -2100..3700.
        if (pdInfo.getDrainage() != 0) {
            int value = pdInfo.getDrainage();
            if (value > 3600)
                value = 3600;

            else if (value < -2000)
                value = -2000;
            ufvSeries.addPoint(x, value);
        }
        // Inject is only capped from above here, whereas fillMarkers also clamps it at -2000.
        if (pdInfo.getInject() != 0) {
            int value = pdInfo.getInject();
            if (value > 3600)
                value = 3600;
            upSeries.addPoint(x, value);
        }
        // Integer.MIN_VALUE marks a missing balance, so a balance of zero is still plotted.
        if (pdInfo.getBalance() != Integer.MIN_VALUE) {
            int value = pdInfo.getBalance();
            if (value >= 3600)
                value = 3600;
            else if (value < -2000)
                value = -2000;
            totalOutSeries.addPoint(x, value);
        }
    }

    /**
     * A selected time of 0 means no bean was found, so the query starts at time 0.
     */
    private long getQueryStart() {
        if (getSelectedTime() > 0)
            return getSelectedTime() - 2764800000l;// 32 * 86400L * 1000L;
        return 0;
    }

    public long getSelectedTime() {
        // Looks up the bean whose key equals getMaxValue(). When no bean has that key, as when the
        // value is Double.MAX_VALUE, it returns 0.
        BaseMeasureData data = allData.get(getMaxValue());
        if (data != null) {
            return data.getMeasureTime() * 1000L;
        }
        return 0;
    }

    private boolean hasMarkers() {
        // Markers still count as valid if the first X of the weight markers, or else of the
        // balance markers, is still a key in allData.
        if (weightMarkers.size() == 0 || allData.containsKey(weightMarkers.getX(0)) == false) {
            return totalOutMarkers.size() != 0 && allData.containsKey(totalOutMarkers.getX(0));
        }
        return true;
    }

    /**
     * Result: the weight series' earliest X if it has more than 32 points, raised to the up or ufv
     * series' earliest X when that is later and the series also has more than 32 points. Example:
     * weight 100, up 200, ufv with 10 points gives 200.
     */
    private double getMaxValue() {
        double weightS = Double.MAX_VALUE;
        double upS = Double.MAX_VALUE;
        double ufvS = Double.MAX_VALUE;
        if (weightSeries.size() > 32)
            weightS = weightSeries.getMinX();
        if (upSeries.size() > 32)
            upS = upSeries.getMinX();
        if (ufvSeries.size() > 32)
            ufvS = ufvSeries.getMinX();

        double ret = weightS;
        if (ret < upS && upS != Double.MAX_VALUE)
            ret = upS;
        if (ret < ufvS && ufvS != Double.MAX_VALUE)
            return ufvS;
        return ret;
    }

    /**
     * Returns the latest X across the weight, up and ufv series; the balance series is not
     * consulted. Double.MIN_VALUE, the smallest positive double, stands for an empty series, so
     * any real time beats it. Example: 500, 800 and empty gives 800.
     */
    private double getMinValue() {
        double weightS = Double.MIN_VALUE;
        double upS = Double.MIN_VALUE;
        double ufvS = Double.MIN_VALUE;
        if (weightSeries.size() > 0)
            weightS = weightSeries.getMaxX();
        if (upSeries.size() > 0)
            upS = upSeries.getMaxX();
        if (ufvSeries.size() > 0)
            ufvS = ufvSeries.getMaxX();

        double ret = weightS;
        if (ret < ufvS)
            ret = ufvS;
        if (ret < upS)
            return upS;
        return ret;
    }

    private void refreshSelection() {
        // The selection is only replaced when the current markers no longer match loaded data, so
        // a user's tapped selection survives loads that keep its record.
        if (!hasMarkers()) {
            clearMarkers();
            // getMinValue() is the latest plotted time, so the newest record becomes the
            // selection.
            PdBean bean = allData.get(getMinValue());
            if (bean == null) {
                if (iConvertDataListener != null) {
                    // With no record at that time, listeners receive null and the markers stay
                    // cleared.
                    iConvertDataListener.onMeasureDataChanged(null);
                }
                return;
            }
            double measureTimeMillis = bean.getMeasureTime() * 1000L;
            // 设置marker的点颜色
            setMarkerColors();
            // 依据数据填写marker
            fillMarkers(measureTimeMillis, bean);

            if (iConvertDataListener != null) {
                iConvertDataListener.onMeasureDataChanged(bean);
            }
        }

    }

    /**
     * Passes each field's colour int to setGroupIndex on its marker series.
     */
    private void setMarkerColors() {
        totalOutMarkers.setGroupIndex(totalOutColor);
        ufvMarkers.setGroupIndex(ufvColor);
        upMarkers.setGroupIndex(upColor);
        weightMarkers.setGroupIndex(weightColor);
    }

    /**
     * Applies the same kg mapping and clamps as plotBean, but at the one selected time. A null
     * bean leaves the markers empty.
     */
    private void fillMarkers(double measureTimeMillis, PdBean bean) {
        if (bean == null)
            return;
        if (bean.getDrainVolume() > 0) {
            float value = bean.getDrainVolume();
            float pv;
            if (value >= 40)
                pv = 1f * (value - 40) * 3000 / 60 + 500;
            else
                pv = 1f * value * 500 / 40;
            if (pv > 3600)
                pv = 3600;
            weightMarkers.addPoint(measureTimeMillis, pv);
        }
        if (bean.getDrainage() != 0) {
            int value = bean.getDrainage();
            if (value > 3600)
                value = 3600;
            else if (value < -2000)
                value = -2000;
            ufvMarkers.addPoint(measureTimeMillis, value);
        }
        if (bean.getInject() != 0) {
            int value = bean.getInject();
            if (value > 3600)
                value = 3600;
            else if (value < -2000)
                value = -2000;
            upMarkers.addPoint(measureTimeMillis, value);
        }
        if (bean.getBalance() != Integer.MIN_VALUE) {
            int value = bean.getBalance();
            if (value >= 3600)
                value = 3600;
            else if (value < -2000)
                value = -2000;
            totalOutMarkers.addPoint(measureTimeMillis, value);
        }
    }

    private void clearMarkers() {
        totalOutMarkers.clear();
        ufvMarkers.clear();
        upMarkers.clear();
        weightMarkers.clear();
    }

    @Override
    public void removePoint(double xValue) {
    }

    @Override
    public void setInterval(Period period) {
        super.setInterval(period);

        // Loads data for the new interval before reselecting, then invalidates chartView, which
        // requires getView to have been called.
        uploadDataIfNecessary();
        refreshSelection();
        chartView.invalidate();
    }

    private void configureRenderer(Context context, ChartRenderer renderer, int[] colors, PointShape[] styles) {
        renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
        renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
        renderer.setLabelsColor(accentColor);
        // The margins array holds the top, left, 0 and right values in that order.
        int[] margins = new int[4];
        margins[0] = (int) getDimension(R.dimen.pd_chart_top_marge);
        margins[1] = (int) getDimension(R.dimen.pd_chart_left_marge);
        margins[2] = 0;
        margins[3] = (int) getDimension(R.dimen.pd_chart_right_marge);
        renderer.setMargins(margins);
        renderer.setPointSize(getDimension(R.dimen.trend_point_size));
        for (int i = 0; i < colors.length; i++) {
            SeriesRenderer seriesRenderer = new SeriesRenderer();
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setLineVisible(true);
            // When styles is non-null it needs at least colors.length entries.
            if (styles != null) {
                seriesRenderer.setPointStyle(styles[i]);
            }
            seriesRenderer.setLineWidth(getDimension(R.dimen.pd_trend_line_width));
            renderer.addSeriesRenderer(seriesRenderer);
        }
    }

    @Override
    public ChartView getView(int dayValue, long endTime) {
        // The nine colours line up position by position with the nine series added to seriesSet
        // further down: four data series, four marker series, then selectedMarkers in the accent
        // colour.
        int[] colors = new int[]{weightColor, upColor, ufvColor, totalOutColor,
                weightColor, upColor, ufvColor, totalOutColor, accentColor};
        PointShape[] styles = new PointShape[]{PointShape.POINT,
                PointShape.POINT, PointShape.POINT, PointShape.POINT, PointShape.POINT,
                PointShape.POINT, PointShape.POINT, PointShape.POINT, PointShape.POINT};
        // Two Y scales are used. Per the label alignments and buildAxisLabels, scale 0 carries the
        // left ml labels and scale 1 the right kg labels.
        renderer = new ChartRenderer(2);
        configureRenderer(mContext, renderer, colors, styles);
        // 不画线
        for (int i = 0, r = renderer.getSeriesRendererCount(); i < r; i++) {
            ((SeriesRenderer) renderer.getSeriesRendererAt(i)).setLineVisible(false);
        }
        // 绘画区域背景色
        renderer.setBackgroundColor(Color.WHITE);
        // 轴颜色
        renderer.setAxesColor(Color.WHITE);
        renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
        renderer.setPanEnabled(true);
        renderer.setShowLegend(true);
        // zoomable
        renderer.setZoomEnabled(true);
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomButtonsVisible(false);
        renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
        // Labels span -2000..3500 while both scales run -2100..3700, so the clamped extremes of
        // -2000 and 3600 stay inside the plot and the two label sets share grid positions.
        renderer.setLabelsMinY(-2000);
        renderer.setLabelsMaxY(3500);
        renderer.setYAxisMax(3700);
        renderer.setYAxisMin(-2100);
        renderer.setScaleYAxisMax(3700, 1);
        renderer.setScaleYAxisMin(-2100, 1);
        // 设置刻度标签
        buildAxisLabels();
        renderer.setReferenceRange(100, 0);
        // 显示刻度的text离轴线的距离
        renderer.setLabelsPadding(getDimension(R.dimen.trend_label_padding));
        // 设置轴label的text对齐方式
        renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
        renderer.setYLabelsAlign(Paint.Align.RIGHT, 1);
        // X轴显示范围
        renderer.setXAxisMax(endTime + getPaddingTime(Period.fromDays(dayValue)));
        renderer.setXAxisMin(endTime - dayValue * 86400000L - getPaddingTime(Period.fromDays(dayValue)));
        // 设置刻度标签text大小
        renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize_up));
        // Panning is unbounded to the left, and to the right it stops at the next day boundary
        // plus the same padding.
        renderer.setPanLimits(
                new double[]{Long.MIN_VALUE,
                        ChartUtils.getNextDayBoundary()+ getPaddingTime(Period.fromDays(dayValue)), 0, 0});
        renderer.setShowGrid(true);
        renderer.setYLabels(12);
        // x轴刻度
        renderer.setXLabels(7);
        renderer.setShowLegend(false);
        renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(Period.fromDays(dayValue))));
        seriesSet = new SeriesList();
        seriesSet.add(weightSeries);
        seriesSet.add(upSeries);
        seriesSet.add(ufvSeries);
        seriesSet.add(totalOutSeries);
        weightMarkers.setLayer(2);
        weightMarkers.setScale(getDimension(R.dimen.trend_selected_point_size));
        seriesSet.add(weightMarkers);

        upMarkers.setLayer(2);
        upMarkers.setScale(getDimension(R.dimen.trend_selected_point_size));
        seriesSet.add(upMarkers);

        ufvMarkers.setLayer(2);
        ufvMarkers.setScale(getDimension(R.dimen.trend_selected_point_size));
        seriesSet.add(ufvMarkers);

        totalOutMarkers.setLayer(2);
        totalOutMarkers.setScale(getDimension(R.dimen.trend_selected_point_size));
        seriesSet.add(totalOutMarkers);
        selectedMarkers.setLayer(2);
        selectedMarkers.setScale(getDimension(R.dimen.trend_selected_point_size));
        seriesSet.add(selectedMarkers);
        // This must follow the X axis setup because uploadDataIfNecessary reads
        // renderer.getXAxisMin and getXAxisMax. It runs before chartView exists, so only the
        // series and the listener are touched here.
        reload();
        uploadDataIfNecessary();
        convertChoosedEvent();
        chartView = ChartFactory.getTimeChartView(mContext, seriesSet, renderer, timeFormat);
        chartView.addTapListener(new TapListener() {

            @Override
            public void onSingleTap(MotionEvent e) {
                // The minimum of the selected range is used as an allData key. If no record is
                // there, the markers stay cleared and listeners receive null.
                ValueRange newRange = chartView.getSelectedRange();
                if (newRange != null) {
                    clearMarkers();

                    PdBean newPd = allData.get(newRange.getMinValue());
                    fillMarkers(newRange.getMinValue(), newPd);

                    if (iConvertDataListener != null) {
                        iConvertDataListener.onMeasureDataChanged(newPd);
                    }
                }
                // 重新绘制图表，以应用注解
                chartView.repaint();

            }
        });
        chartView.addPanListener(new OnPanListener() {

            @Override
            public void panApplied() {
                // After a pan, history for the new window is loaded first, so refreshSelection can
                // test the markers against the enlarged allData.
                uploadDataIfNecessary();
                refreshSelection();
                convertChoosedEvent();
                chartView.repaint();

            }
        });
        return chartView;
    }

    private void buildAxisLabels() {
        // The loop steps by 250 from -2000 to 3250. Multiples of 500 get ml labels, and positive
        // ones also get kg labels from 40 up in steps of 10 (500 shows 40, 3000 shows 90). Points
        // between get blank labels on both scales.
        int baseLabel = 30;
        for (int i = -2000; i < 3500; i += 250) {
            if(i % 500 == 0) {
                renderer.addYTextLabel(i, i + "");
                if(i > 0) {
                    baseLabel += 10;
                    renderer.addScaleYTextLabel(i, baseLabel + "", 1);
                }
            }else {
                renderer.addYTextLabel(i, "");
                renderer.addScaleYTextLabel(i,"", 1);
            }
        }

        renderer.addYTextLabel(3500, "");
        // The 3500 ml and 100 kg labels are drawn at 3350, while the 3500 tick itself stays blank.
        renderer.addYTextLabel(3350, 3500 + "");
        renderer.addScaleYTextLabel(3350, 100+"", 1);

        // The unit names sit at the axis top, 3700, one per scale.
        renderer.addYTextLabel(3700, "ml");
        renderer.addScaleYTextLabel(3700, "kg", 1);
    }
}
