/*
 * Draws a line chart from a map of x keys to y values and lets the user drag plotted points
 * vertically to edit the values. Each onDraw sorts the keys, derives the baseline and column width
 * from the view size, then draws Y labels, an optional grid, X ticks, the polyline, the axes, red
 * marker squares and red segment lines. onDraw leaves the plotted points and sorted keys in
 * fields, and onTouchEvent reads them to hit-test and write edited values back into the map.
 * setData must be called first, because nothing is plotted while data is null.
 */
package com.sellarel.mcloudlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Before the first draw, points holds 1024 null slots, which is why the touch scan checks for
 * null. Each draw replaces it with an array sized to the data.
 */
@SuppressLint("ViewConstructor")
public class MyChartView extends View {
    // 存放待显示的点
    private Point points[] = new Point[1024];

    // 绘图基准线（Y轴坐标）
    int baseline = 0;

    // Y轴的数值跨度（值越大，波形波幅越低）
    int range = 30;

    // 显示数值标签的Y轴步进值
    int step = 5;

    // 数值向上偏移量的倍数
    private int scale = 1;

    // Y轴数值单位标签
    String unit = "";

    // Y轴原点上方空白高度
    int topPadding = 15;

    // Y轴原点下方空白高度
    int bottomPadding = 40;

    // 存放待显示数据
    HashMap<Double, Double> data;

    // 对数据进行排序后返回的Key的集合
    ArrayList<Double> sortedKeys;

    // 背景色值
    int backgroundColor = 0;

    // 背景Id
    private int backgroundResId = 0;

    // 每个数据点占用的宽度
    private int columnWidth = 10;

    // 标注数据点索引;
    private int[] highlightIndexes;

    // 选中数据点索引;
    private int[] pointIndexes;

    // 绘制方块索引;
    private int[] markerIndexes;

    // 标注数据点索引;
    private int[] selectedIndexes;

    // 绘制报警点索引;
    private int[] alarmIndexes;

    // 需要连线的数据点区间（[0]为起点索引，[2]为终点索引）
    private int[][] segments;

    /**
     * It is unboxed in the per-point loop of onDraw, so setData must supply it before a draw that
     * has data.
     */
    Boolean showGrid;
    
    /**
     * Kept so onDraw can look up the screen density through dpToPx.
     */
    Context context;

    public MyChartView(Context context) {
        super(context);
        this.context = context;
    }

    public MyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 设置画布
     * 
     * @param data
     *            序列数据
     * @param range
     *            Y轴范围
     * @param step
     *            Y轴步进刻度
     * @param label
     *            主标题
     * @param unit
     *            Y轴数值单位标签
     * @param grid
     *            背景是否显示刻度
     * @param _scale
     *            数值向上偏移量的倍数
     * */
    public void setData(HashMap<Double, Double> data, int range, int step, String label, String unit, Boolean grid, int _scale) {
        // Only references are stored and no redraw is requested, so the caller must invalidate.
        // Drag edits are written into this same map.
        this.data = data;
        this.range = range;
        this.step = step;
        this.label = label;
        this.unit = unit;
        this.showGrid = grid;
        this.scale = _scale;
    }

    String label;

