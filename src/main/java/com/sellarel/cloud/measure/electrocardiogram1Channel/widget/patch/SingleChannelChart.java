/*
 * Draws a horizontally scrolling bpm line chart on a fixed 0–240 vertical scale, and lets the user
 * pan, fling and pinch between three time zoom levels. Each onDraw paints the grid, borders, time
 * axis and threshold lines. It then works out which data indices fall under the visible grid
 * columns, pulls them from the ChartDataProvider into the minute or second ChartSeries, draws the
 * line and reports the point nearest a fixed cursor back to the provider. Scrolling goes through a
 * Handler: gesture callbacks and the Scroller post messages, and every message clamps the scroll
 * position to the data width before invalidating. timeScale, xScale_ and edgeMargin are shared by
 * the scroll math, the drawing and the time conversion, so updateLayoutMetrics has to run from
 * onMeasure before they give meaningful pixels.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget.patch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.Toast;

import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ChartDataProvider;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ChartSeries;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.PointGeometry;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ZoomGestureTracker;
import com.sellarel.framework.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SingleChannelChart extends View implements GestureDetector.OnGestureListener {

    private float paddingTop; // 距顶部距离
    /**
     * Created anew on each second-finger down with the view width and the starting pinch distance;
     * ACTION_MOVE asks it whether the pinch has turned into a zoom in or out.
     */
    private ZoomGestureTracker zoomDetector;
    /**
     * Gates the step between scales 10 and 100 in both directions; when false, that pinch sets
     * zoomLimitHit instead of changing the scale.
     */
    private boolean zoomInAllowed;
    /**
     * Set by a refused pinch and cleared on ACTION_DOWN, or on ACTION_UP after the toast is shown.
     */
    private boolean zoomLimitHit;

    /**
     * X of the last ACTION_DOWN only, so the move offset is the total drag since the finger went
     * down.
     */
    private int lastTouchX;
    private int touchSlop;
    /**
     * Pixel height of one of the eight value bands, each worth 30 bpm on the labels.
     */
    private float yGridStep_;
    /**
     * Pixel width of one of the six vertical grid columns; a data x becomes a pixel as x * xScale_
     * * getTimeScaleFactor().
     */
    private float xScale_;
    private float plotTop_;
    private float plotBottom_;
    private float plotHeight_;
    private float plotWidth_;
    private float plotRightPad_;
    private float plotBottomPad_;
    private float paddingLeft; // 距左边距离
    /**
     * Dashes of 3dp on and 3dp off, starting 10dp into the pattern; used for the vertical time
     * lines and the half-step horizontal lines.
     */
    PathEffect dashEffect = new DashPathEffect(new float[]{dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3)},
            dpToPx(10));
    private Paint paint;
    private Path gridPath;

    /**
     * Holds minute-indexed data drawn at scales 1 and 10; secondSeries holds second-indexed data
     * drawn at scale 100.
     */
    private ChartSeries minuteSeries;
    private ChartSeries secondSeries;

    private int lineColor; // neon blue, mint blue
    private int alarmColor;
    private int textColor;
    private int gridColor;
    private int axisColor;

    private ChartDataProvider dataSource;
    /**
     * bpm levels drawn as alarmColor lines; they default to 120 and 60 and are replaced by
     * setThresholds.
     */
    private float upperThreshold;
    private float lowerThreshold;
    private Rect clipRect;

    private boolean showTimeLabels;
    private boolean showValueLabels;
    private boolean showBpmLabel;

    /**
     * Zoom level, set here only to 1, 10 or 100: scale 1 shows 2 hours per grid column, 10 shows
     * 12 minutes and 100 shows 1 minute.
     */
    private short timeScale;

    /**
     * Epoch millis to which formatTime adds the selected second offset; defaults to construction
     * time.
     */
    private long startTimeMillis;

    private Path bubblePath;
    /**
     * Data x of the last point passed to onSelectionChanged, so the provider hears only about a
     * changed selection; -1 before any report.
     */
    private float lastSelectedX;

    /**
     * Read only in updateLayoutMetrics: true puts the cursor in the middle of the plot, false a
     * quarter of the way in.
     */
    private boolean centered;

    private GestureDetectorCompat gestureDetector;
    /**
     * Serialises scroll changes: what 1 scrolls by arg1, what 2 follows the Scroller, what -1 only
     * re-clamps; each then invalidates.
     */
    private Handler handler;
    private Scroller scroller;

    /**
     * 初始化参数
     */
    public SingleChannelChart(Context context) {
        super(context);
        zoomInAllowed = true;
        timeScale = 1;
        paint = new Paint();
        gridPath = new Path();
        paddingLeft = dpToPx(30);
        paddingTop = dpToPx(20);
        lineColor = Color.parseColor("#3edada");
        alarmColor = Color.parseColor("#fa8b28");
        textColor = Color.parseColor("#9c9f9f");
        gridColor = Color.parseColor("#bec6cd");
        axisColor = Color.parseColor("#d3d6d6");
        minuteSeries = new ChartSeries("间隔为分钟的数组");
        secondSeries = new ChartSeries("间隔为秒的数组");
        upperThreshold = 120;
        lowerThreshold = 60;
        clipRect = new Rect();
        showTimeLabels = true;
        showValueLabels = true;
        showBpmLabel = true;
        bubblePath = new Path();
        lastSelectedX = -1;
        centered = false;
        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        scroller = new Scroller(context);
        gestureDetector = new GestureDetectorCompat(context, this);
        // Every message, whatever its what, ends with the same bounds clamp and postInvalidate, so
        // requestRefresh is just a clamp and redraw.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        break;
                    case 1:
                        scrollBy(msg.arg1, 0);
                        break;
                    case 2:
                        scrollTo(scroller.getCurrX(), 0);
                        break;
                }

                //判断是否超出左边界
                if (getScrollX() < -paddingLeft - edgeMargin) {
                    scrollTo((int) (-paddingLeft - edgeMargin), 0);
                }
                // 判断是否超出最右套右边界,如果超出右边界，主动调整到最右边
                final float maxGraphicWidth = (timeScale == 100 ? secondSeries.getCount() : minuteSeries.getCount()) * getTimeScaleFactor() * xScale_;
                float maxX = maxGraphicWidth + getMeasuredWidth() / 2 - paddingLeft / 2;
                if (getScrollX() >= maxX) {
                    scrollTo((int) maxX, 0);
                }
                postInvalidate();
            }
        };
        init(context);
    }

    /**
     * Same setup as the single-argument constructor, used for XML inflation; its handler applies
     * the same clamp.
     */
    public SingleChannelChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomInAllowed = true;
        timeScale = 1;
        paint = new Paint();
        gridPath = new Path();
        paddingLeft = dpToPx(30);
        paddingTop = dpToPx(20);
        lineColor = Color.parseColor("#3edada");
        alarmColor = Color.parseColor("#fa8b28");
        textColor = Color.parseColor("#9c9f9f");
        gridColor = Color.parseColor("#bec6cd");
        axisColor = Color.parseColor("#d3d6d6");
        minuteSeries = new ChartSeries("间隔为分钟的数组");
        secondSeries = new ChartSeries("间隔为秒的数组");
        upperThreshold = 120;
        lowerThreshold = 60;
        clipRect = new Rect();
        showTimeLabels = true;
        showValueLabels = true;
        showBpmLabel = true;
        bubblePath = new Path();
        lastSelectedX = -1;
        centered = false;
        startTimeMillis = Calendar.getInstance().getTimeInMillis();
        scroller = new Scroller(context);
        gestureDetector = new GestureDetectorCompat(context, this);
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        break;
                    case 1:
                        scrollBy(msg.arg1, 0);
                        break;
                    case 2:
                        scrollTo(scroller.getCurrX(), 0);
                        break;
                }

                //判断是否超出左边界
                if (getScrollX() < -paddingLeft - edgeMargin) {
                    scrollTo((int) (-paddingLeft - edgeMargin), 0);
                }
                //判断是否超出最右套右边界,如果超出右边界，主动调整到最右边
                final float maxGraphicWidth = (timeScale == 100 ? secondSeries.getCount() : minuteSeries.getCount())
                        * getTimeScaleFactor()
                        * xScale_;
                float maxX = maxGraphicWidth + getMeasuredWidth() / 2 - paddingLeft / 2;
                if (getScrollX() >= maxX) {
                    scrollTo((int) maxX, 0);
                }
                postInvalidate();
            }
        };
        init(context);
    }

    public void setDataSource(ChartDataProvider dataSource) {
        this.dataSource = dataSource;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    /**
     * Expects exactly two values, lower first and then upper; any other array leaves both
     * thresholds unchanged.
     */
    public void setThresholds(float[] thresholds) {
        if (thresholds == null || thresholds.length != 2) {
            // 非法参数
            return;
        }
        this.upperThreshold = thresholds[1];
        this.lowerThreshold = thresholds[0];
    }

    public void setStartTime(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public void setLabelVisibility(boolean showTimeLabels, boolean showValueLabels) {
        this.showTimeLabels = showTimeLabels;
        this.showValueLabels = showValueLabels;
    }

    public void setBpmLabelVisible(boolean visible) {
        showBpmLabel = visible;
    }

    public void setZoomEnabled(boolean zoomAllowed) {
        this.zoomInAllowed = zoomAllowed;
    }

    private void init(Context context) {
        setupPaint();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Asks the provider for second-resolution values over the index range and stores them at
     * startTime in secondSeries; a null answer keeps the old data. Each successful load posts a
     * refresh, and because this runs from onDraw, every redraw that gets data schedules another
     * one.
     */
    private void loadSecondRange(int startTime, int endTime) {

        float[] data = dataSource.getChartData(startTime, endTime, ChartDataProvider.ChartDataType.TYPE_SECOND);
        if (data == null) {
            return;
        }
        secondSeries.setData(startTime, data);
        requestRefresh();

    }

    /**
     * Minute-resolution counterpart of loadSecondRange, feeding minuteSeries.
     */
    private void loadMinuteRange(int startTime, int endTime) {

        float[] data = dataSource.getChartData(startTime, endTime, ChartDataProvider.ChartDataType.TYPE_MINUTE);
        if (data == null) {
            return;
        }
        minuteSeries.setData(startTime, data);
        requestRefresh();
    }

    /**
     * Seven vertical lines give six columns across the plot width; nine horizontal levels give
     * eight bands over the height.
     */
    private final int xDivisions = 7;
    private final int yDivisions = 9;

    /**
     * Distance from the plot's left edge to the cursor line, recomputed in updateLayoutMetrics;
     * being static, every instance reads and writes the same value.
     */
    private static float edgeMargin = 10;

    /**
     * Scrolls so the given second sits under the cursor at the current zoom level, without
     * changing the level.
     */
    public void scrollToPosition(int pos) {
        jumpToPosition(pos, false);
    }

    /**
     * pos is in seconds. With second true, the view first switches to scale 100. At scale 100 the
     * pixel is pos * xScale_ / 60; at the other scales pos is divided by 60 into minutes first.
     * Subtracting paddingLeft and edgeMargin puts that pixel on the cursor line. Example: scale
     * 100, xScale_ 100 and pos 120 give 200 px.
     */
    public void jumpToPosition(int pos, boolean second) {
        if (second) {
            timeScale = 100;
        }
        scrollTo(
                timeScale == 100 ? (int) (pos * getTimeScaleFactor() * xScale_ - paddingLeft - edgeMargin)
                        : (int) (-paddingLeft + (pos * getTimeScaleFactor() * xScale_) / 60 - edgeMargin), 0);
        requestRefresh();
    }

    /**
     * Inverse of jumpToPosition: returns the second under the cursor line. The divisor is the plot
     * width of six columns, so a column is 60 s at scale 100 (6*60 over six), 720 s at 10 (1.2 h
     * over six) and 7200 s at 1 (12 h over six). Any other scale returns 0.
     */
    public int getTimeAtScroll() {
        if (timeScale == 100) {
            return (int) ((paddingLeft + edgeMargin + getScrollX()) * 6 * 60
                    / (getMeasuredWidth() - paddingLeft - plotRightPad_));
        }
        if (timeScale == 10) {
            return (int) ((paddingLeft + edgeMargin + getScrollX()) * 1.2 * 60.0 * 60.0
                    / (getMeasuredWidth() - paddingLeft - plotRightPad_));
        }
        if (timeScale == 1) {
            return (int) ((paddingLeft + edgeMargin + getScrollX()) * 12 * 60 * 60
                    / (getMeasuredWidth() - paddingLeft - plotRightPad_));
        }
        return 0;
    }

    private final long halfDaySeconds = 12 * 60 * 60;

    /**
     * Derives all pixel metrics from the measured size; until the first measure, xScale_ and
     * yGridStep_ are 0. Example: a 1080 x 600 px view with 90 px left padding, 60 px top padding
     * and no right or bottom padding gives xScale_ 165 and yGridStep_ 67.5.
     */
    private void updateLayoutMetrics() {
        yGridStep_ = (getMeasuredHeight() - paddingTop - plotBottomPad_) / (yDivisions - 1);
        xScale_ = (getMeasuredWidth() - paddingLeft - plotRightPad_) / (xDivisions - 1);

        plotTop_ = paddingTop;
        // The plot reaches the very bottom of the view, so value 0 maps to the bottom edge.
        plotBottom_ = getMeasuredHeight();
        plotHeight_ = plotBottom_ - plotTop_;
        plotWidth_ = getMeasuredWidth() - paddingLeft - plotRightPad_;

        if (centered) {
            edgeMargin = plotWidth_ / 2;
        } else {
            edgeMargin = plotWidth_ / 4;
        }
    }

    /**
     * Content coordinates: the canvas is already shifted by the scroll, so adding getScrollX()
     * keeps these edges fixed on screen.
     */
    private float getPlotLeft() {
        return getScrollX() + paddingLeft;
    }

    private float getPlotRight() {
        return getScrollX() + this.getWidth() - plotRightPad_;
    }

    private void setupPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(dpToPx(20));
    }

    /**
     * Maps a bpm value to a pixel y on the 0–240 scale, capped at the top; 120 lands halfway
     * between plotTop_ and plotBottom_, while negative values are not capped and fall below the
     * bottom.
     */
    private float toY(float v) {
        return (float) (plotBottom_ - toUnitRatio(v) * plotHeight_);
    }

    /**
     * Returns nine x positions, from one column before the first grid line at or right of the
     * plot's left edge to seven columns after it, so partly visible columns on both sides are
     * covered. Example: xScale_ 100 and plot left 250 give startX 300 and positions 200 to 1000.
     */
    private float[] computeGridPositions() {
        float[] xAxisPos = new float[xDivisions + 2];
        final float plotLeft = getPlotLeft();
        float startX = (float) (Math.ceil(plotLeft / xScale_) * xScale_);
        for (int i = 0; i < xDivisions + 2; i++) {
            xAxisPos[i] = startX + xScale_ * (i - 1);
        }
        return xAxisPos;
    }

    /**
     * @return X轴缩放时的比例
     */
    private float getTimeScaleFactor() {
        // Pixels per data index, as a fraction of xScale_: scale 1 gives 1/120 (120 minutes per
        // column), 10 gives 1/12 (12 minutes) and 100 gives 1/60 (60 seconds). Any other scale
        // uses 6 / (43200 / timeScale).
        switch (timeScale) {
            case 1:
                return 1f / 2 / 60;
            case 10:
                return 1f / 12;
            case 100:
                return 1f / 60;
            default:
                return 6f / (halfDaySeconds / timeScale);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever the mode, so wrap_content also fills all offered space.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
        updateLayoutMetrics();
        // Each measure pass resets the view so that time 0 sits under the cursor.
        scrollToPosition(0);
    }

    /**
     * 绘图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid and axes go first so the data line, cursor and bubble are painted over them.
        drawHorizontalGrid(canvas);
        drawBorders(canvas);
        drawTimeAxis(canvas);
        drawThresholds(canvas);
        drawSeries(canvas, textColor, timeScale == 100 ? secondSeries : minuteSeries);
    }

    /**
     * Paints the vertical cursor line in whatever colour the paint already holds (the caller sets
     * lineColor), then restores width and style.
     */
    private void drawCursor(Canvas canvas) {
        int oldColor = paint.getColor();
        float oldStrokeWidth = paint.getStrokeWidth();
        Paint.Style currentStyle = paint.getStyle();

        paint.setColor(oldColor);
        paint.setStrokeWidth(dpToPx(3));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        final float x = getPlotLeft() + edgeMargin;
        canvas.drawLine(x, plotTop_, x, plotBottom_, paint);

        paint.setColor(oldColor);
        paint.setStrokeWidth(oldStrokeWidth);
        paint.setStyle(currentStyle);
    }

    private void drawThresholds(Canvas canvas) {
        paint.setColor(alarmColor);
        paint.setStrokeWidth(dpToPx(1.5f));
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawLine(getPlotLeft(), toY(upperThreshold), getPlotRight(), toY(upperThreshold), paint);
        canvas.drawLine(getPlotLeft(), toY(lowerThreshold), getPlotRight(), toY(lowerThreshold), paint);
    }

    private void drawSeries(Canvas canvas, int seriesColor, ChartSeries series) {
        paint.setColor(seriesColor);
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(dpToPx(12));

        canvas.save();

        clipRect.left = (int) getPlotLeft();
        clipRect.right = (int) getPlotRight();
        clipRect.top = 0;
        clipRect.bottom = getMeasuredHeight();

        canvas.clipRect(clipRect);

        final float gridSpacing = xScale_;

        // Converts the first and last grid positions from pixels to data indices. Example at scale
        // 100 with xScale_ 100: 200 px becomes 200/100/(1/60) = 120 s and 1000 px becomes 600 s.
        int windowStartScans = (int) ((computeGridPositions())[0] / gridSpacing / getTimeScaleFactor());
        int windowEndScans = (int) ((computeGridPositions())[computeGridPositions().length - 1] / gridSpacing
                / getTimeScaleFactor());

        if (timeScale == 100) {
            loadSecondRange(windowStartScans <= 0 ? 0 : windowStartScans, windowEndScans);
        } else {
            loadMinuteRange(windowStartScans <= 0 ? 0 : windowStartScans, windowEndScans);
        }

        // At the start of the data, the first returned point is skipped.
        int left = 0;
        if (windowStartScans <= 0) {
            // if it is leftmost point, make it 1 so as to ignore unwanted
            // data point.
            left = 1;
        }

        PointF[] data = series.getPoints(windowStartScans, windowEndScans);

        // Starts at one data index in pixels, so only a point within one step of the cursor can be
        // selected; each closer hit narrows the window further.
        float minDistXToLine = gridSpacing * getTimeScaleFactor();

        float cursorX = getPlotLeft() + edgeMargin;
        // y stays equal to plotBottom_ when no point qualifies, which is how the code below tells
        // that nothing is selected.
        PointF valid = new PointF(cursorX, plotBottom_);

        for (int i = left; i < data.length; i++) {

            PointF pt = data[i];
            // The last point pairs with itself, which draws a zero-length line.
            PointF nextPt = data[(i + 1 >= data.length) ? (data.length - 1) : (i + 1)];

            // -5 marks a missing value
            if (pt == null || pt.y == -5.0F) {
                continue;
            }

            // A point whose neighbour is missing has no segment, so it is drawn as a dot and still
            // counts for selection.
            if (nextPt == null || nextPt.y == -5.0F) {
                canvas.drawPoint(pt.x * gridSpacing * getTimeScaleFactor(), toY(pt.y), paint);
                if (Math.abs(pt.x * xScale_ * getTimeScaleFactor() - cursorX) < minDistXToLine) {
                    valid.x = pt.x;
                    valid.y = pt.y;
                    minDistXToLine = Math.abs(pt.x * xScale_ * getTimeScaleFactor() - cursorX);
                }
                continue;
            }

            canvas.drawLine(pt.x * gridSpacing * getTimeScaleFactor(), toY(pt.y), nextPt.x * gridSpacing
                    * getTimeScaleFactor(), toY(nextPt.y), paint);
            if (Math.abs(pt.x * xScale_ * getTimeScaleFactor() - cursorX) < minDistXToLine) {
                valid.x = pt.x;
                valid.y = pt.y;
                minDistXToLine = Math.abs(pt.x * xScale_ * getTimeScaleFactor() - cursorX);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);

        drawCursor(canvas);

        // The selection is reported in seconds: minute indices are multiplied by 60.
        if (valid.y != plotBottom_) {
            if (dataSource != null && lastSelectedX != valid.x) {
                dataSource.onSelectionChanged((int) valid.x * (timeScale == 100 ? 1 : 60), valid.y);
                lastSelectedX = valid.x;
            }
            // The dot is held at 8 bpm or above so it stays visible near the bottom; with no
            // selection it sits at 8.
            canvas.drawCircle(cursorX, toY(valid.y < 8 ? 8 : valid.y), dpToPx(8), paint);
            if (showBpmLabel) {
                String timeText = formatTime((int) (valid.x * (timeScale == 100 ? 1 : 60)));
                String bpmText = this.formatBpm((int) (valid.y));
                // The bubble opens downward when the point is in the top half of the view and
                // upward otherwise; its anchor y is held at 30 bpm or above.
                drawBubble(canvas, valid.x * gridSpacing * getTimeScaleFactor() + edgeMargin,
                        toY(valid.y < 30 ? 30 : valid.y), isInTopHalf(toY(valid.y)), bpmText, timeText, "bpm");
            }
        } else {
            canvas.drawCircle(cursorX, toY(8), dpToPx(8), paint);
        }

        paint.setStyle(Paint.Style.STROKE);

        canvas.restore();
    }

    /**
     * Values from 1 to 499 print as the number, 0 prints as "0" and anything else as "--".
     */
    private String formatBpm(int bpm) {
        return (bpm > 0 && bpm < 500) ? ("" + bpm) : (bpm == 0) ? "0" : (bpm == -1) ? "--" : "--";
    }

    /**
     * x定位于值得刻度 y定位于值得大小
     */
    private void drawBubble(Canvas canvas, float x, float y, boolean above, String label, String detail, String unit) {
        // Draws a white rounded bubble with an axisColor outline, showing the value and unit on
        // one line and the time on another. The path's left edge is x - edgeMargin, and all text
        // is placed from that edge; above means the bubble hangs below y.
        x += dpToPx(2);

        buildBubblePath(bubblePath, x, above ? (y + dpToPx(8)) : (y - dpToPx(2)), dpToPx(60), dpToPx(40), dpToPx(4),
                dpToPx(10), dpToPx(15), above);
        // Text reference 43dp past y on the side the bubble opens to; the value sits just below it
        // and the time 6dp above it.
        float textY = above ? (y + dpToPx(43)) : (y - dpToPx(43));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dpToPx(1));

        canvas.drawPath(bubblePath, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axisColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bubblePath, paint);

        paint.setColor(Color.parseColor("#525f79"));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPx(14));

        float labelWidth = paint.measureText(label);
        canvas.drawText(label, x - edgeMargin + dpToPx(10), textY + paint.getTextSize() - dpToPx(2), paint);

        paint.setTextSize(dpToPx(10));
        paint.setColor(Color.parseColor("#a3a3a3"));
        canvas.drawText(unit, x - edgeMargin + labelWidth + dpToPx(12), textY + paint.getTextSize() + dpToPx(2), paint);

        paint.measureText(detail);
        canvas.drawText(detail, x - edgeMargin + dpToPx(6), textY - dpToPx(6), paint);
    }

    /**
     * Draws a dashed vertical line at each grid position and, above the plot, a time label for
     * every column index above 0. Index n reads as n*2 hours at scale 1, TimeFormatter of n*720
     * seconds at scale 10, and of n*60 seconds at scale 100.
     */
    private void drawTimeAxis(Canvas canvas) {

        paint.setColor(axisColor);
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(dpToPx(14));

        canvas.save();

        clipRect.left = (int) getPlotLeft();
        clipRect.right = (int) getPlotRight();
        clipRect.top = 0;
        clipRect.bottom = (int) plotBottom_;

        // Clipping to the plot keeps the lines left of paddingLeft out of the label gutter.
        canvas.clipRect(clipRect);

        float[] pos = computeGridPositions();

        String timeText = "";

        for (float value : pos) {

            paint.setStyle(Paint.Style.STROKE);

            gridPath.reset();
            gridPath.moveTo(value, plotBottom_);
            gridPath.lineTo(value, plotTop_);

            paint.setPathEffect(dashEffect);
            canvas.drawPath(gridPath, paint);
            paint.setPathEffect(null);

            if (showTimeLabels && Math.round(value / xScale_) > 0) {
                switch (timeScale) {
                    case 1:
                        timeText = "" + (Math.round(value / xScale_) * 2) + "h";
                        break;
                    case 10:
                        timeText = TimeFormatter.format(Math.round(value / xScale_) * 12 * 60);
                        break;
                    case 100:
                        timeText = TimeFormatter.format(Math.round(value / xScale_) * 60);
                        break;
                }

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                canvas.drawText(timeText, value - dpToPx(8), plotTop_ - dpToPx(3), paint);
                paint.setColor(axisColor);

            }

        }

        canvas.restore();
    }

    /**
     * Draws a translucent black line along the plot top and another 2dp above the bottom, across
     * the whole visible width.
     */
    private void drawBorders(Canvas canvas) {
        paint.setColor(Color.parseColor("#40000000"));
        paint.setStyle(Paint.Style.FILL);

        paint.setPathEffect(null);
        paint.setStrokeWidth(dpToPx(2));
        canvas.drawLine(getScrollX(), plotTop_, getScrollX() + getWidth(), plotTop_, paint);
        canvas.drawLine(getScrollX(), plotBottom_ - dpToPx(2), getScrollX() + getWidth(), plotBottom_ - dpToPx(2),
                paint);
    }

    /**
     * 绘制横线并且于每条横线之间产生空内容
     */
    private void drawHorizontalGrid(Canvas canvas) {
        // Draws solid lines at each of the eight 30 bpm steps, labelled 30 to 240 in the left
        // gutter, plus a dashed line half a band below each, at 15, 45 up to 225 bpm.
        paint.setColor(axisColor);
        paint.setStrokeWidth(dpToPx(1));
        paint.setTextSize(dpToPx(14));
        paint.setStyle(Paint.Style.STROKE);

        canvas.save();

        clipRect.left = getScrollX();
        clipRect.right = getScrollX() + getMeasuredWidth();
        // The clip starts 3dp below the top so the border line is not overdrawn.
        clipRect.top = (int) (plotTop_ + dpToPx(3));
        clipRect.bottom = (int) plotBottom_;

        canvas.clipRect(clipRect);

        for (int i = 1; i < yDivisions; i++) {
            gridPath.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(dashEffect);
            paint.setColor(gridColor);
            gridPath.moveTo(getPlotLeft(), plotBottom_ - yGridStep_ * (i - 0.5f));
            gridPath.lineTo(getPlotRight(), plotBottom_ - yGridStep_ * (i - 0.5f));
            canvas.drawPath(gridPath, paint);
            paint.setPathEffect(null);
            if (showValueLabels) {
                float valueLabelWidth = paint.measureText("" + i * 30);
                paint.setStyle(Paint.Style.FILL);

                paint.setColor(textColor);
                canvas.drawText("" + i * 30, getPlotLeft() - dpToPx(14) - valueLabelWidth / 2, plotBottom_ - yGridStep_
                        * i, paint);
                paint.setColor(axisColor);
            }
            canvas.drawLine(getPlotLeft(), plotBottom_ - yGridStep_ * i, getPlotRight(), plotBottom_ - yGridStep_ * i,
                    paint);
        }

        paint.setPathEffect(null);

        canvas.restore();
    }

    public float dpToPx(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    private double toUnitRatio(float value) {
        // Dividing by 240 makes the full plot height cover 0–240 bpm; only the top end is capped.
        final double ratio = (value - 0) / 240.0;
        return ratio >= 1.0 ? 1.0 : ratio;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Masking strips the pointer index, so ACTION_POINTER_DOWN is recognised for any second
        // finger.
        final int actionCode = action & MotionEvent.ACTION_MASK;
        boolean handled = false;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                zoomLimitHit = false;
                lastTouchX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (zoomLimitHit) {
                    Toast.makeText(getContext(), "不支持放缩", Toast.LENGTH_SHORT).show();
                    zoomLimitHit = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                zoomDetector = new ZoomGestureTracker(
                        getWidth(),
                        PointGeometry.getPinchDistance(new PointF(event.getX(0), event.getY(0)),
                                new PointF(event.getX(1), event.getY(1))));
                break;
            case MotionEvent.ACTION_MOVE:
                int motionPosition = (int) event.getX();
                int offset = lastTouchX - motionPosition;

                // 超过触摸阈值时禁止父控件拦截事件
                if (Math.abs(offset) > touchSlop) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    Log.v("matrix", "detacted slop:" + Math.abs(offset) + ",allow more than:" + touchSlop);
                }

                // Single-finger moves stop here; panning is left to the gesture detector below.
                if (event.getPointerCount() <= 1) {
                    break;
                }

                PointF posOne = new PointF(event.getX(0), event.getY(0));
                PointF posTwo = new PointF(event.getX(1), event.getY(1));

                float distanceBetween = PointGeometry.getPinchDistance(posOne, posTwo);
                // zoomDetector is assigned on ACTION_POINTER_DOWN, which comes before any
                // two-pointer move.
                ZoomGestureTracker.ZoomDirection zm = zoomDetector.detectDirection(distanceBetween);

                if (zm == null) {
                    break;
                }

                // Read before the scale changes, so the same second can be put back under the
                // cursor after the switch.
                int centerAtTime = getTimeAtScroll();
                // Steps one level per detected pinch: zooming in goes 1 → 10 → 100 and zooming out
                // goes 100 → 10 → 1, and both steps between 10 and 100 need zoomInAllowed.
                switch (zm) {
                    case ZoomIn:
                        switch (timeScale) {
                            case 1:
                                timeScale = 10;
                                break;
                            case 10:
                                if (zoomInAllowed) {
                                    timeScale = 100;
                                } else {
                                    zoomLimitHit = true;
                                }
                                break;
                            case 100:
                                Log.d("LinearChart", "已经是最大倍数");
                                break;
                        }
                        break;
                    case ZoomOut:
                        switch (timeScale) {
                            case 1:
                                Log.d("LinearChart", "当前已经是最小倍数");
                                break;
                            case 10:
                                timeScale = 1;
                                break;
                            case 100:
                                if (zoomInAllowed) {
                                    timeScale = 10;
                                } else {
                                    zoomLimitHit = true;
                                }
                                break;
                        }
                        break;
                }
                scrollToPosition(centerAtTime);
                requestRefresh();
                break;
        }

        // Only single-pointer events reach the gesture detector, so a pinch does not also pan or
        // fling.
        if (event.getPointerCount() == 1) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Drops queued scroll messages and halts any fling, so a new touch starts from a still view.
     */
    private void stopScrolling() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(-1);
        scroller.forceFinished(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        clearAnimation();
        stopScrolling();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls by the drag delta through the handler so that the bounds clamp runs on every
        // step.
        Message msg = new Message();
        msg.arg1 = (int) distanceX;
        msg.what = 1;
        handler.sendMessage(msg);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling travels 30% of the velocity in pixels, opposite to its sign, over 600 ms;
        // computeScroll then feeds each frame to the handler.
        scroller.startScroll(this.getScrollX(), 0, -(int) (velocityX * 0.3), 0, 600);
        return false;
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame posts a what 2 message that moves to its
        // current x and clamps it.
        if (scroller.computeScrollOffset()) {
            handler.sendEmptyMessage(2);
            postInvalidate();
        }
    }

    public void requestRefresh() {
        // Posts a what -1 message, which only clamps the scroll and redraws.
        handler.sendEmptyMessage(-1);
    }

    /**
     * Builds a rounded width-by-height box with corners of size radius and a pointer whose base
     * spans from edgeMargin to edgeMargin + indent along the box, measured from the left edge x -
     * edgeMargin. With inverse, the pointer is on top and its tip is at (x, y); otherwise the body
     * sits above and the tip is 2*radius above y.
     */
    private void buildBubblePath(Path path, float x, float y, float width, float height, float radius, float indent,
                                 float arrowHeight, boolean inverse) {

        path.reset();

        if (inverse) {
            final float left = x - edgeMargin;
            float top = y + arrowHeight;

            path.moveTo(left, top + radius);
            path.quadTo(left, top, left + radius, top);

            path.lineTo(left + edgeMargin, top);
            path.lineTo(left + edgeMargin, top - arrowHeight);
            path.lineTo(left + indent + edgeMargin, top);

            path.lineTo(left + width - radius, top);
            path.quadTo(left + width, top, left + width, top + radius);
            path.lineTo(left + width, top + height - radius);
            path.quadTo(left + width, top + height, left + width - radius, top + height);
            path.lineTo(left + radius, top + height);
            path.quadTo(left, top + height, left, top + height - radius);
            path.lineTo(left, top + radius);
        } else {
            final float left = x - edgeMargin;
            float top = y - arrowHeight - height - 2 * radius;

            path.moveTo(left, top + radius);
            path.quadTo(left, top, left + radius, top);
            path.lineTo(left + width - radius, top);
            path.quadTo(left + width, top, left + width, top + radius);
            path.lineTo(left + width, top + height - radius);
            path.quadTo(left + width, top + height, left + width - radius, top + height);

            path.lineTo(left + indent + edgeMargin, top + height);
            path.lineTo(left + edgeMargin, top + height + arrowHeight);
            path.lineTo(left + edgeMargin, top + height);
            path.lineTo(left + radius, top + height);
            path.quadTo(left, top + height, left, top + height - radius);
            path.lineTo(left, top + radius);
        }
    }

    private boolean isInTopHalf(float y) {
        // Compares against half the measured view height in pixels.
        return y <= getMeasuredHeight() / 2;
    }

    private String formatTime(int seconds) {
        // Adds the offset to startTimeMillis and formats it as a 24-hour clock time in the default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.startTimeMillis + seconds * 1000);
        return format.format(cal.getTime());
    }
}
