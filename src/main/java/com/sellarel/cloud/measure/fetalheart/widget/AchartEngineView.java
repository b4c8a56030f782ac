/*
 * Draws a scrolling line chart on a plain Android View: a grid of solid and dashed horizontal
 * lines, vertical time lines, the values joined by smooth cubic segments, a cursor line at the
 * newest value and a round marker. The first onDraw fixes the plot width and the x position of
 * each of pointCount slots, and later draws reuse them, so the view needs its final size before
 * that first draw. Values pass through the overridable filterValues hook, are turned into screen
 * points by mapToPoints and are stroked by drawSmoothCurve. Once enough values exist, the vertical
 * grid lines move left by scrollOffset.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AchartEngineView extends View {

    /**
     * 横向缩小的比例,缩小zoom倍之后显示
     */
    private int zoom = 5;

    /**
     * 采样点个数( 本次体征数据应该有 n 个原始数据；)
     */
    private int pointCount = 0;

    /**
     * 最大值,峰值
     */
    private int maxValue = 100;

    /**
     * 垂直的最小值
     */
    private int minValue = 0;

    /**
     * 垂直线个数
     */
    private int verticalLineCount = 8;

    /**
     * 非等分时, 数据标签偏移量
     */
    private int labelOffset = 0;

    Context context;

    /**
     * 点集
     */
    private Point points[] = new Point[100];/* 100 points */

    public AchartEngineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public AchartEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AchartEngineView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 曲线图底部的Y坐标
     */
    int bottomY = 0;

    /**
     * 水平方向的阶梯值,单位:格
     */
    private int step = 10;

    String unit = "min";
    String suffix = "";

    /**
     * 距离顶部的间距
     */
    private int topOffset = 0;

    /**
     * 距离底部的间距
     */
    private int bottomPadding = 0;

    /**
     * 背景
     */
    int backgroundRes = 0;

    /**
     * 原始值
     */
    ArrayList<Integer> values;

    ArrayList<Integer> scaledValues;

    /**
     * Screen x of each slot, filled once on the first draw: slot i sits at leftMargin + plotWidth
     * * i / pointCount.
     */
    ArrayList<Double> xPositions = new ArrayList<>();

    /**
     * When true the marker sits on the newest point, otherwise on the point at currentIndex.
     */
    private boolean showLastPoint = true;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundRes != 0) {
            setBackgroundResource(backgroundRes);
        }

        int viewHeight = getHeight();
        // bottomY is set only while it is still 0, so it keeps the first measured height for the
        // life of the view.
        if (bottomY == 0) {
            bottomY = viewHeight - bottomPadding;
        }
        // Number of horizontal bands: with the defaults, (100 - 0) / 10 gives 10. It must be at
        // least 1, because bottomY is divided by it below.
        int verticalLineNumber = (maxValue - minValue) / step;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        Paint verticalLinePaint = new Paint();
        verticalLinePaint.setStyle(Paint.Style.STROKE);
        verticalLinePaint.setColor(Color.GRAY);

        // Runs once. The plot is made zoom times wider than the visible area right of the margin,
        // so about pointCount / zoom slots fit on screen. For a 1080 px view at density 2, the
        // margin is 100 px and plotWidth becomes 980 * 5 = 4900.
        if (!initialized) {
            /* 初始数值 */
            plotWidth = getWidth();
            leftMargin = 50;
            leftMargin = dpToPx(context, leftMargin);
            plotWidth -= leftMargin;
            plotWidth *= zoom;

            for (int i = 0; i < getPointCount(); i++) {
                xPositions.add(leftMargin + plotWidth * 1.0 / getPointCount() * i);
            }

            initialized = true;
        }

        // Lines go from the bottom (i = 0) upwards: with bottomY 500 and 10 bands, line i sits at
        // 500 - 50 * i plus topOffset. The first and last lines are solid and cross the margin,
        // even lines are solid with a label centred in the margin, and odd lines are dashed.
        for (int i = 0; i < verticalLineNumber + 1; i++) {
            // 水平线的Y坐标
            int pointY = bottomY - bottomY / verticalLineNumber * i + topOffset;

            // 起始点线显示实线
            if (i == 0) {
                canvas.drawLine(0, pointY, plotWidth + leftMargin, pointY, paint);
            } else if (i == verticalLineNumber) {
                // 最后一条线也显示实线,不可复用第一根线
                canvas.drawLine(0, pointY, plotWidth + leftMargin, pointY, paint);
            }
            // 间隔显示
            else if (i % 2 == 0) {
                canvas.drawLine(leftMargin, pointY, plotWidth + leftMargin, pointY, paint);
                drawLabel((i * step) + getMaxValue() + suffix, leftMargin / 2, pointY, canvas);
            } else {
                path.reset();
                path.moveTo(leftMargin, pointY);
                path.lineTo(plotWidth + leftMargin, pointY);
                verticalLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
                canvas.drawPath(path, verticalLinePaint);
            }
        }

        // Scrolling starts once pointCount / zoom values exist, which is one screen's worth. From
        // then on every further value shifts the plot one more point spacing, so the shift counts
        // values, not draws.
        if (values != null && values.size() >= getPointCount() / zoom) {
            scrollOffset = plotWidth * 1.0f / getPointCount(); // 滚动偏移量
            // With pointCount 100 and zoom 5, scrolling starts at 20 values; at 25 values
            // scrollSteps is 6, and the lines move left by 6 * plotWidth / 100.
            scrollSteps = values.size() - getPointCount() / zoom + 1;
            scrollOffset = scrollOffset * scrollSteps;
        }

        paint.setColor(Color.GRAY);
        // Vertical lines are spaced plotWidth / verticalLineCount apart, solid with a label when
        // even and dashed when odd; a line shifted left of the margin is skipped.
        for (int i = 0; i < verticalLineCount; i++) {
            // 竖向直线间距 = 总显示长度除以直线个数
            int dataPointX = (int) (0 - scrollOffset + leftMargin + plotWidth / verticalLineCount * i);

            if (i % 2 == 0){
                if ( dataPointX >= leftMargin) {
                    canvas.drawLine(dataPointX, topOffset, 0 + dataPointX, bottomY + topOffset, paint);
                    // 数据标签
                    drawLabel(i / 2 + getLabelOffset() + unit, dataPointX, topOffset, canvas);
                }
            } else {
                if ( dataPointX >= leftMargin){
                    path.reset();
                    path.moveTo(dataPointX, topOffset);
                    path.lineTo(dataPointX, bottomY + topOffset);
                    verticalLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
                    canvas.drawPath(path, verticalLinePaint);
                }
            }
        }

        if (values == null || values.size() == 0) return;

        scaledValues = filterValues(values);
        // 绑定点集数据
        if (scaledValues == null) return;

        // values must hold no more than pointCount entries, because each value takes its x from
        // the matching slot in xPositions.
        points = mapToPoints(scaledValues, xPositions, minValue - maxValue, bottomY);

        paint.setColor(0xffc0c7ce);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        drawSmoothCurve(points, canvas, paint);

        paint.setColor(0xffff0000);
        paint.setStyle(Paint.Style.FILL);

        // The cursor line stands at the slot of the newest value, index size - 1.
        int currentX = getValues().size();
        paint.setColor(0xff3edada);

        canvas.drawLine(0 + leftMargin + plotWidth * 1.0f / getPointCount() * (currentX - 1), topOffset, 0 + leftMargin
                + plotWidth * 1.0f / getPointCount() * (currentX - 1), bottomY + topOffset, paint);

        if (showLastPoint)
            canvas.drawCircle(points[points.length-1].x, points[points.length-1].y, 10, paint);
        else
            canvas.drawCircle(points[getCurrentIndex()].x, points[getCurrentIndex()].y, 10, paint);
    }

    private int currentIndex = 0;

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Joins consecutive points with cubic Bézier segments. Both control points take the segment's
     * middle x, and they take the start y and the end y, so the curve leaves and enters each point
     * level. For (0,100) to (10,50) the controls are (5,100) and (5,50). Fewer than two points
     * draw nothing.
     */
    private void drawSmoothCurve(Point[] points2, Canvas canvas, Paint mPaint) {

        Point startp = new Point();
        Point endp = new Point();
        for (int i = 0; i < points2.length - 1; i++) {
            startp = points2[i];
            endp = points2[i + 1];
            int midx = (startp.x + endp.x) / 2;
            Point p1 = new Point();
            Point p2 = new Point();
            p1.y = startp.y;
            p1.x = midx;
            p2.y = endp.y;
            p2.x = midx;
            Path mPath = new Path();
            mPath.moveTo(startp.x, startp.y);
            mPath.cubicTo(p1.x, p1.y, p2.x, p2.y, endp.x, endp.y);
            canvas.drawPath(mPath, mPaint);
        }
    }

    Path path = new Path();

    /**
     * x comes from the slot positions, and y scales each value's distance below maxValue by
     * bottomY over the value range. yLength is passed as minValue - maxValue, so larger values
     * land higher on screen.
     */
    private Point[] mapToPoints(ArrayList<Integer> scaledObject, ArrayList<Double> xValues, int yLength, int yBottom) {
        Point[] points = new Point[scaledObject.size()];
        for (int i = 0; i < scaledObject.size(); i++) {
            // With minValue 0, maxValue 100 and yBottom 500, the value 100 maps to 0, 60 maps to
            // 500 * 0.4 = 200, and 0 maps to 500. bottomPadding is then added to each y.
            int pointY = (int) (yBottom * ((scaledObject.get(i) - maxValue) *1.0 / yLength));
            points[i] = new Point(xValues.get(i).intValue(), pointY + bottomPadding);
        }
        return points;
    }

    /**
     * 绘制数据标签
     *
     * @param label
     * @param x
     * @param y
     * @param canvas
     */
    private void drawLabel(String label, int x, int y, Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setAlpha(255);
        mPaint.setTextSize(30);
        mPaint.setTypeface(Typeface.create("宋体", Typeface.ITALIC));
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, x, y, mPaint);
    }

    /**
     * Rounds half up, then truncates: 50 dp at density 1.5 gives 75.5, which becomes 75.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public int getLabelOffset() {
        return labelOffset;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public ArrayList<Integer> getValues() {
        return values;
    }

    int plotWidth = 0;
    int leftMargin = 0;
    /**
     * Set once the first draw has fixed plotWidth, leftMargin and xPositions.
     */
    private boolean initialized = false;

    int scrollSteps = 0;

    /**
     * Pixels the vertical grid lines are shifted left; stays 0 until the scrolling threshold is
     * reached.
     */
    float scrollOffset = 0;

    /**
     * Applied to the values before plotting. It returns the list unchanged here and can be
     * overridden; a null result skips the curve.
     */
    public ArrayList<Integer> filterValues(ArrayList<Integer> values){
        return values;
    }
}
