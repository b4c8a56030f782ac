/*
 * Draws a series of integer samples as a smooth line made of cubic Bézier segments. Each onDraw
 * clears and refills the x positions, spreading the values evenly from a 10 dp left margin across
 * the width. It maps every value to a y relative to a baseline fixed on the first draw, and passes
 * the resulting points to drawCurve. The package-visible list values is read on every draw; when
 * it is null or empty, nothing beyond the base View drawing appears.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MeasureWaveView extends View {



    /**
     * Rebuilt from values on every draw; drawCurve joins each pair of neighbouring entries.
     */
    private Point[] points;
    private int pointCount = 0;

    /**
     * Reference value that maps to the baseline: a sample equal to scaleRef lands at y = baseline
     * + topOffset, and larger samples sit higher on screen.
     */
    private int scaleRef = 100;
    private int scaleMin = 0;
    private int gridSpacing = 8;

    private int padding = 0;
    private int paddingTop = 0;
    /**
     * Zero means not yet measured; onDraw fills it once from the view height.
     */
    int baseline = 0;
    private int lineWidth = 10;
    private int offsetTop = 0;
    private int topOffset = 0;
    int lastIndex = 0;
    ArrayList<Double> xPositions = new ArrayList<>();
    int drawWidth = 0;
    int marginLeft = 0;
    ArrayList<Integer> values;
    ArrayList<Integer> filteredValues;
    float offsetX = 0;
    /**
     * Kept for the dp-to-pixel conversion of the left margin in onDraw.
     */
    Context context;

    Path path = new Path();
    private int mode = 0;
    private boolean isRunning = false;

    int sampleIndex = 0;

    public MeasureWaveView(Context context) {
        super(context);
        this.context = context;
    }

    public MeasureWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MeasureWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = this.getHeight();
        // Set only while still zero, so later height changes do not move the baseline; with
        // topOffset at 0 it equals the first measured height.
        if (baseline == 0)
            baseline = height - topOffset;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        Paint paintGrid = new Paint();
        paintGrid.setStyle(Paint.Style.STROKE);
        paintGrid.setColor(Color.GRAY);


        drawWidth = this.getWidth();

        marginLeft = dpToPx(context, 10);
        drawWidth = drawWidth - marginLeft;

        //计算每个点的横坐标
        xPositions.clear();
        pointCount = values == null ? 0 : values.size();
        // Example: width 500 at density 2 gives marginLeft 20 and drawWidth 480, so four values
        // get x 20, 140, 260 and 380, and the last point stays short of the right edge.
        for (int i = 0; i < this.getPointCount(); i++) {
            xPositions.add(marginLeft + drawWidth * 1.0 / this.getPointCount() * i);
        }

        // The empty check comes after the clear, so stale positions from an earlier draw are
        // dropped as well.
        if(values == null || values.size() == 0){
            return;
        }

        filteredValues = filterValues(values);
        if (filteredValues == null)
            return;

        // buildPoints indexes xPositions by value index, so xPositions must have at least
        // values.size() entries. Here height is scaleRef - scaleMin, which is 100 with the
        // defaults.
        points = buildPoints(values, xPositions, scaleRef - scaleMin, baseline);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

         this.drawCurve(points, canvas, paint);


    }

    private void drawCurve(Point[] points, Canvas canvas, Paint paint) {
        Point first = new Point();
        Point second = new Point();
        // Each pass draws the segment from point i to point i+1, so a single point draws nothing.
        for (int i = 0; i < points.length - 1; i++) {
            Point point = points[i];
            Point nextPoint = points[i + 1];
            // Both control points share the midpoint x, one at each end's height, so each segment
            // leaves and enters horizontally. Example: (0,100) to (20,50) uses controls (10,100)
            // and (10,50).
            int centerX = (point.x + nextPoint.x) / 2;
            first = new Point();
            second = new Point();
            first.y = point.y;
            first.x = centerX;
            second.y = nextPoint.y;
            second.x = centerX;

            // A fresh path for each segment; the field path is not used here.
            Path path = new Path();
            path.moveTo(point.x, point.y);
            //画三阶贝塞尔曲线，
            path.cubicTo(first.x, first.y, second.x, second.y, nextPoint.x, nextPoint.y);

            canvas.drawPath(path, paint);
        }
    }

    private Point[] buildPoints(ArrayList<Integer> values, ArrayList<Double> xPositions, int height, int baseline) {
        Point[] pts = new Point[values.size()];

        for (int i = 0; i < values.size(); i++) {
            // Example: value 150, scaleRef 100, height 100 gives ratio 0.5. With baseline 400, y
            // = 400 - (int)(200) = 200, plus topOffset.
            double ratio = (values.get(i) - scaleRef) * 1.0 / height;
            // The int cast truncates toward zero, so the offset from the baseline is rounded
            // toward the baseline.
            int y = baseline - (int) (baseline * ratio);
            int x = xPositions.get(i).intValue();
            pts[i] = new Point(x, y + topOffset);
        }
        return pts;

    }

    public ArrayList<Integer> filterValues(ArrayList<Integer> values) {
        //目前不做过滤，原样返回
        return values;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.0 gives 20.5, which the cast truncates to 20.
        return (int) (dp * scale + 0.5f); // add 0.5f to round to the nearest pixel
    }


}
