/*
 * Adapts the line chart to a time-based x axis. It computes tick positions (day-aligned time
 * ticks, or the first series' own x values), labels them as clock times, dates or today, and draws
 * the grid. Series draw by layer: layer 2 as one highlight dot, layer 1 as dots only, others as a
 * line with optional fill, a dot at each point and horizontal value bands. The first setLayout
 * call fixes the origin, scale and horizontal extent that valueToY and drawBands read later, so it
 * has to run before any band is drawn. Legends leave out the last two series and wrap or truncate
 * entries to fit.
 */
package com.sellarel.mcloud.chart.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Xfermode;
import android.text.TextUtils;

import com.sellarel.mcloud.chart.PointRenderer;
import com.sellarel.mcloud.chart.DataPoint;
import com.sellarel.mcloud.chart.FloatPair;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.DashStyle;
import com.sellarel.mcloud.renderer.SeriesBase;
import com.sellarel.mcloud.renderer.SeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SpecialTimeChart extends LineChart
{

    private String title;
    /**
     * Anchor for time ticks, set on the first time-axis computeTicks call and kept after that, so
     * every later tick grid lines up with it.
     */
    private Double baseTime;
    private int top;
    private int originY;
    private int left;
    private int right;
    private double scale;
    private double minValue;
    /**
     * Guards setLayout so only its first call stores the layout fields above.
     */
    private boolean initialized = false;

    SpecialTimeChart()
    {
        // balance is the complement of tension: 1 - 0.33 = 0.67.
        tension = 0.33f;
        balance = 1 - tension;
    }

    public SpecialTimeChart(Context context, SeriesList seriesList, ChartRenderer chartRenderer)
    {
        super(context, seriesList, chartRenderer);
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    protected void drawXAxis(List<Double> xAxisStep, Double[] xTextLabels, Canvas canvas, Paint paint, int left,
            int top, int bottom, double scale, double min, double max)
    {
        int length = xAxisStep.size();
        // The saved stroke width is restored after the text labels; meanwhile grid lines use the
        // first series' line width. If that lookup or cast throws, the exception is printed and
        // the current width is kept.
        float axisWidth = paint.getStrokeWidth();
        try
        {
            paint.setStrokeWidth(((SeriesRenderer) seriesList.getSeriesRendererAt(0)).getLineWidth());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (length > 0)
        {
            boolean showLabels = seriesList.isShowLabels();
            boolean showGrid = seriesList.isShowGrid();
            for (int i = 0; i < length; i++)
            {
                // On a time axis ticks are epoch milliseconds, and the pixel x is
                // left + (tick - min) * scale.
                boolean timeAxis = seriesList.isTimeAxis();
                // Time ticks are rounded to whole milliseconds. With left 40, min 1000 and scale
                // 0.01, tick 6000 lands at x 40 + 5000 * 0.01 = 90.
                double xLabel = timeAxis ? Math.round(xAxisStep.get(i)) : xAxisStep.get(i);
                float xLabel2 = (float) ((double) left + (xLabel - min) * scale);
                if (showLabels)
                {
                    paint.setColor(seriesList.getLabelsColor());
                    // Labels sit below bottom by 4/3 of the label text size plus padding, e.g. 16
                    // pixels plus padding for size 12; a non-time tick prints as a plain double
                    // such as 3.0.
                    drawText(canvas, timeAxis ? formatTime(Math.round(xLabel)) : String.valueOf(xLabel), xLabel2,
                            bottom + seriesList.getLabelsTextSize() * 4 / 3f
                            + seriesList.getLabelsPadding(), paint, seriesList.isMeasureOnly());
                }
                if (showGrid)
                {
                    // The grid line borrows the shared paint, so its color, style and path effect
                    // are saved and put back after each vertical line from bottom to top.
                    int color = paint.getColor();
                    Paint.Style style = paint.getStyle();
                    PathEffect pathEffect = paint.getPathEffect();
                    paint.setColor(seriesList.getGridColor());
                    if (seriesList.isDashedGrid())
                    {
                        paint.setPathEffect(gridEffect);
                    }
                    path.reset();
                    path.moveTo(xLabel2, bottom);
                    paint.setStyle(Paint.Style.STROKE);
                    path.lineTo(xLabel2, top);
                    path.close();
                    canvas.drawPath(path, paint);
                    paint.setPathEffect(pathEffect);
                    paint.setColor(color);
                    paint.setStyle(style);
                }
            }
        }
        drawXTextLabels(xTextLabels, canvas, paint, true, left, top, bottom, scale, min, max);
        paint.setStrokeWidth(axisWidth);
    }

    /**
     * Midnight ticks in the default time zone show as today when they fall on the current date and
     * as month-day otherwise; any other tick shows as hour:minute in 24-hour form.
     */
    private String formatTime(long time)
    {
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTimeInMillis(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
        if (calendarDate.get(Calendar.HOUR_OF_DAY) == 0 && calendarDate.get(Calendar.MINUTE) == 0)
        {
            if (calendarDate.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
                    && calendarDate.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH)
                    && calendarDate.get(Calendar.DAY_OF_MONTH) == calendarNow.get(Calendar.DAY_OF_MONTH))
            {
                // The today text is localized only by comparing the default locale's country with
                // that of Locale.CHINA; every other country gets the English word.
                String countryCode = Locale.getDefault().getCountry();
                String china = Locale.CHINA.getCountry();
                if (TextUtils.equals(countryCode, china))
                {
                    return "今天";
                }
                else
                {
                    return "today";
                }
            }
            else
            {
                return simpleDateFormat.format(calendarDate.getTime());
            }
        }
        else
        {
            simpleDateFormat.applyLocalizedPattern("HH:mm");
            return simpleDateFormat.format(new Date(time));
        }
    }

    @Override
    protected int drawLabels(Canvas canvas, ChartRenderer labelSeries, String[] legendKeys, int left, int right, int y,
            int width, int height, int legendSize, Paint paint, boolean measureOnly)
    {
        int color = paint.getColor();
        // When the legend is hidden nothing is drawn, but the returned height is still 32 plus one
        // legend text size.
        boolean showLabels = labelSeries.isShowLegend();
        // Tracks the legend height: 32 plus one text size per wrapped line. With text size 20 and
        // one wrap the method returns 32 + 20 + 20 = 72.
        float currentLegend = (float) 32;
        if (showLabels)
        {
            float startX = (float) left;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(labelSeries.getLegendTextSize());
            // the last two series get no legend entry
            int count = Math.min(legendKeys.length - 2, labelSeries.getSeriesRendererCount() - 2);
            // The first line's baseline is 32 pixels below the top of the legendSize-high band at
            // the bottom of the chart.
            float currentY = (float) y + (float) height - (float) legendSize + (float) 32;
            float currentX = startX;
            for (int i = 0; i < count; i++)
            {
                SeriesBase seriesBase = labelSeries.getSeriesRendererAt(i);
                float legendWidth = (float) getLegendWidth(i);
                // Hidden series take no room, since currentX only advances for visible ones.
                if (seriesBase.isVisible())
                {
                    String key = legendKeys[i];
                    // Series colors are used only when there is exactly one key per renderer;
                    // otherwise every entry is light gray.
                    if (legendKeys.length == labelSeries.getSeriesRendererCount())
                    {
                        paint.setColor(seriesBase.getColor());
                    }
                    else
                    {
                        paint.setColor(Color.LTGRAY);
                    }
                    // The text width is the sum of per-character widths; an entry needs the legend
                    // width (30 from LineChart), a 10-pixel gap and that text.
                    float[] widths = new float[key.length()];
                    paint.getTextWidths(key, widths);
                    float widthV = (float) 0;
                    for (float t : widths)
                    {
                        widthV += t;
                    }
                    float itemWidth = legendWidth + 10 + widthV;
                    float endX = currentX + itemWidth;
                    // wrap to a new legend line when the entry does not fit
                    if (i > 0 && exceedsWidth(endX, labelSeries, right, width))
                    {
                        currentY += labelSeries.getLegendTextSize();
                        currentLegend += labelSeries.getLegendTextSize();
                        endX = startX + itemWidth;
                        currentX = startX;
                    }
                    // An entry still too wide at the line start is cut with breakText to the room
                    // left after the marker and gap, measured to right, or to width when
                    // isVertical holds, and ends with an ellipsis.
                    if (exceedsWidth(endX, labelSeries, right, width))
                    {
                        float maxWidth = right - currentX - legendWidth - 10;
                        if (isVertical(labelSeries))
                        {
                            maxWidth = width - currentX - legendWidth - 10;
                        }
                        key = key.substring(0, paint.breakText(key, true, maxWidth, widths)) + "...";
                    }
                    // With measureOnly the layout still advances, so the returned height matches
                    // what drawing would use.
                    if (!measureOnly)
                    {
                        // The text starts at currentX and the legend line legendWidth + 5 pixels
                        // later; the series index is passed as the legend size.
                        drawLegendText(canvas, key, currentX, currentY, paint);
                        drawLegend(canvas, seriesBase, currentX + legendWidth + 5, currentY, i, paint);
                    }
                    currentX += itemWidth;
                }
            }
        }
        paint.setColor(color);
        return Math.round(currentLegend + labelSeries.getLegendTextSize());
    }

    @Override
    protected void setLayout(int top, int originY, int left, int right, double[] xAxisDataSizes,
            double[] columnDataSizes, double[] scale, double[] maxXVal)
    {
        // only the first layout is kept
        if (initialized)
        {
            return;
        }
        initialized = true;

        // originY and scale[0] define the vertical mapping in valueToY, and maxXVal[0] is the
        // value placed at originY; left and right bound the bands. Later calls, even with new
        // sizes, leave these values as they are.
        this.originY = originY;
        this.top = top;
        this.left = left;
        this.right = right;
        this.scale = scale[0];
        minValue = maxXVal[0];
    }

    private FloatPair pointA = new FloatPair();
    private FloatPair pointB = new FloatPair();
    private FloatPair pointC = new FloatPair();
    private float tension;
    private float balance;

    private void applyPaintStyle(Paint.Cap cap, Paint.Join join, float strokeMiter, Paint.Style style,
            PathEffect pathEffect, Paint paint)
    {
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        paint.setStrokeMiter(strokeMiter);
        paint.setPathEffect(pathEffect);
        paint.setStyle(style);
    }

    @Override
    protected void drawSeries(Series series, Canvas canvas, Paint paint, List<Float> points, SeriesBase seriesBase,
            float yAxisValue, int seriesIndex, ChartRenderer.Orientation orientation, int chartIndex)
    {
        // A dash style swaps in its cap, join, miter and dash effect (none when it has no
        // intervals) with FILL_AND_STROKE; the saved settings are put back at the end only in that
        // case.
        DashStyle lineStyle = seriesBase.getDashStyle();

        Paint.Cap prevCap = paint.getStrokeCap();
        Paint.Join prevJoin = paint.getStrokeJoin();
        float prevStrokeMiter = paint.getStrokeMiter();
        PathEffect prevPathEffect = paint.getPathEffect();
        Paint.Style prevStyle = paint.getStyle();

        if (lineStyle != null)
        {
            DashPathEffect dashPathEffect = null;
            if (lineStyle.getIntervals() != null)
            {
                dashPathEffect = new DashPathEffect(lineStyle.getIntervals(), lineStyle.getPhase());
            }
            applyPaintStyle(lineStyle.getCap(), lineStyle.getJoin(), lineStyle.getMiter(), Paint.Style.FILL_AND_STROKE,
                    dashPathEffect, paint);
        }
        // The layer picks the drawing: 2 draws a highlight dot, 1 draws only a filled dot at each
        // point, any other value draws the full line.
        if (series.getLayer() == 2)
        {
            drawHighlight(series, canvas, paint, points, seriesBase);
        }
        else if (series.getLayer() == 1)
        {
            float lineWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(((SeriesRenderer) seriesBase).getLineWidth());
            paint.setColor(seriesBase.getColor());
            paint.setStyle(Paint.Style.STROKE);
            // The loop stops before the last pair, which gets its dot after the loop; an empty
            // list makes that final get throw.
            for (int i = 0; i < points.size(); i += 2)
            {
                if (i + 3 >= points.size())
                {
                    break;
                }
                pointA.setFirst(points.get(i));
                pointA.setSecond(points.get(i + 1));
                pointB.setFirst(points.get(i + 2));
                pointB.setSecond(points.get(i + 3));
                drawDot(canvas, points.get(i), points.get(i + 1), seriesList.getPointSize(), paint);
            }
            drawDot(canvas, points.get(points.size() - 2), points.get(points.size() - 1), seriesList.getPointSize(),
                    paint);
            // Only the stroke width is restored; the paint keeps the series color.
            paint.setStrokeWidth(lineWidth);
        }
        else
        {
            drawLineSeries(canvas, paint, points, seriesBase, yAxisValue, seriesIndex, chartIndex);
        }
        if (hasPoints(seriesBase))
        {
            PointRenderer renderer = getPointRenderer();
            if (renderer != null)
            {
                renderer.drawLineSeries(canvas, paint, points, seriesBase, yAxisValue, seriesIndex, chartIndex);
            }
        }
        // Value labels are centered for horizontal charts and left-aligned otherwise, unless the
        // renderer supplies its own label alignment.
        paint.setTextSize(((SeriesRenderer) seriesBase).getTextSize());
        if (orientation == ChartRenderer.Orientation.HORIZONTAL)
        {
            paint.setTextAlign(Paint.Align.CENTER);
        }
        else
        {
            paint.setTextAlign(Paint.Align.LEFT);
        }
        if (((SeriesRenderer) seriesBase).isDisplayLabels())
        {
            paint.setTextAlign(((SeriesRenderer) seriesBase).getLabelAlign());
            drawSeriesValues(canvas, series, seriesBase, paint, points, seriesIndex, chartIndex);
        }
        if (lineStyle != null)
        {
            applyPaintStyle(prevCap, prevJoin, prevStrokeMiter, prevStyle, prevPathEffect, paint);
        }
    }

    @Override
    public void drawLineSeries(Canvas canvas, Paint paint, List<Float> points, SeriesBase seriesBase, float yAxisValue,
            int seriesIndex, int chartIndex)
    {
        // Same fill and stroke sequence as in LineChart, but both passes go through this class's
        // drawPolyline: the fill takes its closed-path branch and the stroke adds dots and bands.
        int length = points.size();
        SeriesRenderer seriesRenderer = (SeriesRenderer) seriesBase;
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
            fillPoints.set(0, points.get(0) + 1f);
            fillPoints.add(fillPoints.get(length - 2));
            fillPoints.add(yAxisValue);
            fillPoints.add(fillPoints.get(0));
            fillPoints.add(fillPoints.get(length + 1));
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
    protected void drawPolyline(Canvas canvas, List<Float> points, Paint paint, boolean drawPoint)
    {
        // A FILL paint marks the area pass: the pairs become one closed path and the method
        // returns before dots and bands, so bands come only with the stroked line.
        if (paint.getStyle() == Paint.Style.FILL)
        {
            // A filled area is drawn as one closed path.
            path.reset();
            path.moveTo(points.get(0), points.get(1));
            // A trailing unpaired value is skipped by the i + 1 < size bound.
            for (int i = 2; i + 1 < points.size(); i += 2)
            {
                path.lineTo(points.get(i), points.get(i + 1));
            }
            path.close();
            canvas.drawPath(path, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        // Each step draws the segment to the next point and a dot at its start; the last point has
        // no following segment and gets its dot after the loop. Fewer than two values make that
        // final get throw.
        for (int i = 0; i < points.size(); i += 2)
        {
            if (i + 3 >= points.size())
            {
                break;
            }
            pointA.setFirst(points.get(i));
            pointA.setSecond(points.get(i + 1));
            pointB.setFirst(points.get(i + 2));
            pointB.setSecond(points.get(i + 3));
            drawSegment(canvas, paint, pointA, pointB);
            drawDot(canvas, points.get(i), points.get(i + 1), seriesList.getPointSize(), paint);
        }
        drawDot(canvas, points.get(points.size() - 2), points.get(points.size() - 1), seriesList.getPointSize(),
                paint);
        // Bands use the left and right stored by the first setLayout and are painted after the
        // line, so they cover it where they overlap.
        drawBands(canvas, paint, this.left, this.right);
    }

    private void drawSegment(Canvas canvas, Paint paint, FloatPair a, FloatPair b)
    {
        canvas.drawLine(a.getFirst(), a.getSecond(), b.getFirst(), b.getSecond(), paint);
    }

    private float valueToY(double value)
    {
        // Maps a data value to a pixel y, with larger values higher up. With originY 400, scale 2
        // and minValue 10, value 60 gives 400 - 2 * 50 = 300.
        return (float) ((double) originY - scale * (value - minValue));
    }

    private void drawBands(Canvas canvas, Paint paint, float left, float right)
    {
        if (seriesList.getBands() != null && seriesList.getBands().size() != 0)
        {
            for (DataPoint band : seriesList.getBands())
            {
                Paint.Style prevStyle = paint.getStyle();
                int prevColor = paint.getColor();
                paint.setStyle(Paint.Style.FILL);
                // A band reuses DataPoint: count holds its color, and the rectangle spans the plot
                // width from yValue's pixel y to xValue's. With the mapping example above, yValue
                // 80 and xValue 60 fill y 260 to 300.
                paint.setColor(band.count);
                canvas.drawRect(left, valueToY(band.yValue), right, valueToY(band.xValue), paint);
                paint.setStyle(prevStyle);
                paint.setColor(prevColor);
            }
        }
    }

    private void drawDot(Canvas canvas, float x, float y, float radius, Paint paint)
    {
        // The dot is drawn filled; the caller's style is put back so stroke passes carry on
        // unchanged.
        Paint.Style prevStyle = paint.getStyle();
        Xfermode prevXfermode = paint.getXfermode();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(prevStyle);
        paint.setXfermode(prevXfermode);
    }

    private void drawHighlight(Series series, Canvas canvas, Paint paint, List<Float> points, SeriesBase seriesBase)
    {
        // A highlight needs exactly one x,y pair; its color comes from the series' group index and
        // its radius from the series' scale.
        if (points == null || points.size() != 2)
        {
            return;
        }
        int prevColor = paint.getColor();
        paint.setColor(series.getGroupIndex());
        drawDot(canvas, points.get(0), points.get(1), series.getScale(), paint);
        paint.setColor(prevColor);
    }

    @Override
    protected List<Double> computeTicks(double start, double end, int tickNum)
    {
        List<Double> ticks = new ArrayList<>();
        // Without a time axis the first series' x values serve as ticks: cnt counts values inside
        // [start, end] and idx is the first such index.
        if (!seriesList.isTimeAxis())
        {
            if (series.size() > 0)
            {
                Series s = series.get(0);
                int len = s.size();
                int count = 0;
                int cnt = 0;
                int idx = -1;
                for (int i = 0; i < len; i++)
                {
                    double v = s.getX(i);
                    if (start <= v && v <= end)
                    {
                        cnt++;
                        if (idx < 0)
                        {
                            idx = i;
                        }
                    }
                }
                // Fewer than tickNum values are all used, read as cnt values from idx on, so
                // in-range values are expected to form one run. With none in range, idx stays -1
                // and cnt 0, and the list comes back empty.
                if (cnt < tickNum)
                {
                    for (int i = idx; i < idx + cnt; i++)
                    {
                        ticks.add(s.getX(i));
                    }
                }
                else
                {
                    // Otherwise indices are sampled from 0 at step cnt / tickNum, keeping in-range
                    // values until tickNum are found. For cnt 10 and tickNum 4, step 2.5 gives
                    // indices 0, 3, 5 and 8, since Math.round rounds 2.5 and 7.5 up.
                    float step = (float) cnt / (float) (tickNum);
                    for (int i = 0; i < len && count < tickNum; i++)
                    {
                        double v = s.getX(Math.round(i * step));
                        if (start <= v && v <= end)
                        {
                            ticks.add(v);
                            count++;
                        }
                    }
                }
                return ticks;
            }
            // With no series at all, the base class picks the ticks.
            return super.computeTicks(start, end, tickNum);
        }

        // 8.64E07 ms is one day
        double interval = 8.64E07;
        if (baseTime == null)
        {
            // baseTime is the day boundary after start, measured in UTC, moved by the zone offset;
            // getTimezoneOffset gives minutes and is negative east of UTC, so at UTC+8 it moves
            // back 480 minutes onto a local midnight.
            baseTime = start - (start % 8.64E07) + 8.64E07 + (new Date(Math.round(start)).getTimezoneOffset() * 60 * 1000);
        }
        // At most 25 ticks are aimed for; when end does not exceed start the step is not positive
        // and no ticks are returned.
        double step = (end - start) / (tickNum > 25 ? 25 : tickNum);
        if (step <= 0)
        {
            return ticks;
        }
        if (seriesList.getTimeInterval() == null)
        {
            // Up to a day, one day is halved while the step is under half of it; above a day, it
            // is doubled until it covers the step. A 12-hour range with tickNum 6 gives a 2-hour
            // step and halves 24 to 12, 6 and then 3 hours, stopping since 2 is not under 1.5.
            if (step <= 8.64E07)
            {
                while (step < (interval / 2))
                {
                    interval /= 2;
                }
            }
            else
            {
                while (step > interval)
                {
                    interval *= 2;
                }
            }
        }
        else
        {
            // A configured interval replaces the computed one.
            interval = seriesList.getTimeInterval();
        }
        // The first tick is the first point at or after start on the grid through baseTime, and
        // ticks continue while below end. With baseTime 100, start 35 and interval 30: 100 -
        // floor(65 / 30) * 30 = 40.
        for (double tick = baseTime - Math.floor((baseTime - start) / interval) * interval; tick < end; tick += interval)
        {
            ticks.add(tick);
        }
        return ticks;
    }

    @Override
    public boolean hasPoints(SeriesBase seriesBase)
    {
        // With this false, drawSeries skips the point renderer and the inherited drawLegend draws
        // only its line.
        return false;
    }

    @Override
    public String getChartType()
    {
        return "TimeSpecialChart";
    }
}
