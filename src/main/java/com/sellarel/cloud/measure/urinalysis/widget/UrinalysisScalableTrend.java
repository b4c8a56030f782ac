/*
 * Draws a time-based trend chart of one urinalysis factor at a time that pans horizontally, using
 * records fetched through a data controller for the current account. getView builds the renderer
 * and puts the two series in the dataset. It then clears the caches, loads a first batch, creates
 * the chart view and attaches a pan listener. Each loaded record is stored in loadedData and in
 * allData under its measure time scaled by 1000. It is plotted on valueSeries, and also on
 * secondarySeries when its factor item is not in state 1. Panning or changing the interval loads
 * further batches until the cached points reach past the left edge of the X range. setFactorIndex
 * swaps the Y axis labels and replots every cached record for the chosen factor.
 */
package com.sellarel.cloud.measure.urinalysis.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisDataController;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.util.ChartUtils;
import com.sellarel.mcloud.util.ChartUtils.Period;

import java.util.ArrayList;
import java.util.List;

/**
 * 尿常规可放大缩小的曲线图
 */
public class UrinalysisScalableTrend extends CloudChart<com.sellarel.mcloud.data.bean.dbtable.Urinalysis> {
    /**
     * Holds one point per loaded record for the selected factor; it is series 0 and is drawn in
     * primaryColor.
     */
    private Series valueSeries = new Series("");
    /**
     * Holds only the points whose factor item is not confirmed; it is series 1 and is drawn in
     * secondaryColor.
     */
    private Series secondarySeries = new Series("");
    private int primaryColor = Color.parseColor("");
    /**
     * Also used as the axis label color in configureRenderer.
     */
    private int secondaryColor = Color.parseColor("");
    private String chartTitle = "";
    /**
     * Rebuilt on each getView call with valueSeries first and secondarySeries second, matching the
     * order in which configureRenderer adds series renderers.
     */
    protected SeriesList dataset;
    /**
     * Null until getView runs; refreshView checks for that, while removePoint repaints it
     * directly, so removePoint must only be called after getView.
     */
    ChartView chartView;

    public UrinalysisScalableTrend(Context context) {
        super(context);
    }

    @Override
    protected void initController() {
        controller = new UrinalysisDataController();
        // The controller set here is the source of every batch returned by loadRecords in
        // loadData.
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    public void setInterval(Period interval) {
        super.setInterval(interval);
        // A new interval can widen the visible range past the cached points, so more batches are
        // pulled before the repaint.
        uploadDataIfNecessary();
        refreshView();
    }

    @Override
    public void removePoint(double x) {
        valueSeries.removeAt(valueSeries.indexOf(x));
        // A confirmed record never gets a point in secondarySeries, so its index is checked before
        // removing.
        if (secondarySeries.indexOf(x) >= 0) {
            secondarySeries.removeAt(secondarySeries.indexOf(x));
        }
        // allData.remove returns the record stored under x, and that record is then dropped from
        // loadedData, so setFactorIndex will not replot it later.
        loadedData.remove(allData.remove(x));
        // 刷新图表
        chartView.repaint();
    }

    /**
     * Adds one SeriesRenderer per color, in color order, so entry i styles series i of the
     * dataset; when styles is non-null it must be at least as long as colors.
     */
    private void configureRenderer(Context context, ChartRenderer renderer, int[] colors,
                                   PointShape[] styles) {

        renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
        renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
        renderer.setLabelsColor(secondaryColor);// 设置坐标轴刻度颜色
        // Only the second entry, the left margin taken from resources, is nonzero.
        renderer.setMargins(new int[]{
                0,
                (int) getDimension(R.dimen.trend_left_margin), 0, 0});
        renderer.setPointSize(getDimension(R.dimen.trend_point_size));// 设置数据点大小
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SeriesRenderer r = new SeriesRenderer();
            r.setColor(colors[i]);
            r.setFillPoints(true);
            if (styles != null) {
                r.setPointStyle(styles[i]);
            }

            r.setLineWidth(getDimension(R.dimen.trend_line_width));

            renderer.addSeriesRenderer(r);
        }
    }

