package com.sellarel.mcloud.chart.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.sellarel.mcloud.chart.ChartPoint;
import com.sellarel.mcloud.chart.PointRenderer;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.graph.Chart;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesBase;
import com.sellarel.mcloud.renderer.SeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the line charts. draw lays out the plot in the chart's area (margins, the legend
 * below it), maps the renderer's visible range (the data's where the renderer leaves an end open)
 * to pixels, and draws the X ticks and grid, each series from its x,y pixel pairs, and the legend.
 */
public abstract class BaseChart extends Chart
{
    /** The data: one Series per line. */
    protected SeriesList series;
    /** The renderer: one SeriesRenderer per series, and the axis, grid, label and legend settings. */
    protected ChartRenderer seriesList;
    protected final Path path = new Path();
    /** The path effect of dashed grid lines. */
    protected final PathEffect gridEffect = new DashPathEffect(new float[] { 4, 4 }, 0);
    private Context context;
    /** The data values x,y of the points last handed to drawSeries, pair by pair. */
    private List<Double> values = new ArrayList<>();

    BaseChart()
    {
    }

    protected BaseChart(Context context, SeriesList seriesList, ChartRenderer chartRenderer)
    {
        this.context = context;
        init(seriesList, chartRenderer);
    }

    protected void init(SeriesList seriesList, ChartRenderer chartRenderer)
    {
        this.series = seriesList;
        this.seriesList = chartRenderer;
    }

    public Context getContext()
    {
        return context;
    }

    public abstract void drawLineSeries(Canvas canvas, Paint paint, List<Float> points, SeriesBase seriesBase,
            float yAxisValue, int seriesIndex, int chartIndex);

    /** The hit areas of the points (x,y pixel pairs) whose data values are values (x,y pairs). */
    protected abstract ChartPoint[] buildPoints(List<Float> points, List<Double> values, float yAxisValue,
            int seriesIndex, int chartIndex);

    /** The legend symbol of the series at x, y. */
    public abstract void drawLegend(Canvas canvas, SeriesBase seriesBase, float x, float y, int legendSize,
            Paint paint);

    public abstract boolean hasPoints(SeriesBase seriesBase);

    public abstract PointRenderer getPointRenderer();

    public abstract int getLegendWidth(int legendIndex);