    /**
     * 绘制View背景及数据曲线图
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both backgrounds are reapplied on every draw. The resource is set after the color, so it
        // wins when both are nonzero.
        if (this.backgroundColor != 0) {
            this.applyBackgroundColor(backgroundColor);
        }

        if (this.backgroundResId != 0) {
            this.setBackgroundResource(backgroundResId);
        }
        // 对点的X坐标进行排序
        sortedKeys = sortKeys(data);

        // 如果没有提供原点，根据设备尺寸计算一个原点Y轴坐标
        int height = this.getHeight();
        // Computed on the first draw with a height, and again after a resize.
        if (baseline == 0) {
            // For example, a height of 480 with bottomPadding 40 gives a baseline of 440.
            baseline = height - bottomPadding;
        }
        // A baseline computed here is cleared in onSizeChanged so that it follows a resize.

        // 没有数据时不绘制
        if (sortedKeys == null || sortedKeys.isEmpty())
            return;

        // 每个单元格代表一个数据点；如果有多少个点，就有多少个单元格；而单元格的宽度，就等于屏幕宽度除以数据点个数取整
        final int width = this.getWidth();

        // Y坐标轴左边空白宽度
        int offset = 20;

        // 这里将dip或dp值转换成xx像素（px）值
        offset = dpToPx(context, offset);

        // Integer division of the width right of the offset: 1027 px over 300 points gives 3.
        // When there are more points than pixels the result is 0, so it is raised to 1. The
        // empty check above keeps the divisor nonzero.
        columnWidth = (width - offset) / sortedKeys.size();
        if (columnWidth == 0) {
            columnWidth = 1;
        }

        // 要显示的刻度个数（默认是6个）
        final int splitCount = range / step;

        // 创建画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        paint.setStyle(Style.STROKE);

        // 在Y轴内绘制刻度与数值标签
        for (int i = 0; i < splitCount + 1; i++) {
            // Integer division: with range 30, step 5 and scale 1, splitCount is 6 and the labels
            // run -5, 0, 5 … 25. step must not exceed range, or splitCount becomes 0 and these
            // divisions fail.
            String label = (-(range / splitCount * scale) + step * i) + unit;

            // Labels are centred at half the left offset. With baseline 440 they sit at y 455,
            // 382, 309 and so on, each 73 px apart.
            drawLabel(label, offset / 2, baseline - baseline / splitCount * i + topPadding, canvas);
        }

        // 创建一个数组，用于保存X轴每个数据点的坐标
        ArrayList<Integer> Xcoords = new ArrayList<Integer>();

        paint.setColor(Color.GRAY);

        // 在X轴内绘制刻度与数值标签
        if (sortedKeys == null)
            return;
        // Index i in Xcoords matches index i in sortedKeys and, later, in points.
        for (int i = 0; i < sortedKeys.size(); i++) {
            int x = i * columnWidth + offset;

            Xcoords.add(x);

            if (showGrid) {
                int offsetWidth = width - offset;
                // This is the same integer division as columnWidth, so grid lines coincide with
                // points unless columnWidth was raised from 0 to 1.
                float x1 = offsetWidth / sortedKeys.size() * i + offset;
                canvas.drawLine(x1, topPadding, x1, baseline + topPadding, paint);
            }

            // Every hundredth point gets its index as a label 40 px below the baseline and a 5 px
            // tick above the axis.
            if (i % 100 == 0) {
                drawLabel(i + "", i * columnWidth + offset, baseline + 40, canvas);
                canvas.drawLine(i * columnWidth + offset, baseline, i * columnWidth + offset, baseline - 5, paint);
            }
        }

        // 计算曲线控制点数组
        points = computePoints(sortedKeys, data, Xcoords, range, baseline);

        // 绘制曲线
        paint.setColor(Color.GREEN);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(0);

        // Joins consecutive points, so the curve follows ascending key order.
        drawPolyline(points, canvas, paint);

        // 添加曲线标注点
        paint.setColor(Color.RED);
        paint.setStyle(Style.FILL);

        // 绘制X轴及Y轴分隔线
        paint.setColor(Color.BLACK);
        // The X axis spans from the offset to the full width, and the Y axis runs from topPadding
        // down to the baseline.
        canvas.drawLine(offset, baseline, width, baseline, paint);
        canvas.drawLine(offset, topPadding, offset, baseline, paint);

        // Zero entries are skipped, and each remaining entry is lowered by 19 before it indexes
        // points. Each marker is a 4×4 square centred on its point.
        if (highlightIndexes != null) {
            paint.setColor(Color.RED);
            for (int i = 0; i < highlightIndexes.length; i++) {
                if (highlightIndexes[i] != 0) {
                    canvas.drawRect(new RectF(points[highlightIndexes[i] - 19].x - 2, points[highlightIndexes[i] - 19].y - 2, points[highlightIndexes[i] - 19].x + 2, points[highlightIndexes[i] - 19].y + 2), paint);
                }
            }
        }

        // These arrays index points directly, so every entry must lie between 0 and points.length
        // − 1.
        if (pointIndexes != null) {
            paint.setColor(Color.RED);
            for (int i = 0; i < pointIndexes.length; i++) {
                canvas.drawRect(new RectF(points[pointIndexes[i]].x - 2, points[pointIndexes[i]].y - 2, points[pointIndexes[i]].x + 2, points[pointIndexes[i]].y + 2), paint);
            }
        }
        if (markerIndexes != null) {
            paint.setColor(Color.RED);
            for (int i = 0; i < markerIndexes.length; i++) {
                canvas.drawRect(new RectF(points[markerIndexes[i]].x - 2, points[markerIndexes[i]].y - 2, points[markerIndexes[i]].x + 2, points[markerIndexes[i]].y + 2), paint);
            }
        }
        if (selectedIndexes != null) {
            paint.setColor(Color.RED);
            for (int i = 0; i < selectedIndexes.length; i++) {
                canvas.drawRect(new RectF(points[selectedIndexes[i]].x - 2, points[selectedIndexes[i]].y - 2, points[selectedIndexes[i]].x + 2, points[selectedIndexes[i]].y + 2), paint);
            }
        }
        if (alarmIndexes != null) {
            paint.setColor(Color.RED);
            for (int i = 0; i < alarmIndexes.length; i++) {
                canvas.drawRect(new RectF(points[alarmIndexes[i]].x - 2, points[alarmIndexes[i]].y - 2, points[alarmIndexes[i]].x + 2, points[alarmIndexes[i]].y + 2), paint);
            }
        }

        // 绘制已明确告知连接顺序的离散点，将其连接成为连续点
        paint.setColor(Color.BLACK);
        // Row j draws red lines from points[segments[j][0]] up to points[segments[j][2]]. The row
        // count comes from alarmIndexes.length, so that array must be set and must not be longer
        // than segments.
        if (segments != null) {
            paint.setColor(Color.RED);
            for (int j = 0; j < alarmIndexes.length; j++) {
                for (int i = segments[j][0]; i < segments[j][2]; i++) {
                    canvas.drawLine(points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, paint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The baseline is cleared only if it equals the value onDraw derived from the old height.
        // With oldh 480 it is 440, so it is cleared and recomputed from the new height on the next
        // draw.
        if (baseline == oldh - bottomPadding) {
            baseline = 0;
        }
    }

    // 内置编辑监听器
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Every point is tested, and a later hit overwrites an earlier one, so the highest
            // matching index is dragged.
            for (int i = 0; i < points.length; i++) {
                if (points[i] != null && toHitRect(points[i]).contains(event.getX(), event.getY())) {

                    System.out.println("-yes-" + i);
                    dragPoint = points[i];
                    dragIndex = i;
                }
            }
            break;
        // Only dragPoint is cleared. dragIndex keeps its last value, but MOVE ignores it while
        // dragPoint is null.
        case MotionEvent.ACTION_UP:
            dragPoint = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragPoint != null) {
                // Only y moves. Points are rebuilt from data on every onDraw, so the value under
                // the dragged position is written back to data before the redraw.
                dragPoint.y = (int) event.getY();
                // This inverts computePoints. With baseline 440, range 30, step 5, scale 1 and y
                // 220: 220.0 × 30 / 440 − 5 = 10, which computePoints maps back to y 220.
                data.put(sortedKeys.get(dragIndex), (double) (baseline - dragPoint.y) * range / baseline - step * scale);
                invalidate();
            }
            break;
        }
        return true;// 一定要使其返回true，这样才能使得Action_MOVE生效
    }

    // 点的选中区域
    private RectF toHitRect(Point point) {
        // The hit area is a 10 px square centred on the point.
        RectF rect = new RectF();

        rect.left = point.x - 5;
        rect.right = point.x + 5;
        rect.top = point.y - 5;
        rect.bottom = point.y + 5;

        return rect;
    }

    // 当前拖拽的点
    private Point dragPoint;

    // 当前拖拽的点的索引
    private int dragIndex;

    /**
     * 绘制曲线
     */
    private void drawPolyline(Point[] points, Canvas canvas, Paint paint) {
        // The two initial Points are immediately replaced by array elements. n points draw n − 1
        // segments, so a single point draws nothing.
        Point a = new Point();
        Point b = new Point();
        for (int i = 0; i < points.length - 1; i++) {
            a = points[i];
            b = points[i + 1];
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    /**
     * 计算曲线控制点数组
     */
    private Point[] computePoints(ArrayList<Double> sortedKeys, HashMap<Double, Double> data, ArrayList<Integer> Xcoord, int range, int baseline) {
        // A value of −step×scale lands on the baseline, and range − step×scale lands at y 0. With
        // baseline 440, a value of 10 gives 440 − (int)(440 × 15/30) = 220. Values above that
        // upper bound plot above the top. step and scale come from the fields, while range and
        // baseline come from the parameters.
        Point points[] = new Point[sortedKeys.size()];
        for (int i = 0; i < sortedKeys.size(); i++) {
            // 将原始值加上偏移量后按Y轴范围缩放，求出最终坐标
            int y = baseline - (int) (baseline * ((data.get(sortedKeys.get(i)) + step * scale) / range));

            points[i] = new Point(Xcoord.get(i), y);
        }
        return points;
    }

    /**
     * 绘制坐标和标签
     * */
    private void drawLabel(String text, int x, int y, Canvas canvas) {
        // A new Paint is built on each call. Its alpha is 255, so the text is fully opaque. The
        // text is 20 px and centred horizontally on x, with y as its baseline.
        Paint mPaint = new Paint();
        mPaint.setAlpha(200 + 55);
        mPaint.setTextSize(20);
        mPaint.setTypeface(Typeface.create("宋体", Typeface.ITALIC));
        mPaint.setTextAlign(Align.CENTER);

        canvas.drawText(text, x, y, mPaint);
    }

    /**
     * 将当前dip单位的值转换为计算机实际的px单位值
     */
    public int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values. At density 2.0, 20 dp gives 40.5,
        // which becomes 40.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 对数据的X轴进行排序，并返回Key集合
     */
    public ArrayList<Double> sortKeys(HashMap<Double, Double> data) {
        // Returns null for a null map and an empty list for an empty map. Otherwise it is a
        // selection sort into ascending order.
        ArrayList<Double> keySet = new ArrayList<Double>();
        if (data == null)
            return null;
        for (Map.Entry<Double, Double> entry : data.entrySet()) {
            keySet.add(entry.getKey());
        }

        for (int i = 0; i < keySet.size(); i++) {
            int k = i;
            Double min = keySet.get(k);
            for (int j = i + 1; j < keySet.size(); j++) {
                if (keySet.get(j) < min) {
                    k = j;
                    min = keySet.get(j);
                }
            }

            // i's old value is written to k before min is written to i. When k equals i, both
            // writes store the same value.
            keySet.set(k, keySet.get(i));
            keySet.set(i, min);
        }

        return keySet;
    }

    /**
     * 设置当前界面背景色
     */
    public void applyBackgroundColor(int color) {
        // onDraw calls this on every draw while backgroundColor is nonzero.
        this.setBackgroundColor(color);
    }

}