    /**
     * period is a count of days and todayZeroTime is in milliseconds, the same scale used for
     * point X values.
     */
    private void initRenderer(int period, long todayZeroTime) {// 曲线初始化
        int[] colors = new int[]{primaryColor, secondaryColor};
        PointShape[] styles = new PointShape[]{
                PointShape.POINT,
                PointShape.POINT};
        renderer = new ChartRenderer();
        configureRenderer(mContext, renderer, colors, styles);
        int length = renderer.getSeriesRendererCount();
        // Overrides the filled points set by configureRenderer, so the points are drawn hollow.
        for (int i = 0; i < length; i++) {
            ((SeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
        }

        renderer.setBackgroundColor(Color.WHITE);
        renderer.setAxesColor(Color.WHITE);// 坐标轴色
        renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
        renderer.setApplyBackgroundColor(true);
        renderer.setShowGrid(true);
        renderer.setShowGrid(true);
        // Only horizontal panning is allowed and zoom is off, so other dates are reached only by
        // panning, and each pan runs onPanApplied.
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomButtonsVisible(false);

        renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
        renderer.setZoomLimits(100.0, 0.0);
        renderer.setLabelsPadding(getDimension(R.dimen.trend_label_padding_uls));
        renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
        renderer.setXAxisMax(todayZeroTime + getPaddingTime(Period.fromDays(period)));//设置延伸的时间
        // The range covers period days ending at todayZeroTime, padded on both sides; for period
        // 30 the span is 30*86,400,000 = 2,592,000,000 ms, beyond int range, which is why 24L
        // forces long arithmetic.
        renderer.setXAxisMin(todayZeroTime - period * 24L * 60 * 60 * 1000 - getPaddingTime(Period.fromDays(period)));//设置延伸的时间
        Log.d("seriesRange", ">>>getView min:" + DateUtils.format((long) renderer.getXAxisMin()) + ",max:" + DateUtils.format((long) renderer.getXAxisMax()));
        renderer.setLabelsTextSize(getDimension(R.dimen.trend_lable_text_size));
        // The first bound lets panning go back without practical limit, and the second stops it at
        // the next day boundary plus the same padding used for the X max.
        renderer.setPanLimits(new double[]{-9.223372036854776E18, ChartUtils.getNextDayBoundary() + getPaddingTime(Period.fromDays(period)), 0.0, 0.0});

        renderer.setShowLabels(true);

        // Sets the scheme for factorIndex 0 up front, because setFactorIndex returns early for an
        // unchanged index and would never apply it.
        setupSemiQuantAxis6Alt();

        renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(Period.fromDays(period))));
    }

    private void buildSeries() {
        dataset = new SeriesList();
        dataset.add(valueSeries);

        secondarySeries.setLayer(1);
        dataset.add(secondarySeries);
    }

    @Override
    public ChartView getView(int period, long todayZeroTime) {
        initRenderer(period, todayZeroTime);
        // The series are placed in the dataset before resetData clears and refills them, so the
        // view created next sees the first loaded batch.
        buildSeries();
        resetData();
        chartView = ChartFactory
                .getTimeChartView(mContext, dataset, renderer, chartTitle);
        // Without this listener, panning would never trigger further loading.
        bindPanListener(chartView);//给图表在添加滑动监听器

        return chartView;
    }

    /**
     * The flag true is passed to loadRecords only here; the batches that follow are requested with
     * false from uploadDataIfNecessary.
     */
    private void resetData() {
        loadedData.clear();
        allData.clear();
        valueSeries.clear();
        secondarySeries.clear();
        loadData(true);
    }

    private void bindPanListener(final ChartView view) {
        view.addPanListener(new OnPanListener() {

            @Override
            public void panApplied() {
                onPanApplied();
            }
        });
    }

    private void onPanApplied() {
        // Panning moves the visible window, so missing data is loaded before convertChoosedEvent
        // runs.
        uploadDataIfNecessary();
        convertChoosedEvent();
    }

    public void refreshView() {
        if (chartView != null) {
            chartView.repaint();
        }
    }

    /**
     * Returns true only for a non-empty batch; a null result is treated as empty and adds nothing.
     */
    private boolean loadData(boolean flag) {
        List<Urinalysis> datas = controller.loadRecords(flag);

        int loadNum = 0;
        if (datas != null) {
            loadNum = datas.size();
        }

        for (int i = 0; i < loadNum; i++) {
            final Urinalysis data = datas.get(i);
            // Scaling by 1000 puts measure times on the millisecond scale of todayZeroTime and the
            // day arithmetic in initRenderer.
            final double timeStamp = data.getMeasureTime() * 1000L;
            loadedData.add(data);
            // A later record with the same time replaces the earlier one in allData, while
            // loadedData keeps both.
            allData.put(timeStamp, data);
            addPoint(timeStamp, data);
        }
        return !(datas == null || datas.size() == 0);
    }

