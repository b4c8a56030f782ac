/*
 * Builds a stacked bar chart of how one long-term blood-oxygen record's readings split across five
 * saturation ranges. The constructor prepares a manager bound to the current account. buildChart
 * first calls loadChartData, which looks the record up by measure uid and turns each range rate
 * into one point. It then styles the shared renderer and passes series and renderer to
 * ChartFactory. Series order, x positions 1 to 5, x labels and the five colors all line up by
 * index.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.chart;

import android.content.Context;
import android.graphics.Color;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongManager;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.BarChart;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartConfigurator;

public class BloodOxygenLongChart extends ChartConfigurator {

    private SeriesList chartData;
    private Context context;
    private ChartRenderer renderer;
    private BloodOxygenLongManager controller;

    private String measureUid;

    /**
     * Only stores the uid; no query runs until loadChartData.
     */
    public BloodOxygenLongChart(Context context, String measureUid) {
        this.context = context;
        controller = new BloodOxygenLongManager();
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
        renderer = new ChartRenderer();
        this.measureUid = measureUid;
    }

    /**
     * Replaces chartData on every call. Each of the five series gets a single point at its own x,
     * from 1 to 5, holding the range rate times 100 as a percentage: a rate of 0.25 plots as 25.
     * Because each x holds only one point, no bars are stacked on each other.
     */
    public void loadChartData() {
        int index = 0;
        chartData = new SeriesList();
        Series series = new Series("under80");
        Series series1 = new Series("between80_84");
        Series series2 = new Series("between85_89");
        Series series3 = new Series("between90_94");
        Series series4 = new Series("between95_99");
        // When no record matches, every range is plotted as 0, so the chart still shows five
        // positions with their labels.
        BloodOxygenLong l = controller.queryByMeasureUid(measureUid);
        if (l != null) {
            // The bounds passed are 0–80, 80–85, 85–90, 90–95 and 95–100, which the x labels in
            // buildChart show as <80, 80-84, 85-89, 90-94 and 95-99.
            series.addPoint(index + 1, l.getScopeRate(0, 80, null) * 100);
            series1.addPoint(index + 2, l.getScopeRate(80, 85, null) * 100);
            series2.addPoint(index + 3, l.getScopeRate(85, 90, null) * 100);
            series3.addPoint(index + 4, l.getScopeRate(90, 95, null) * 100);
            series4.addPoint(index + 5, l.getScopeRate(95, 100, null) * 100);
        } else {
            series.addPoint(index + 1, 0);
            series1.addPoint(index + 2, 0);
            series2.addPoint(index + 3, 0);
            series3.addPoint(index + 4, 0);
            series4.addPoint(index + 5, 0);
        }

        chartData.add(series);
        chartData.add(series1);
        chartData.add(series2);
        chartData.add(series3);
        chartData.add(series4);
    }

    /**
     * Sets layout defaults on the given renderer and returns it. Zoom is on for x only, panning is
     * off in both directions, and the legend is hidden because the x labels name each bar.
     */
    private ChartRenderer applyRendererStyle(ChartRenderer render) {
        render.setApplyBackgroundColor(true);
        render.setBackgroundColor(0);
        render.setMarginsColor(Color.WHITE);
        render.setOrientation(ChartRenderer.Orientation.HORIZONTAL);

        render.setShowGrid(true);
        render.setShowAxes(true);
        render.setShowLegend(false);

        render.setZoomEnabled(true, false);

        render.setPanLimits(new double[]{0, 0, 0, 0});

        render.setPanEnabled(false, false);
        render.setZoomButtonsVisible(false);

        render.setMargins(new int[]{10, 50, 10, 10});
        return render;
    }

    public ChartView buildChart() {
        loadChartData();
        // Colors pair with the series by position, so the first and last ranges each get their own
        // color and the middle three share one.
        final int[] colors = new int[]{Color.parseColor("#F97956"), Color.parseColor("#769AE3"), Color.parseColor("#769AE3"),
                Color.parseColor("#769AE3"), Color.parseColor("#79C8FF")};
        applyRendererStyle(renderer);
        for (int color : colors) {
            SeriesRenderer simpleSeriesRenderer = new SeriesRenderer();
            simpleSeriesRenderer.setColor(color);
            renderer.addSeriesRenderer(simpleSeriesRenderer);
        }

        renderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.histogram_axis_size));
        renderer.setBarWidth(context.getResources().getDimension(R.dimen.histogram_width));

        renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.histogram_axis_size));
        renderer.setLegendTextSize(context.getResources().getDimension(R.dimen.histogram_label_text_size));

        renderer.setAxesColor(Color.parseColor("#7E848E"));

        // The grid stays enabled, but its color is set to transparent below, so no grid lines
        // show.
        renderer.setShowGrid(true);

        renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);

        // 背景格
        renderer.setGridColor(Color.TRANSPARENT);
        // Only the array length is used, which gives five y labels. The text comes from
        // addYTextLabel at 0, 25, 50, 75 and 100, and only 50% and 100% are non-empty.
        String[] horizontalAxisLabel = {"", "", "50%", "", "100%"};
        renderer.setYLabels(horizontalAxisLabel.length);
        renderer.addYTextLabel(0, "");
        renderer.addYTextLabel(25, "");
        renderer.addYTextLabel(50, "50%");
        renderer.addYTextLabel(75, "");
        renderer.addYTextLabel(100, "100%");
        renderer.addXTextLabel(1, "<80");
        renderer.addXTextLabel(2, "80-84");
        renderer.addXTextLabel(3, "85-89");
        renderer.addXTextLabel(4, "90-94");
        renderer.addXTextLabel(5, "95-99");
        // Placed at 5.5, half a step past the last bar, so the unit sign sits at the end of the
        // axis.
        renderer.addXTextLabel(5.5, "%");
        renderer.setYAxisMax(100.0);

        renderer.setBarSpacing(0.0);

        // The 0.5 and 5.5 bounds sit half a step outside bar positions 1 and 5, and 105 leaves
        // room above the y maximum of 100.
        applyChartData(renderer, "", "", "",
                0.5, 5.5, 0.0, 105.0, Color.LTGRAY, Color.LTGRAY);
        return ChartFactory.getBarChartView(context, chartData,
                renderer, BarChart.ChartType.STACKED);
    }

}
