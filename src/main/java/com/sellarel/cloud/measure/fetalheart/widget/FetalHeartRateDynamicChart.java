/*
 * Builds a live chart on the chart library whose window slides right as readings arrive, with a
 * cursor line and marker kept at its centre. createChart must run before addValue, because
 * addValue moves the renderer's window and redraws the chart view. Each addValue shifts the window
 * by oldValue / 6 x units and plots the clamped reading at the new centre.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.util.ChartConfigurator;

/**
 * Chart that scrolls as heart rate values are added.
 */
public class FetalHeartRateDynamicChart extends ChartConfigurator {

    private ChartView chartView;
    private ChartRenderer renderer;

    private Series heartRateSeries = new Series("fetalHeart");

    // Vertical gray line indicating location of cursor
    private Series verticalSeries = new Series("verticalLineSeries");

    // Marker placed at top of vertical line
    private Series pointSeries = new Series("point");

    private SeriesList seriesCollection = new SeriesList();

    private Context context;

    public FetalHeartRateDynamicChart(Context context) {
        this.context = context;

    }

    public ChartView createChart() {

        // Main series: Fetal Heart Rate data points
        seriesCollection.add(heartRateSeries);

        // Add vertical line and heart rate point series (for scatter plot)
        verticalSeries.addPoint(0, 45);
        // The cursor starts as a near-vertical line from 45 to 210 at x 0, and the marker starts
        // at 200.
        verticalSeries.addPoint(0.0001, 210);
        seriesCollection.add(verticalSeries);

        pointSeries.addPoint(0, 200);
        seriesCollection.add(pointSeries);

        // Colours, shapes and types match the three series by order; the third is the labelled
        // Scatter marker.
        int[] colors = new int[]{Color.LTGRAY, Color.parseColor("#19B2EB"), Color.parseColor("#19B2EB")};
        PointShape[] styles = new PointShape[]{PointShape.POINT, PointShape.POINT, PointShape.CIRCLE};
        String[] type = new String[]{
                "InContinue",
                "Cubic", "Scatter"};

        renderer = buildChart(context, colors, styles);

        applyLabelStyle();

        // The first window runs from -15 to 15, so x 0 is its centre; y spans 45 to 210 around the
        // 60 to 200 reference band.
        configureRenderer(renderer, -15, 15, 45, 210);

        chartView = ChartFactory.create(context, seriesCollection, renderer, type);

        return chartView;
    }

    protected void applyLabelStyle() {
        if (renderer.getSeriesRendererCount() < 3) {
            return;
        }
        SeriesRenderer r = (SeriesRenderer) renderer.getSeriesRendererAt(2);
        r.setDisplayLabels(true);
        r.setTextSize(context.getResources().getDimension(R.dimen.chart_labels_text_size));
    }

    /**
     * Sets the ranges and configuration options for the chart.
     *
     * @param renderer
     * @param xMin
     * @param xMax
     * @param yMin
     * @param yMax
     */
    protected void configureRenderer(ChartRenderer renderer, double xMin, double xMax, double yMin, double yMax) {
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(Color.WHITE);
        renderer.setLabelsColor(Color.GRAY);
        renderer.setShowGrid(true);
        renderer.setYLabels(5);
        renderer.setPanEnabled(true, false);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setTextColor(Color.WHITE);
        renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
        renderer.setAxesVisible(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setShowLabels(false); // absolutely hid label
        renderer.setShowPoints(true);
        renderer.setTopSpace(context.getResources().getDimension(R.dimen.chart_heart_top_space));
        renderer.setXLabels(8);
        renderer.setLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowLabels(false);
        // An x label every 10 units, from 0min at 0 to 15min at 150; the label at -10 is blank.
        for (int i = -1; i < 16; i++) {
            if (i == -1)
                renderer.addXTextLabel(i * 10, "");
            else
                renderer.addXTextLabel(i * 10, i + "min ");
        }
        renderer.addYTextLabel(200.0, "");
        renderer.addYTextLabel(60.0, "");
        renderer.setPointSize(context.getResources().getDimension(R.dimen.chart_fetal_point_size));
        renderer.setReferenceRange(200.0, 60.0);
    }

    /**
     * 动态添加点
     */
    public void addValue(double y, int oldValue) {
        // Both ends move by the same amount, so the window stays 30 wide and its centre advances
        // by oldValue / 6. From -15..15 with oldValue 6, the window becomes -14..16 and the point
        // lands at 1. With oldValue 0, the new point shares x with the previous one.
        renderer.setXAxisMax(renderer.getXAxisMax() + oldValue * (1. / 6));
        renderer.setXAxisMin(renderer.getXAxisMin() + oldValue * (1. / 6));
        double currentPoint = (renderer.getXAxisMax() + renderer.getXAxisMin()) / 2;
        currentValue = (int) y;
        FrameworkLog.logVerbose(getClass().getSimpleName(), "--->addYValue:" + currentValue + ",series:" + heartRateSeries.size());
        // Update primary heart rate data set
        heartRateSeries.addPoint(currentPoint, clampHeartRate(currentValue));

        // Update cursor
        verticalSeries.clear();
        // The cursor is redrawn at the new point, and the marker shows the clamped rate, so a
        // reading of 230 sits at 200.
        verticalSeries.addPoint(currentPoint, 45);
        verticalSeries.addPoint(currentPoint + 0.0001, 210);

        pointSeries.clear();
        pointSeries.addPoint(currentPoint, clampHeartRate(currentValue));

        // postInvalidate lets addValue be called from a thread other than the UI thread.
        chartView.postInvalidate();
    }

    private int currentValue;

    private static final double MIN_RATE = 60.0;
    private static final double MAX_RATE = 200.0;

    /**
     * Clamps to 60..200 and drops any fraction.
     */
    private int clampHeartRate(double y) {
        if (y > MAX_RATE) {
            return (int) MAX_RATE;
        } else if (y < MIN_RATE) {
            return (int) MIN_RATE;
        }
        return (int) y;
    }

}