    private void addPoint(double time, Urinalysis urinalysis) {
        // factorIndex must be a valid index into the record's show item list.
        Urinalysis.FactorItem item = urinalysis.getShowItemList().get(factorIndex);

        //semi quant
        int value = item.value;
        // For items that pass this name test, positive values move up one grade, so 2 is plotted
        // at 3; zero and negative values are unchanged.
        if ("".equals(item.name) && value > 0) {
            value += 1;
        }

        valueSeries.addPoint(time, value);
        // Unconfirmed items are drawn twice, once on each series.
        if (!isConfirmed(item)) {
            secondarySeries.addPoint(time, value);
        }
    }

    @Override
    protected void uploadDataIfNecessary() {
        // The range is read once, and the loop below never changes it.
        final double rangeX_Min = renderer.getXAxisMin();
        final double rangeX_Max = renderer.getXAxisMax();
        while (true) {// 读完再说

            Log.d("seriesRange", "min:" + DateUtils.format((long) rangeX_Min) + ",max:" + DateUtils.format((long) rangeX_Max)
                    + "," + DateUtils.format((long) valueSeries.getMinX()) + "," + DateUtils.format((long) valueSeries.getMaxX()));
            // The loop stops once the earliest cached point lies left of the axis minimum; with
            // the minimum at 100 and the series minimum at 90 it breaks, while a series minimum of
            // 120 loads another batch.
            boolean shouldbreak = !(rangeX_Min <= valueSeries.getMinX());
            if (shouldbreak) {
                Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
                break;
            }

            // An empty batch ends the loop, so it finishes even when stored data never reaches the
            // left edge.
            boolean canPhrase = loadData(false);

            if (!canPhrase) {
                Log.d("matrix", "本地数据已经全部加载");
                break;// 表示没有找到数据
            }
        }
        super.uploadDataIfNecessary();
    }

    private boolean isConfirmed(Urinalysis.FactorItem item) {
        // Only state 1 counts as confirmed.
        return item.state == 1;
    }

