/*
 * Draws a horizontal scale of equal-width colored segments, one per Range, with each range's label
 * under its segment, boundary values above the gaps, and a capsule-shaped pointer marking the
 * current value. setData stores the ranges, value and number format, places the pointer anchor and
 * schedules a redraw. onDraw lays out the segments from the measured width, then draws the pointer
 * using getCurValuePosition and getCurValueColor. Both of those find the value's range with the
 * same open/closed-end test, and pin values outside the scale to the range with the lowest lower
 * bound or the highest upper bound.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.sellarel.cloud.base.util.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GradientView extends View {

    /**
     * One band of the scale. A value belongs to it when it lies strictly between the bounds, or
     * equals a bound whose close flag is true. The color must be a string that Color.parseColor
     * accepts, such as "#RRGGBB", because onDraw parses it on every draw.
     */
    public static class Range {
        private float lowerBound;
        private float upperBound;

        private boolean isLowerClose;
        private boolean isUpperClose;

        private String label; // 显示的label
        private String color; // 色值

        /**
         * The Float bounds are unboxed into float fields, so a null bound throws
         * NullPointerException here.
         */
        public Range(Float lowerBound, Float upperBound, String label, String color, boolean isLowerClose,
                     boolean isUpperClose) {
            super();
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.label = label;
            this.color = color;
            this.isLowerClose = isLowerClose;
            this.isUpperClose = isUpperClose;
        }

        public float getUpperBound() {
            return upperBound;
        }

        public void setUpperBound(float upperBound) {
            this.upperBound = upperBound;
        }

        public float getLowerBound() {
            return lowerBound;
        }

        public void setLowerBound(float lowerBound) {
            this.lowerBound = lowerBound;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public boolean isLowerClose() {
            return isLowerClose;
        }

        public void setLowerClose(boolean isLowerClose) {
            this.isLowerClose = isLowerClose;
        }

        public boolean isUpperClose() {
            return isUpperClose;
        }

        public void setUpperClose(boolean isUpperClose) {
            this.isUpperClose = isUpperClose;
        }

    }

    /**
     * Shows one decimal place, so a boundary of 24 is drawn as "24.0".
     */
    private static final DecimalFormat DEFAULT_DECIAML_FORMAT = new DecimalFormat("0.0");

    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    private Paint triPaint = new Paint();
    private Path path = new Path();
    /**
     * Pointer anchor: x is the value's horizontal position and y is the center of the pointer's
     * top circle. setData fills it, and onDraw fills it again if the view had no height at that
     * time.
     */
    private PointF pointF = new PointF();
    private List<Range> ranges = new ArrayList<>(); // 范围
    private float curVal = 0; // 当前值
    /**
     * When false the pointer is hidden, while segments and labels are still drawn.
     */
    private boolean isLeagel;


    /**
     * Field initializers run after the View super constructor, so getContext() is already
     * available for these dp-to-pixel conversions.
     */
    private int partInterval = BitmapUtils.dpToPx(getContext(), 4);  //分段之间的间隔。
    private int partHeight = BitmapUtils.dpToPx(getContext(), 6); //分段的高度。

    /**
     * The pointer is a white capsule of this radius, overlaid by a capsule of radiusIn in the
     * range color, which leaves a white rim about 1dp wide.
     */
    private float radiusOut = BitmapUtils.dpToPx(getContext(), 3);
    private float radiusIn = BitmapUtils.dpToPx(getContext(), 2);

    private DecimalFormat showDecimalFormat = DEFAULT_DECIAML_FORMAT;
    private int pdLeft = BitmapUtils.dpToPx(getContext(), 3);
    private int pdRight = BitmapUtils.dpToPx(getContext(), 3);

    public void setData(List<Range> ranges, float curVal, boolean isLeagel) {
        // Resets to one decimal, so a format passed to the other overload does not carry over.
        this.showDecimalFormat = DEFAULT_DECIAML_FORMAT;
        this.isLeagel = isLeagel;
        this.ranges = ranges;
        this.curVal = curVal;
        pointF.x = getCurValuePosition();
        // Puts the pointer's top circle 5 px above the bar, whose top is at two fifths of the view
        // height. Before layout the measured height is 0, which gives -5 and makes onDraw
        // recompute the anchor.
        pointF.y = (0 + getMeasuredHeight() / 5.0f * 2 - 5);
        this.postInvalidate();
    }

    public void setData(List<Range> ranges, float curVal, boolean isLeagel, DecimalFormat showDecimalFormat) {
        this.showDecimalFormat = showDecimalFormat;
        this.isLeagel = isLeagel;
        this.ranges = ranges;
        this.curVal = curVal;
        pointF.x = getCurValuePosition();
        pointF.y = (0 + getMeasuredHeight() / 5.0f * 2 - 5);
        this.postInvalidate();
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaintComponent();
    }

    public GradientView(Context context) {
        super(context);
        initPaintComponent();
    }

    /**
     * Replaces the paints made by the field initializers. paint's gray is overwritten per segment
     * in onDraw, and triPaint's color per pointer layer.
     */
    private void initPaintComponent() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#7b7b7b"));
        paint.setStrokeWidth(3);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setTextSize(BitmapUtils.dpToPx(getContext(), 14));
        textPaint.setColor(Color.parseColor("#555555"));
        textPaint.setTextAlign(Align.CENTER);
        triPaint = new Paint();
        triPaint.setStrokeWidth(3);
        triPaint.setStyle(Style.FILL_AND_STROKE);
        triPaint.setColor(Color.parseColor("#7b7b7b"));
        triPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(FillType.EVEN_ODD);
        paint.setStyle(Style.FILL);
        // 宽高
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // 各段 宽带
        int stRectWidth = Math.round((float) (w - pdLeft - pdRight - partInterval * (ranges.size() - 1))
                / (float) ranges.size());

        // Segments share the width left after padding and gaps. Example: w = 300, pdLeft = pdRight
        // = 9, partInterval = 12 and three ranges give (300 - 9 - 9 - 24) / 3 = 86, so segments
        // start at 9, 107 and 205, and the last ends at 291 = w - pdRight.
        for (int i = 0; i < ranges.size(); i++) {

            // 色段 及 文字
            paint.setColor(Color.parseColor(ranges.get(i).getColor()));
            path.reset();
            path.setFillType(FillType.EVEN_ODD);
            // Each segment is a rectangle hanging partHeight down from two fifths of the view
            // height.
            path.moveTo(pdLeft + (partInterval + stRectWidth) * i, h / 5f * 2); //画矩形
            path.lineTo(pdLeft + (partInterval + stRectWidth) * i + stRectWidth, h / 5f * 2);
            path.lineTo(pdLeft + (partInterval + stRectWidth) * i + stRectWidth, h / 5f * 2 + partHeight);
            path.lineTo(pdLeft + (partInterval + stRectWidth) * i, h / 5f * 2 + partHeight);
            path.lineTo(pdLeft + (partInterval + stRectWidth) * i, h / 5f * 2);
            path.close();
            canvas.drawPath(path, paint);

            // Labels are centered under their segment at nine tenths of the height, using
            // textPaint's center alignment.
            canvas.drawText(ranges.get(i).getLabel(), pdLeft + (partInterval + stRectWidth) * i + stRectWidth / 2f,
                    h * 9f / 10f, textPaint);

        }


        //画相邻色段之间的分割文字
        for (int i = 1; i < ranges.size(); i++) {
            // Centered at a quarter of the height in the gap before segment i, showing only range
            // i's lower bound, so the first lower bound and the last upper bound are never
            // printed. With the numbers above, the first boundary sits at 9 + 98 - 6 = 101, midway
            // between 95 and 107.
            canvas.drawText(showDecimalFormat.format(ranges.get(i).getLowerBound()), pdLeft
                    + (partInterval + stRectWidth) * i - partInterval / 2f, h / 4f, textPaint);
        }

        if (getCurValuePosition() < 0 || !isLeagel)                                    //无有效值或数据不合法时不绘制指针
            return;

        // Covers setData called before layout, when pointF.y was computed from a zero height.
        if (pointF.y <= 0) {
            pointF.x = getCurValuePosition();
            pointF.y = (0 + getMeasuredHeight() / 5.0f * 2 - 5);
        }

        path.reset();
        path.setFillType(FillType.EVEN_ODD);
        //画外部圆
        path.addCircle(pointF.x, pointF.y, radiusOut, Direction.CW);
        // A circle at the anchor and one 11dp lower, joined by a rectangle as wide as the circles,
        // form a vertical capsule that crosses the bar.
        path.addCircle(pointF.x, pointF.y + BitmapUtils.dpToPx(getContext(), 11), radiusOut, Direction.CW);
        path.addRect(pointF.x - radiusOut, pointF.y, pointF.x + radiusOut, pointF.y + BitmapUtils.dpToPx(getContext(), 11), Direction.CW);
        path.close();

        triPaint.setColor(Color.WHITE);
        canvas.drawPath(path, triPaint);

        //画内部圆
        path.reset();
        path.addCircle(pointF.x, pointF.y, radiusIn, Direction.CW);
        path.addCircle(pointF.x, pointF.y + BitmapUtils.dpToPx(getContext(), 11), radiusIn, Direction.CW);
        path.addRect(pointF.x - radiusIn, pointF.y, pointF.x + radiusIn, pointF.y + BitmapUtils.dpToPx(getContext(), 11), Direction.CW);
        path.close();

        // Inner layer takes the color of the range holding curVal, or white when there is none.
        triPaint.setColor(Color.parseColor(getCurValueColor()));
        canvas.drawPath(path, triPaint);

    }

    /**
     * 当前值对应位置
     */
    private float getCurValuePosition() {
        // Zero or negative values have no position; -1 tells onDraw to skip the pointer.
        if (curVal <= 0)
            return -1;

        int w = getMeasuredWidth();
        if (ranges == null || ranges.isEmpty() || getMinRange() == null || getMaxRange() == null)
            return (float) w / 2;

        // Same segment width formula as onDraw, so the pointer lines up with the drawn segments.
        int stRectWidth = Math.round((float) (w - pdLeft - pdRight - partInterval * (ranges.size() - 1))
                / (float) ranges.size());

        // Values at or beyond the extremes are pinned to the bar's ends rather than extrapolated.
        if (curVal <= getMinRange().getLowerBound())
            return pdLeft;
        if (curVal >= getMaxRange().getUpperBound())
            return w - pdRight;

        for (int i = 0; i < ranges.size(); i++) {
            Range r = ranges.get(i);
            // Interpolates linearly inside segment i. Example: with ranges [18.5,24), [24,28),
            // [28,40], the layout above and curVal 26, the match is i = 1, giving 9 + 98 + (26 -
            // 24) / (28 - 24) * 86 = 150.
            if ((curVal > r.getLowerBound() && curVal < r.getUpperBound())
                    || (r.isLowerClose() && curVal == r.getLowerBound())
                    || (r.isUpperClose() && curVal == r.getUpperBound()))
                return pdLeft + i * (partInterval + stRectWidth) + (curVal - r.getLowerBound())
                        / (r.getUpperBound() - r.getLowerBound()) * stRectWidth;
        }

        // Reached when curVal lies in no range, such as a gap between ranges or an open bound that
        // no neighbor closes; the pointer is then centered.
        return (float) w / 2;
    }

    /**
     * 当前值对应指针颜色
     */
    private String getCurValueColor() {

        if (ranges == null || ranges.isEmpty() || getMinRange() == null || getMaxRange() == null)
            return "#FFFFFF";

        // Out-of-scale values take the color of the end range they are pinned to in
        // getCurValuePosition.
        if (curVal >= getMaxRange().getUpperBound())
            return getMaxRange().getColor();
        if (curVal <= getMinRange().getLowerBound())
            return getMinRange().getColor();

        for (int i = 0; i < ranges.size(); i++) {
            Range r = ranges.get(i);
            if ((curVal > r.getLowerBound() && curVal < r.getUpperBound())
                    || (r.isLowerClose() && curVal == r.getLowerBound())
                    || (r.isUpperClose() && curVal == r.getUpperBound()))
                return r.getColor();
        }

        return "#FFFFFF";
    }

    /**
     * Returns the range with the smallest lower bound, keeping the earliest on ties, or null for
     * an empty list. -1 also means "nothing found yet", so the scan expects non-negative bounds.
     */
    private Range getMinRange() {
        int subIndex = -1;
        float min = -1;
        for (int i = 0; i < ranges.size(); i++) {
            Range r = ranges.get(i);
            if (min < 0 || r.getLowerBound() < min) {
                min = r.getLowerBound();
                subIndex = i;
            }
        }

        if (subIndex >= 0) {
            return ranges.get(subIndex);
        } else {
            return null;
        }
    }

    /**
     * Mirrors getMinRange for the largest upper bound, with the same tie and empty-list behavior.
     */
    private Range getMaxRange() {
        int subIndex = -1;
        float max = -1;
        for (int i = 0; i < ranges.size(); i++) {
            Range r = ranges.get(i);
            if (max < 0 || r.getUpperBound() > max) {
                max = r.getUpperBound();
                subIndex = i;
            }
        }

        if (subIndex >= 0) {
            return ranges.get(subIndex);
        } else {
            return null;
        }
    }

}
