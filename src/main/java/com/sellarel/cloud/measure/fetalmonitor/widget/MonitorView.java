/*
 * Draws a fetal monitoring strip: a heart-rate band above a contraction band, each with a labelled
 * grid, with minute labels between them and a trace drawn from a shared list of FetalFrame
 * records. onLayout derives the band positions and the pixel step per record from the view size,
 * and heartRateToY and tocoToY use those values. setRecords must supply the list before the first
 * draw. addRecord appends frames under a lock on the view, drops the oldest once maxPoints is
 * reached and counts each drop so the grid and minute labels shift left. The mark methods flag the
 * frame it last received, and onDraw draws those flags as markers.
 */
package com.sellarel.cloud.measure.fetalmonitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellarel.cloud.measure.fetalmonitor.util.DisplayUtil;
import com.sellarel.cloud.measure.fetalmonitor.util.FetalFrame;
import com.sellarel.mcloud.rafy.R;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * 这一个View用于具体的显示一次胎儿监护的所有数据，包括标示信息等
 */

public class MonitorView extends View {

    //最多显示17个小单元，实际显示表格数量要多一些
    private final int unitCount = 17;

    //默认情况下单屏幕显示9个小单元
    private int pointsPerUnit = 9;

    //单元格宽度，默认为单屏幕显示9个单元格
    private int unitWidth = DisplayUtil.dpToPx(54.0f);

    //相邻两点胎心率差值不超过该值时连线，否则只绘制点
    private final int jumpThreshold = 30;

    //胎心率最大值
    private final int heartRateMax = 210;

    //胎心率最小值
    private final int heartRateMin = 50;

    //宫缩最大值
    private final int tocoMax = 100;

    //宫缩最小值
    private final int tocoMin = 0;

    private Context context;

    //最大可容纳的数据点数量
    private int maxPoints = 360;

    //已移出的数据点个数，用于计算网格向左的偏移
    private int scrollOffset = 0;

    //已移出的数据点个数，用于计算分钟刻度的偏移
    private int scrollCount = 0;

    //屏幕x方向放缩比例
    private float xScale = 2.0f;

    //暂存数据
    private LinkedList<FetalFrame> records;

    /**
     * 设置要显示的数据
     */
    public void setRecords(LinkedList<FetalFrame> records) {
        // Keeps a reference to the caller's list, so records added by addRecord or by the caller
        // show on the next draw; onDraw reads it directly, so it must be set before the view first
        // draws.
        this.records = records;
    }

    private Paint gridPaint;

    private Paint blackLinePaint;

    private Paint backgroundPaint;

    //胎心率刻度Y坐标
    private float gridLeft;
    private float gridRight;
    /**
     * Pixels per bpm: gridLeft and gridRight are the Y positions of 210 and 50 bpm, and onLayout
     * spreads that 160 bpm span between them.
     */
    private float heartRateScale;

    //宫缩刻度Y坐标
    private float tocoTop;
    private float tocoBottom;
    private float tocoScale;

    /**
     * Drawn with its top-left at the 210 bpm line for frames flagged by markBeat; tocoResetBitmap
     * goes at the 200 bpm line for frames flagged by markTocoReset.
     */
    private Bitmap beatBitmap;
    private Bitmap tocoResetBitmap;

    private Paint dataPaint;
    private Paint textPaint;
    private int screenWidth;
    private Paint labelPaint;

    private int viewHeight;
    private int viewWidth;

    public MonitorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    public MonitorView(Context context) {
        this(context, null, 0);
        this.context = context;
        initPaints();
    }