    /**
     * The Y axis runs from -1 to 6 with blank labels at both ends as margins and grades at
     * integers 0 to 5; the 8 positions from -1 to 6 match setYLabels(8).
     */
    private void setupSemiQuantAxis6() {
        renderer.clearYTextLabels();

        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(6.0);

        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(6.0);

        renderer.setYLabels(8);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "-");
        renderer.addYTextLabel(1.0, "+-");
        renderer.addYTextLabel(2.0, "+");
        renderer.addYTextLabel(3.0, "++");
        renderer.addYTextLabel(4.0, "+++");
        renderer.addYTextLabel(5.0, "++++");
        renderer.addYTextLabel(6.0, "");

    }

    /**
     * Integer y value k stands for specific gravity 1.000 + 0.005k, from 0 to 6, with blank
     * margins at -1 and 7.
     */
    private void setupSpecificGravityAxis() {
        renderer.clearYTextLabels();

        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(7.0);

        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(7.0);

        renderer.setYLabels(9);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "1.000");
        renderer.addYTextLabel(1.0, "1.005");
        renderer.addYTextLabel(2.0, "1.010");
        renderer.addYTextLabel(3.0, "1.015");
        renderer.addYTextLabel(4.0, "1.020");
        renderer.addYTextLabel(5.0, "1.025");
        renderer.addYTextLabel(6.0, "1.030");
        renderer.addYTextLabel(7.0, "");
    }

    /**
     * Five grades from "-" to "+++" at 0 to 4, with blank margins at -1 and 5.
     */
    private void setupSemiQuantAxis5() {
        renderer.clearYTextLabels();
        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(5.0);

        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(5.0);

        renderer.setYLabels(7);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "-");
        renderer.addYTextLabel(1.0, "+-");
        renderer.addYTextLabel(2.0, "+");
        renderer.addYTextLabel(3.0, "++");
        renderer.addYTextLabel(4.0, "+++");
        renderer.addYTextLabel(5.0, "");
    }

    private void setupSemiQuantAxis5Alt() {
        renderer.clearYTextLabels();
        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(5.0);
        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(5.0);
        renderer.setYLabels(7);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "-");
        renderer.addYTextLabel(1.0, "+-");
        renderer.addYTextLabel(2.0, "+");
        renderer.addYTextLabel(3.0, "++");
        renderer.addYTextLabel(4.0, "+++");
        renderer.addYTextLabel(5.0, "");
    }

    /**
     * Four grades at 0 to 3 with no "+-" step, with blank margins at -1 and 4.
     */
    private void setupSemiQuantAxis4() {
        renderer.clearYTextLabels();

        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(4.0);

        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(4.0);

        renderer.setYLabels(6);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "-");
        renderer.addYTextLabel(1.0, "+");
        renderer.addYTextLabel(2.0, "++");
        renderer.addYTextLabel(3.0, "+++");
        renderer.addYTextLabel(4.0, "");
    }

    private void setupSemiQuantAxis4Alt() {
        renderer.clearYTextLabels();
        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(4.0);
        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(4.0);
        renderer.setYLabels(6);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "-");
        renderer.addYTextLabel(1.0, "+");
        renderer.addYTextLabel(2.0, "++");
        renderer.addYTextLabel(3.0, "+++");
        renderer.addYTextLabel(4.0, "");
    }

    /**
     * Y value i stands for pH 5.0 + 0.5i, so 8 maps to 9.0 and -1 is a blank margin.
     */
    private void setupPhAxis() {
        renderer.clearYTextLabels();

        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(8.0);

        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(8.0);

        renderer.setYLabels(10);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "5.0");
        renderer.addYTextLabel(2.0, "6.0");
        renderer.addYTextLabel(4.0, "7.0");
        renderer.addYTextLabel(6.0, "8.0");
        renderer.addYTextLabel(8.0, "");

        float value = 5f;
        for (int i = -1; i < 9; i++) {
            if (i == -1 || i == 9) {
                renderer.addYTextLabel(i, "");
                continue;
            }
            // For i = 3, float concatenation gives the label "6.5".
            renderer.addYTextLabel(i, value + 0.5f * i + "");
        }
    }

    private void setupSemiQuantAxis6Alt() {
        renderer.clearYTextLabels();
        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(6.0);
        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(6.0);
        renderer.setYLabels(8);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "-");
        renderer.addYTextLabel(1.0, "+-");
        renderer.addYTextLabel(2.0, "+");
        renderer.addYTextLabel(3.0, "++");
        renderer.addYTextLabel(4.0, "+++");
        renderer.addYTextLabel(5.0, "++++");
        renderer.addYTextLabel(6.0, "");
    }

    private void setupSemiQuantAxis6Second() {
        renderer.clearYTextLabels();
        renderer.setYAxisMin(-1.0);
        renderer.setYAxisMax(6.0);
        renderer.setYLimitMin(-1.0);
        renderer.setYLimitMax(6.0);
        renderer.setYLabels(8);
        renderer.addYTextLabel(-1.0, "");
        renderer.addYTextLabel(0.0, "-");
        renderer.addYTextLabel(1.0, "+-");
        renderer.addYTextLabel(2.0, "+");
        renderer.addYTextLabel(3.0, "++");
        renderer.addYTextLabel(4.0, "+++");
        renderer.addYTextLabel(5.0, "++++");
        renderer.addYTextLabel(6.0, "");
    }

    /**
     * Every record loaded since the last reset, in load order; setFactorIndex replots from it
     * without querying the controller.
     */
    private List<Urinalysis> loadedData = new ArrayList<Urinalysis>();
    /**
     * Index into each record's show item list; the switch in setFactorIndex maps 0 to 8 to axis
     * schemes.
     */
    private int factorIndex = 0;

    public void setFactorIndex(int index) {
        // 同一指标时保留已有的点
        if (factorIndex == index) {
            return;
        }
        // Only the series are cleared; loadedData and allData stay, and the points are rebuilt
        // from loadedData for the new factor.
        valueSeries.clear();
        secondarySeries.clear();
        factorIndex = index;
        switch (factorIndex) {
            case 0:
                setupSemiQuantAxis6Alt();
                break;
            case 1:
                setupSemiQuantAxis6Second();
                break;
            case 2:
                setupSemiQuantAxis6();
                break;
            case 3:
                setupSpecificGravityAxis();
                break;
            case 4:
                setupSemiQuantAxis5();
                break;
            case 5:
                setupSemiQuantAxis5Alt();
                break;
            case 6:
                setupSemiQuantAxis4();
                break;
            case 7:
                setupSemiQuantAxis4Alt();
                break;
            case 8:
                setupPhAxis();
                break;
            // An index outside 0 to 8 keeps the current Y labels but still replots with the new
            // item.
            default:
                break;
        }
        for (Urinalysis data : loadedData) {
            double timeStamp = data.getMeasureTime() * 1000L;
            addPoint(timeStamp, data);
        }
        // refreshView does nothing until getView has created the chart view.
        refreshView();
    }
}