    public abstract String getChartType();

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint)
    {
        paint.setAntiAlias(seriesList.isAntialiasing());
        int[] margins = seriesList.getMargins();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        String[] legendKeys = new String[series.size()];
        for (int i = 0; i < legendKeys.length; i++)
        {
            String name = series.get(i).getName();
            legendKeys[i] = name == null ? "" : name;
        }
        // the legend is measured first so that the plot leaves room for it
        int legendSize = seriesList.isShowLegend()
                ? drawLabels(canvas, seriesList, legendKeys, left, right, y, width, height, 0, paint, true) : 0;
        int bottom = y + height - margins[2] - legendSize;
        double[] r = range();
        double xScale = (right - left) / (r[1] - r[0]);
        double yScale = (bottom - top) / (r[3] - r[2]);
        setLayout(top, bottom, left, right, new double[] { r[1] - r[0] }, new double[] { r[3] - r[2] },
                new double[] { yScale }, new double[] { r[2] });
        if (seriesList.isApplyBackgroundColor())
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(seriesList.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextSize(seriesList.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        Double[] xTextLabels = seriesList.getXTextLabels().keySet().toArray(new Double[0]);
        drawXAxis(computeTicks(r[0], r[1], seriesList.getXLabels()), xTextLabels, canvas, paint, left, top, bottom,
                xScale, r[0], r[1]);
        if (seriesList.isShowAxes())
        {
            paint.setColor(seriesList.getAxesColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        // the pixel y of the value 0, kept within the plot
        float yAxisValue = (float) Math.min(bottom, bottom + yScale * r[2]);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < series.size() && seriesList.getSeriesRendererCount() > 0; i++)
        {
            Series s = series.get(i);
            SeriesBase seriesBase = seriesList.getSeriesRendererAt(i % seriesList.getSeriesRendererCount());
            if (!seriesBase.isVisible())
            {
                continue;
            }
            List<Float> points = new ArrayList<>();
            values = new ArrayList<>();
            for (int k = 0; k < s.size(); k++)
            {
                if (s.getX(k) >= r[0] && s.getX(k) <= r[1])
                {
                    points.add((float) (left + (s.getX(k) - r[0]) * xScale));
                    points.add((float) (bottom - (s.getY(k) - r[2]) * yScale));
                    values.add(s.getX(k));
                    values.add(s.getY(k));
                }
            }
            if (!points.isEmpty())
            {
                drawSeries(s, canvas, paint, points, seriesBase, yAxisValue, i, seriesList.getOrientation(), 0);
            }
        }
        canvas.restore();
        if (legendSize > 0)
        {
            drawLabels(canvas, seriesList, legendKeys, left, right, y, width, height, legendSize, paint, false);
        }
    }

    /** The visible range minX, maxX, minY, maxY; the ends the renderer leaves open come from the data. */
    private double[] range()
    {
        double[] r = seriesList.getSeriesBounds(0);
        double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (Series s : series.toArray())
        {
            if (s.size() > 0)
            {
                data[0] = Math.min(data[0], s.getMinX());
                data[1] = Math.max(data[1], s.getMaxX());
                data[2] = Math.min(data[2], s.getMinY());
                data[3] = Math.max(data[3], s.getMaxY());
            }
        }
        for (int i = 0; i < 4; i++)
        {
            if (Double.isNaN(r[i]))
            {
                r[i] = data[i];
            }
        }
        if (!(r[1] > r[0]))
        {
            r[1] = r[0] + 1;
        }
        if (!(r[3] > r[2]))
        {
            r[3] = r[2] + 1;
        }
        return r;
    }

    /**
     * Told the layout of each draw: the plot's top, its bottom (the pixel y of minY), left and
     * right, and per scale the X and Y data ranges, the pixels per Y unit and the lowest Y value.
     */
    protected void setLayout(int top, int originY, int left, int right, double[] xRanges, double[] yRanges,
            double[] yScale, double[] minY)
    {
    }

    /** tickNum + 1 evenly spaced X ticks from start to end. */
    protected List<Double> computeTicks(double start, double end, int tickNum)
    {
        List<Double> ticks = new ArrayList<>();
        if (tickNum > 0 && end > start)
        {
            for (int i = 0; i <= tickNum; i++)
            {
                ticks.add(start + i * (end - start) / tickNum);
            }
        }
        return ticks;
    }

    /** The X labels and grid lines at the ticks (pixel x: left + (tick - min) * scale), then the text labels. */
    protected void drawXAxis(List<Double> xAxisStep, Double[] xTextLabels, Canvas canvas, Paint paint, int left,
            int top, int bottom, double scale, double min, double max)
    {
        for (Double tick : xAxisStep)
        {
            float x = (float) (left + (tick - min) * scale);
            if (seriesList.isShowLabels())
            {
                paint.setColor(seriesList.getLabelsColor());
                drawText(canvas, String.valueOf(Math.round(tick)), x, bottom + seriesList.getLabelsTextSize() * 4 / 3f
                        + seriesList.getLabelsPadding(), paint, seriesList.isMeasureOnly());
            }
            if (seriesList.isShowGrid())
            {
                drawGridLine(canvas, paint, x, top, bottom);
            }
        }
        drawXTextLabels(xTextLabels, canvas, paint, seriesList.isShowLabels(), left, top, bottom, scale, min, max);
    }

    /** The renderer's X text labels within min..max, with their grid lines. */
    protected void drawXTextLabels(Double[] xTextLabels, Canvas canvas, Paint paint, boolean showLabels, int left,
            int top, int bottom, double scale, double min, double max)
    {
        for (Double location : xTextLabels)
        {
            if (location < min || location > max)
            {
                continue;
            }
            float x = (float) (left + (location - min) * scale);
            if (showLabels)
            {
                paint.setColor(seriesList.getLabelsColor());
                drawText(canvas, seriesList.getXTextLabels().get(location), x, bottom
                        + seriesList.getLabelsTextSize() * 4 / 3f + seriesList.getLabelsPadding(), paint,
                        seriesList.isMeasureOnly());
            }
            if (seriesList.isShowGrid())
            {
                drawGridLine(canvas, paint, x, top, bottom);
            }
        }
    }

    private void drawGridLine(Canvas canvas, Paint paint, float x, int top, int bottom)
    {
        int color = paint.getColor();
        PathEffect pathEffect = paint.getPathEffect();
        paint.setColor(seriesList.getGridColor());
        if (seriesList.isDashedGrid())
        {
            paint.setPathEffect(gridEffect);
        }
        canvas.drawLine(x, bottom, x, top, paint);
        paint.setPathEffect(pathEffect);
        paint.setColor(color);
    }

    /** Writes the text unless measureOnly is set. */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, boolean measureOnly)
    {
        if (!measureOnly && text != null)
        {
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * The series' line (drawLineSeries), its point markers where it has them, and its values where
     * its renderer displays them.
     */
    protected void drawSeries(Series series, Canvas canvas, Paint paint, List<Float> points, SeriesBase seriesBase,
            float yAxisValue, int seriesIndex, ChartRenderer.Orientation orientation, int chartIndex)
    {
        drawLineSeries(canvas, paint, points, seriesBase, yAxisValue, seriesIndex, chartIndex);
        if (hasPoints(seriesBase) && getPointRenderer() != null && seriesList.isShowPoints())
        {
            getPointRenderer().drawLineSeries(canvas, paint, points, seriesBase, yAxisValue, seriesIndex, chartIndex);
        }
        if (seriesBase instanceof SeriesRenderer && ((SeriesRenderer) seriesBase).isDisplayLabels())
        {
            paint.setTextSize(((SeriesRenderer) seriesBase).getTextSize());
            paint.setTextAlign(((SeriesRenderer) seriesBase).getLabelAlign());
            drawSeriesValues(canvas, series, seriesBase, paint, points, seriesIndex, chartIndex);
        }
    }

    /** Writes each point's Y value just above it, in the renderer's text colour. */
    protected void drawSeriesValues(Canvas canvas, Series series, SeriesBase seriesBase, Paint paint,
            List<Float> points, int seriesIndex, int chartIndex)
    {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setColor(seriesList.getTextColor());
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i + 1 < points.size() && i + 1 < values.size(); i += 2)
        {
            double v = values.get(i + 1);
            String text = v == Math.rint(v) ? String.valueOf(Math.round(v)) : String.valueOf(v);
            drawText(canvas, text, points.get(i), points.get(i + 1) - 3.5f, paint, false);
        }
        paint.setColor(color);
        paint.setStyle(style);
    }

    /** Draws a closed polygon (close) or an open polyline through the x,y pixel pairs. */
    protected void drawPolyline(Canvas canvas, List<Float> points, Paint paint, boolean close)
    {
        if (points.size() < 2)
        {
            return;
        }
        path.reset();
        path.moveTo(points.get(0), points.get(1));
        for (int i = 2; i + 1 < points.size(); i += 2)
        {
            path.lineTo(points.get(i), points.get(i + 1));
        }
        if (close)
        {
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /**
     * The legend: per visible series its symbol and key, in rows from left that wrap at right.
     * Returns the legend's height; with measureOnly set nothing is drawn.
     */
    protected int drawLabels(Canvas canvas, ChartRenderer renderer, String[] legendKeys, int left, int right, int y,
            int width, int height, int legendSize, Paint paint, boolean measureOnly)
    {
        if (!renderer.isShowLegend())
        {
            return 0;
        }
        float textSize = renderer.getLegendTextSize();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float rowY = y + height - legendSize + textSize;
        int rows = 1;
        float currentX = left;
        int count = Math.min(legendKeys.length, renderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++)
        {
            SeriesBase seriesBase = renderer.getSeriesRendererAt(i);
            if (!seriesBase.isVisible())
            {
                continue;
            }
            float itemWidth = getLegendWidth(i) + 10 + paint.measureText(legendKeys[i]);
            if (currentX > left && exceedsWidth(currentX + itemWidth, renderer, right, width))
            {
                rows++;
                rowY += textSize;
                currentX = left;
            }
            if (!measureOnly)
            {
                paint.setColor(seriesBase.getColor());
                drawLegend(canvas, seriesBase, currentX, rowY - textSize / 3, i, paint);
                drawLegendText(canvas, legendKeys[i], currentX + getLegendWidth(i) + 5, rowY, paint);
            }
            currentX += itemWidth;
        }
        return Math.round((rows + 1) * textSize);
    }

    /** Whether a legend entry ending at endX passes the right edge (the width, when turned vertical). */
    protected boolean exceedsWidth(float endX, ChartRenderer renderer, int right, int width)
    {
        return isVertical(renderer) ? endX > width : endX > right;
    }

    protected boolean isVertical(ChartRenderer renderer)
    {
        return renderer.getOrientation() == ChartRenderer.Orientation.VERTICAL;
    }

    protected void drawLegendText(Canvas canvas, String text, float x, float y, Paint paint)
    {
        canvas.drawText(text, x, y, paint);
    }
}
