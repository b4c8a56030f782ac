/*
 * Draws a series as a straight polyline, optionally with a filled area down to the axis, and turns
 * its flat x,y pixel list into hit-test boxes. Point markers, both on the chart and in the legend,
 * are handed to a PointRenderer built from the same context, series list and renderer. The
 * constructor creates that renderer and init creates it again, so the last of the two to run
 * decides which one is used.
 */
package com.sellarel.mcloud.chart.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.sellarel.mcloud.chart.ChartPoint;
import com.sellarel.mcloud.chart.PointRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesBase;
import com.sellarel.mcloud.renderer.SeriesRenderer;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends BaseChart
{
    private PointRenderer pointRenderer;

    LineChart()
    {
    }

    public LineChart(Context context, SeriesList seriesList, ChartRenderer chartRenderer)
    {
        super(context, seriesList, chartRenderer);
        pointRenderer = new PointRenderer(context, seriesList, chartRenderer);
    }

    @Override
    protected void init(SeriesList seriesList, ChartRenderer chartRenderer)
    {
        super.init(seriesList, chartRenderer);
        pointRenderer = new PointRenderer(getContext(), seriesList, chartRenderer);
    }

    @Override
    public void drawLineSeries(Canvas canvas, Paint paint, List<Float> points, SeriesBase seriesBase, float yAxisValue,
            int seriesIndex, int chartIndex)
    {
        // points holds alternating x and y pixels, so length is twice the point count; at least
        // one pair is needed or get(0) throws.
        int length = points.size();
        SeriesRenderer seriesRenderer = (SeriesRenderer) seriesBase;
        // The caller's stroke width is saved here and restored at the end; the color and style are
        // left as the stroke pass set them.
        float lineWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        if (seriesRenderer.isFilled())
        {
            paint.setColor(seriesRenderer.getFillColor());
            List<Float> fillPoints = new ArrayList<>();
            for (Float value : points)
            {
                fillPoints.add(value);
            }
            // The fill polygon is the line plus two corners on the yAxisValue baseline: last x,
            // then first x. For points [10,50, 20,40] and yAxisValue 100 the list becomes [11,50,
            // 20,40, 20,100, 11,100]; get(length + 1) reads the yAxisValue just appended.
            fillPoints.set(0, points.get(0) + 1f);
            fillPoints.add(fillPoints.get(length - 2));
            fillPoints.add(yAxisValue);
            fillPoints.add(fillPoints.get(0));
            fillPoints.add(fillPoints.get(length + 1));
            // Walks every y of the grown list and clamps values above the top edge (negative) to
            // 0.
            for (int i = 0; i < length + 4; i += 2)
            {
                if (fillPoints.get(i + 1) < (float) 0)
                {
                    fillPoints.set(i + 1, (float) 0);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            drawPolyline(canvas, fillPoints, paint, true);
        }
        paint.setColor(seriesBase.getColor());
        paint.setStyle(Paint.Style.STROKE);
        drawPolyline(canvas, points, paint, false);
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    protected ChartPoint[] buildPoints(List<Float> points, List<Double> values, float yAxisValue, int seriesIndex,
            int chartIndex)
    {
        int length = points.size();
        // Each x,y pair becomes one ChartPoint whose square hit box reaches the point size on
        // every side; values is read at the same indices, so it must run parallel to points.
        ChartPoint[] chartPoints = new ChartPoint[length / 2];
        for (int i = 0; i < length; i += 2)
        {
            float radius = seriesList.getPointSize();
            chartPoints[i / 2] = new ChartPoint(new RectF(points.get(i) - radius, points.get(i + 1) - radius,
                    points.get(i) + radius, points.get(i + 1) + radius), values.get(i), values.get(i + 1));
        }
        return chartPoints;
    }

    @Override
    public void drawLegend(Canvas canvas, SeriesBase seriesBase, float x, float y, int legendSize, Paint paint)
    {
        // The 30-pixel legend line matches getLegendWidth; a marker, if any, is drawn 5 pixels in.
        canvas.drawLine(x, y, x + 30, y, paint);
        if (hasPoints(seriesBase))
        {
            pointRenderer.drawLegend(canvas, seriesBase, x + 5, y, legendSize, paint);
        }
    }

    @Override
    public boolean hasPoints(SeriesBase seriesBase)
    {
        // Any shape other than POINT counts as a visible marker.
        return ((SeriesRenderer) seriesBase).getPointShape() != PointShape.POINT;
    }

    @Override
    public PointRenderer getPointRenderer()
    {
        return pointRenderer;
    }

    @Override
    public int getLegendWidth(int legendIndex)
    {
        return 30;
    }

    @Override
    public String getChartType()
    {
        return "Line";
    }
}
