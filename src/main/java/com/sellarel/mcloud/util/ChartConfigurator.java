/*
 * Sets up chart renderers for subclasses. buildChart creates an antialiased ChartRenderer and
 * hands it to configureChart, which sets text sizes, margins and point size and adds one series
 * renderer per colour. applyChartData later fills in titles, axis bounds and colours on a
 * renderer. Sizes come from the context's dimension resources, so configuration needs a live
 * Context.
 */
package com.sellarel.mcloud.util;

import android.content.Context;
import android.graphics.Paint;

import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.widget.chart.R;

/**
 * 图表配置工具
 */
public abstract class ChartConfigurator {

    protected ChartRenderer buildChart(Context ctx, int[] colors, PointShape[] shapes) {
        ChartRenderer renderer = new ChartRenderer();
        renderer.setAntialiasing(true);
        // Subclasses that override configureChart change every chart built here, because
        // buildChart always runs it after enabling antialiasing.
        configureChart(ctx, renderer, colors, shapes);
        return renderer;
    }

    protected void configureChart(Context ctx, ChartRenderer renderer, int[] colors,
                                  PointShape[] shapes) {
        renderer.setAxisTitleTextSize(16.0F);
        renderer.setChartTitleTextSize(20.0F);
        // Margins are read from dimension resources in the order top, left, bottom, right and cast
        // to int, which drops any fraction of a pixel.
        renderer.setMargins(new int[]{(int) ctx.getResources().getDimension(R.dimen.chart_margin_top),
                (int) ctx.getResources().getDimension(R.dimen.chart_margin_left),
                (int) ctx.getResources().getDimension(R.dimen.chart_margin_bottom),
                (int) ctx.getResources().getDimension(R.dimen.chart_margin_right)});
        renderer.setLabelsTextSize(ctx.getResources().getDimension(R.dimen.chart_labels_text_size));
        renderer.setLegendTextSize(15.0F);
        renderer.setLabelsAlign(Paint.Align.RIGHT);
        renderer.setPointSize(ctx.getResources().getDimension(R.dimen.chart_point_size));
        // The colour count sets the series count: three colours give three SeriesRenderers, and an
        // empty array adds none.
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SeriesRenderer r = new SeriesRenderer();
            r.setColor(colors[i]);
            // A null shapes array keeps the default point style. A non-null one is read at the
            // same index as colors, so it must be at least as long as colors.
            if (shapes != null) {
                r.setPointStyle(shapes[i]);
            }
            r.setLineWidth(ctx.getResources().getDimension(R.dimen.chart_line_width));
            renderer.addSeriesRenderer(r);
        }
    }

    /**
     * A null bound leaves that axis limit as the renderer already has it, so callers can fix only
     * one side of an axis. Titles and the axes and labels colours are always applied.
     */
    protected void applyChartData(ChartRenderer renderer, String title, String xLabel,
                                  String yLabel, Double minX, Double maxX, Double minY, Double maxY, int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xLabel);
        renderer.setYTitle(yLabel);
        if (minX != null) {
            renderer.setXAxisMin(minX.doubleValue());
        }
        if (maxX != null) {
            renderer.setXAxisMax(maxX.doubleValue());
        }
        if (minY != null) {
            renderer.setYAxisMin(minY.doubleValue());
        }
        if (maxY != null) {
            renderer.setYAxisMax(maxY.doubleValue());
        }
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

}
