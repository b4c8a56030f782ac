/*
 * Builds a blood-sugar trend chart as a ChartView. The constructor fixes the time range and the x
 * extent. createChart then asks the model for readings one period at a time, turns each period
 * into one series of clamped values, and sets up a white, grid-lined chart with no zoom, a 0 to 35
 * y range and numbered odd x labels. createChart is the only public builder, and it replaces
 * dataSet and chartView each time it runs.
 */
package com.sellarel.cloud.measure.bloodsugar.widget;

import android.content.Context;
import android.graphics.Color;

import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarModel;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartConfigurator;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖趋势图表。
 *
 */
public class BloodSugarChart extends ChartConfigurator
{

    private BloodSugarModel dataSource;
    private SeriesList dataSet;
    private ChartRenderer chartView;
    private Context context;
    private int abnormalColor;
    private int normalColor;
    private Integer startTime;
    private Integer endTime;
    /**
     * 标记最后一个点的坐标
     */
    private int lastIndex;
    private List<Integer> periods;
    private List<Integer> range = new ArrayList<Integer>();

    public BloodSugarChart(Context context, BloodSugarModel dataSource, Integer startTime, Integer endTime, List<Integer> periods)
    {
        this.context = context;
        this.dataSource = dataSource;

        normalColor = context.getResources().getColor(R.color.chart_ox_trend_nomal);
        abnormalColor = context.getResources().getColor(R.color.point_bp_history_abnormal);
        // 添加起始时间和结束时间
        this.endTime = endTime;
        this.startTime = startTime;
        this.periods = periods;
        // lastIndex is the x extent of the chart, read from a range string made of start, a hyphen
        // and end; the x axis and the x labels both run from 0 to this value.
        lastIndex = DateUtils.parseRangeLength(startTime + "-" + endTime);
        // range holds exactly the two endpoints, start first.
        range.clear();
        range.add(startTime);
        range.add(endTime);
    }

    /**
     * 血糖数据限定范围
     */
    public double clampSugar(Float value)
    {
        // Keeps readings between 0 and 35, the same bounds as the y axis: null becomes 0, 40.2
        // becomes 35.0, -1.5 becomes 0.0, and 6.8 passes through unchanged.
        if (value == null)
        {
            return 0;
        }
        if (value > 35.0)
        {
            return 35.0;
        }
        else if (value < 0.0)
        {
            return 0.0f;
        }
        return value;
    }

    /**
     * Returns one series for each entry in periods, in the same order, so createChart can size its
     * color and shape arrays from the result; a null or empty periods list gives an empty list.
     */
    private List<Series> buildSeriesList()
    {
        List<Series> list = new ArrayList<>();
        if (periods != null && periods.size() > 0)
        {
            for (Integer period : periods)
            {
                List<BloodSugar> data = dataSource.queryByPeriod(startTime, endTime, period);
                // A period with no readings still gets a series, holding one point at (100, 100),
                // above the 35 y maximum, so the series count keeps matching the period count.
                if (data == null || data.size() <= 0 || periods == null || periods.size() == 0)
                {
                    Series series = new Series("empty bloodglucose");
                    series.addPoint(100, 100);
                    list.add(series);
                }
                else
                {
                    list.add(buildSeries(data));
                }
            }
        }
        return list;
    }

    /**
     * Each record becomes a point whose x comes from its measure time through
     * DateUtils.toAxisValue and whose y is the clamped sugar value; the records stay in the order
     * the model returned them.
     */
    private Series buildSeries(List<BloodSugar> data)
    {
        Series series = new Series("");
        for (BloodSugar record : data)
        {
            double v = clampSugar(record.getSugar().floatValue());
            series.addPoint(DateUtils.toAxisValue(record.getMeasureTime()), v);
        }
        return series;
    }

    /**
     * 创建血糖趋势图。
     *
     * @return 图形视图
     */
    public ChartView createChart()
    {
        List<Series> seriesList = buildSeriesList();
        dataSet = new SeriesList();
        // The color and shape arrays must be as long as seriesList because buildChart receives one
        // color and one shape per series; every series gets a circle in normalColor.
        int[] color = new int[seriesList.size()];
        PointShape[] style = new PointShape[seriesList.size()];
        for (int i = 0; i < seriesList.size(); i++)
        {
            style[i] = PointShape.CIRCLE;
            color[i] = normalColor;
            dataSet.add(seriesList.get(i));
        }
        chartView = buildChart(context, color, style);
        chartView.setPointSize(5.0f);
        // Point filling is turned on for each renderer that buildChart produced.
        int childCount = chartView.getSeriesRendererCount();
        for (int j = 0; j < childCount; j++)
        {
            SeriesRenderer seriesRenderer = (SeriesRenderer) chartView.getSeriesRendererAt(j);
            seriesRenderer.setFillPoints(true);
        }
        applyChartData(chartView, "", "", "", 0d, Double.valueOf(lastIndex), -2d,
                Double.valueOf(37d), Color.LTGRAY, Color.LTGRAY);

        chartView.setBackgroundColor(Color.WHITE);
        chartView.setMarginsColor(Color.WHITE);
        chartView.setOrientation(ChartRenderer.Orientation.HORIZONTAL);// 横向
        chartView.setShowGrid(true);
        chartView.setPanEnabled(false);
        chartView.setZoomEnabled(false);
        chartView.setPanEnabled(false, false);
        chartView.setZoomEnabled(false, false);
        chartView.setShowLegend(false);
        chartView.setYLabels(8);
        chartView.setXLabels(0);
        // These y bounds are set after applyChartData, so the final y limits are 0 and 35,
        // matching clampSugar.
        chartView.setYAxisMax(35.0);
        chartView.setYAxisMin(0.0);
        chartView.addYTextLabel(0.0, "");
        chartView.addYTextLabel(35.0, "");

        // 配置坐标点
        for (int i = 0; i <= lastIndex; i++)
        {
            // Labels cover every integer from 0 to lastIndex inclusive: even positions get an
            // empty label and odd ones their number, so with lastIndex 6 the axis shows 1, 3 and
            // 5.
            if (i % 2 == 0)
            {
                chartView.addXTextLabel(i, "");
            }
            else
            {
                chartView.addXTextLabel(i, i + "");
            }
        }
        // The returned view wraps dataSet with the configured renderer, and the listener repaints
        // it after each pan.
        final ChartView chart = ChartFactory.createChartView(context, dataSet, chartView);
        chart.addPanListener(new OnPanListener()
        {
            @Override
            public void panApplied()
            {
                chart.repaint();
            }
        });
        return chart;
    }
}