    public MonitorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initPaints();
    }

    /**
     * Label text is 18 px on displays under 800 px wide and 28 px otherwise; the trace stroke
     * width and the other sizes come from resources.
     */
    private void initPaints() {
        float line_hight = context.getResources().getDimension(R.dimen.line_hight);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(context.getResources().getColor(R.color.lightgray));
        gridPaint.setStrokeWidth(2);

        blackLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackLinePaint.setColor(context.getResources().getColor(com.sellarel.mchat.R.color.black));
        blackLinePaint.setStrokeWidth(0.1f);

        dataPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        dataPaint.setColor(context.getResources().getColor(com.sellarel.mchat.R.color.black));
        dataPaint.setStrokeWidth(line_hight);

        beatBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.beat_zd);

        tocoResetBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.toco_reset_mark);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(context.getResources().getColor(R.color.mistyrose));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.font_monitor_figure_text_size));
        textPaint.setColor(context.getResources().getColor(com.sellarel.mchat.R.color.colorPrimary));

        screenWidth = getResources().
                getDisplayMetrics().widthPixels;

        labelPaint = new Paint();
        if (screenWidth < 800) {
            labelPaint.setTextSize(18);
        } else {
            labelPaint.setTextSize(28);
        }

        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStrokeWidth(2);
    }

    /**
     * Uses the size the parent offers in every measure mode, so wrap_content fills the available
     * space.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewHeight = bottom - top;
            viewWidth = right - left;

            pointsPerUnit = viewWidth / unitWidth;

            maxPoints = pointsPerUnit * 40;

            // Each column holds 40 records, and a partial column at the right edge adds a
            // proportional share. Example: a width of 1080 px with unitWidth 162 px gives 6 whole
            // columns (240 records); the 108 px remainder is 0.667 of a column and adds
            // floor(26.7) = 26. That makes maxPoints 266 and xScale 1080 / 266 ≈ 4.06 px per
            // record.
            float currentUnitRatio = (viewWidth % unitWidth) * 1.0f / (unitWidth);
            int appendPointCount = (int) Math.floor(currentUnitRatio * 40.0f);

            maxPoints += appendPointCount;
            xScale = viewWidth * 1.0f / maxPoints;

            // From here on viewWidth is nine columns, not the view's width; onDraw uses it as the
            // length of every horizontal line and of the background band.
            viewWidth = unitWidth * 9;

            // The bands follow a 760-unit height, with heart rate from 18 to 488 and contractions
            // from 530 to 743, using int division: a height of 1000 gives gridLeft 23 and
            // gridRight 642.
            gridLeft = viewHeight * 18 / 760;
            gridRight = viewHeight * 488 / 760;
            heartRateScale = ((gridRight - gridLeft) / 160f);

            tocoTop = viewHeight * 530 / 760;
            tocoBottom = viewHeight * 743 / 760;
            tocoScale = (tocoBottom - tocoTop) / 100.0F;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景色
        canvas.drawRect(0, heartRateToY(160), viewWidth, heartRateToY(110), backgroundPaint);
        canvas.drawText("胎心率", 0, heartRateToY(210) + 40, textPaint);

        //当前起始点在哪个单元格
        int currentUnit = (int) (scrollCount * xScale) / (unitWidth * 3);

        // currentUnit is the index of the minute interval (three columns) at the left edge, and
        // labels for the next nine minutes sit at their grid position minus the scrolled pixels,
        // halfway between the bands. Example: scrollCount 200 with xScale 4.06 and unitWidth 162
        // scrolls 812 px, so currentUnit is 812 / 486 = 1 and label 2' lands at 972 - 812 = 160
        // px.
        for (int i = currentUnit + 1; i < currentUnit + 10; i++) {
            canvas.drawText(i + "'",
                    (unitWidth * 3 * i - (int) (scrollCount * xScale)),
                    (tocoToY(tocoMax - 2) + heartRateToY(heartRateMin - 4)) / 2.0f,
                    labelPaint);
        }

        //绘制标尺的竖线，偏移量在重置前取值
        int scrollX = (int) (scrollOffset * xScale);
        // Once the shift reaches three columns, scrollOffset restarts from 0; scrollX was taken
        // first, so this frame still draws the full shift.
        int currentScrollStartUnit = scrollX / (unitWidth * 3);
        if (currentScrollStartUnit == 1) {
            scrollOffset = 0;
        }
        for (int i = currentScrollStartUnit; i < currentScrollStartUnit + unitCount + 7; i++) {
            canvas.drawLine((unitWidth * i - scrollX),
                    heartRateToY(heartRateMax),
                    (unitWidth * i - scrollX),
                    heartRateToY(heartRateMin),
                    gridPaint);
            canvas.drawLine((unitWidth * i - scrollX),
                    tocoToY(tocoMax),
                    (unitWidth * i - scrollX),
                    tocoToY(tocoMin),
                    gridPaint);
        }

        //绘制胎心率区域的横线
        canvas.drawLine(0, heartRateToY(50), viewWidth, heartRateToY(50), blackLinePaint);
        // Lines at every 30 bpm from 60 to 210 use the heavier grid paint to match the scale
        // labels; the rest use the thin black paint.
        canvas.drawLine(0, heartRateToY(60), viewWidth, heartRateToY(60), gridPaint);
        canvas.drawLine(0, heartRateToY(70), viewWidth, heartRateToY(70), blackLinePaint);
        canvas.drawLine(0, heartRateToY(80), viewWidth, heartRateToY(80), blackLinePaint);
        canvas.drawLine(0, heartRateToY(90), viewWidth, heartRateToY(90), gridPaint);

        canvas.drawLine(0, heartRateToY(100), viewWidth, heartRateToY(100), blackLinePaint);
        canvas.drawLine(0, heartRateToY(110), viewWidth, heartRateToY(110), blackLinePaint);
        canvas.drawLine(0, heartRateToY(120), viewWidth, heartRateToY(120), gridPaint);
        canvas.drawLine(0, heartRateToY(130), viewWidth, heartRateToY(130), blackLinePaint);
        canvas.drawLine(0, heartRateToY(140), viewWidth, heartRateToY(140), blackLinePaint);

        canvas.drawLine(0, heartRateToY(150), viewWidth, heartRateToY(150), gridPaint);
        canvas.drawLine(0, heartRateToY(160), viewWidth, heartRateToY(160), blackLinePaint);
        canvas.drawLine(0, heartRateToY(170), viewWidth, heartRateToY(170), blackLinePaint);
        canvas.drawLine(0, heartRateToY(180), viewWidth, heartRateToY(180), gridPaint);
        canvas.drawLine(0, heartRateToY(190), viewWidth, heartRateToY(190), blackLinePaint);

        canvas.drawLine(0, heartRateToY(200), viewWidth, heartRateToY(200), blackLinePaint);
        canvas.drawLine(0, heartRateToY(210), viewWidth, heartRateToY(210), gridPaint);

        //宫缩区域
        //绘制宫缩区域
        canvas.drawLine(0, tocoToY(0), viewWidth, tocoToY(0), gridPaint);
        canvas.drawLine(0, tocoToY(10), viewWidth, tocoToY(10), blackLinePaint);
        canvas.drawLine(0, tocoToY(20), viewWidth, tocoToY(20), gridPaint);
        canvas.drawLine(0, tocoToY(30), viewWidth, tocoToY(30), blackLinePaint);
        canvas.drawLine(0, tocoToY(40), viewWidth, tocoToY(40), gridPaint);
        canvas.drawLine(0, tocoToY(50), viewWidth, tocoToY(50), blackLinePaint);
        canvas.drawLine(0, tocoToY(60), viewWidth, tocoToY(60), gridPaint);
        canvas.drawLine(0, tocoToY(70), viewWidth, tocoToY(70), blackLinePaint);
        canvas.drawLine(0, tocoToY(80), viewWidth, tocoToY(80), gridPaint);
        canvas.drawLine(0, tocoToY(90), viewWidth, tocoToY(90), blackLinePaint);
        canvas.drawLine(0, tocoToY(100), viewWidth, tocoToY(100), gridPaint);

        canvas.drawText("宫缩", 0, tocoToY(100) + 35, textPaint);

        // Baselines sit 3 bpm (or 4 contraction units) below each line and are centred in the
        // first column, so each number lies across its line.
        canvas.drawText("60", unitWidth / 2f, heartRateToY(60 - 3), labelPaint);
        canvas.drawText("90", unitWidth / 2f, heartRateToY(90 - 3), labelPaint);
        canvas.drawText("120", unitWidth / 2f, heartRateToY(120 - 3), labelPaint);
        canvas.drawText("150", unitWidth / 2f, heartRateToY(150 - 3), labelPaint);
        canvas.drawText("180", unitWidth / 2f, heartRateToY(180 - 3), labelPaint);
        canvas.drawText("210", unitWidth / 2f, heartRateToY(210 - 3), labelPaint);

        canvas.drawText("0", unitWidth / 2f, tocoToY(0 - 4), labelPaint);
        canvas.drawText("20", unitWidth / 2f, tocoToY(20 - 4), labelPaint);
        canvas.drawText("40", unitWidth / 2f, tocoToY(40 - 4), labelPaint);
        canvas.drawText("60", unitWidth / 2f, tocoToY(60 - 4), labelPaint);
        canvas.drawText("80", unitWidth / 2f, tocoToY(80 - 4), labelPaint);
        canvas.drawText("100", unitWidth / 2f, tocoToY(100 - 4), labelPaint);


        //当前界面上，绘制多少个点
        synchronized (this) {
        // Segment i runs from record i - 1 to record i at x = i * xScale, so the list fills the
        // strip from the left, and fewer than two records draw nothing. The lock keeps addRecord
        // from changing the list during the loop.
        for (int i = 1; i < records.size(); i++) {
            int previousHeartRate = records.get(i - 1).duration;
            int currentHeartRate = records.get(i).duration;

            int previousToco = records.get(i - 1).rate;
            int currentToco = records.get(i).rate;

            int move = records.get(i).flags;

            float previousX = (i - 1) * xScale;
            float x = i * xScale;

            float previousHeartRateY = heartRateToY(previousHeartRate);
            float currentHeartRateY = heartRateToY(currentHeartRate);

            float previousTocoY = tocoToY(previousToco);
            float currentTocoY = tocoToY(currentToco);


            //相邻两点胎心率的差值
            BigDecimal bigDecimal1 = new BigDecimal(previousHeartRate - currentHeartRate);
            int difference = bigDecimal1.abs().intValue();

            boolean jump = false;
            // jump is true for a change of at most 30 bpm: 140 then 165 is joined by a line, while
            // 140 then 175 only gets a point at 175.
            if (difference <= jumpThreshold) {
                jump = true;
            }

            //绘制点，当胎心率为0时，不予绘制
            if (previousHeartRate >= heartRateMin && previousHeartRate <= heartRateMax &&
                    currentHeartRate >= heartRateMin && currentHeartRate <= heartRateMax) {
                // A 0 or any other value outside 50 to 210 on either side skips the segment; the
                // contraction line below is drawn at every step with no such check.
                if (jump) {
                    canvas.drawLine(previousX, previousHeartRateY,
                            x, currentHeartRateY, dataPaint);
                } else {
                    canvas.drawPoint(x, currentHeartRateY, dataPaint);
                }
            }

            canvas.drawLine(previousX, previousTocoY,
                    x, currentTocoY, dataPaint);


            //胎动标记位
            boolean isFetalMovement = false;
            if ((records.get(i).flags & 4) != 0) {
                isFetalMovement = true;
            }


            //beat标记位
            boolean isBeat = false;
            if ((records.get(i).flags & 8) != 0) {
                isBeat = true;
            }

            if (isFetalMovement) {
                // Fetal movement (bit 4) is a bar one record step wide between the 200 and 190 bpm
                // lines.
                canvas.drawRect(x - xScale / 2, heartRateToY(heartRateMax - 10),
                        x + xScale / 2, heartRateToY(heartRateMax - 20), dataPaint);
            }
            if (isBeat) {
                canvas.drawBitmap(beatBitmap, x - xScale / 2, heartRateToY(heartRateMax), null);
            }

            //宫缩复位标记位
            if ((move & 0x10) != 0) {
                canvas.drawBitmap(tocoResetBitmap, x - xScale / 2, heartRateToY(heartRateMax - 10), null);
            }
        }
        }
    }

    /**
     * 将胎心率转换为Y坐标
     */
    private float heartRateToY(int rate) {
        // With a height of 760, 140 bpm gives 18 + 2.9375 * 70 = 223.6; values outside 50 to 210
        // land outside the band.
        return gridLeft + heartRateScale *
                (heartRateMax - rate);
    }

    /**
     * 将宫缩值转换为Y坐标
     */
    private float tocoToY(int rate) {
        return tocoTop + tocoScale * (tocoMax - rate);
    }

    /**
     * The frame becomes currentRecord even when it is null, and the mark methods then do nothing
     * until a non-null frame arrives.
     */
    public void addRecord(FetalFrame frame) {
        synchronized (this) {
            currentRecord = frame;
            try {
                if (records.size() != 0) {
                    // Once the list is full, each new frame pushes out the oldest record and bumps
                    // both scroll counters, so the trace, grid and minute labels all move left by
                    // one step; an empty list is never trimmed.
                    if (records.size() >= maxPoints) {
                        records.pollFirst();
                        scrollOffset++;
                        scrollCount++;
                    }
                }
                if (frame != null) {
                    records.add(frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            postInvalidate();
            if (frame != null) {
                // The frame's own flags and move are cleared after it is stored, so markers come
                // only from mark calls made after addRecord; the list holds this same object, so
                // those calls reach the drawn record.
                frame.flags = 0;
                frame.move = 0;
            }
        }
    }

    private FetalFrame currentRecord;

    public void markFetalMovement() {
        if (currentRecord != null) {
            currentRecord.flagBit3 = 1;
            currentRecord.flags |= 4;
        }
    }

    public void markBeat() {
        if (currentRecord != null) {
            currentRecord.flagBit3 = 1;
            currentRecord.flags |= 8;
        }
    }

    /**
     * Unlike the other two marks, this sets only bit 0x10 and leaves flagBit3 unchanged.
     */
    public void markTocoReset() {
        if (currentRecord != null) {
            currentRecord.flags |= 0x10;
        }
    }
}
