/*
 * Draws a chart of a FetalFrame array that scrolls sideways and zooms. The upper band holds values
 * 50–210 taken from each sample's duration field, and the lower band holds 0–100 taken from its
 * rate field. Grid lines, axis labels, minute marks and a fixed cursor one third of the way across
 * are drawn with them. setSamples stores the array and requests layout, and onLayout derives every
 * scale from leftMargin and the view height. onDraw and the touch code read those fields, so
 * nothing is scaled until a layout pass has run. A one-finger drag scrolls and reports the cursor
 * position in milliseconds to an OnPositionChangeListener, while a two-finger pinch halves or
 * doubles the horizontal scales across three levels.
 */
package com.sellarel.cloud.measure.fetalmonitor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sellarel.cloud.measure.fetalmonitor.util.DisplayUtil;
import com.sellarel.cloud.measure.fetalmonitor.util.FetalFrame;
import com.sellarel.mcloud.rafy.R;

import java.math.BigDecimal;

/**
 * The horizontal layout rests on contentWidth = 9 × leftMargin and a sample offset of 3 ×
 * leftMargin, which equals contentWidth / 3, the cursor's x. Sample 0 therefore sits under the
 * cursor when scrollX is 0, and the last sample sits there when scrollX is maxScroll.
 */
public class MonitorPlaybackView extends View {
    private Paint gridPaint;
    private Paint minorGridPaint;
    private Paint backgroundPaint;
    private Paint dataPaint;
    private Paint labelPaint;
    private Paint cursorPaint;
    private Paint titlePaint;
    private Context context;
    private int columnCount = 9;
    private int screenWidth;
    private final float baseUnit = 17f;
    /**
     * Vertical pixels per unit in the upper band: the band height divided by the 160-unit span
     * from 50 to 210.
     */
    private float bpmPixelsPerBeat;
    private float rowHeight;
    /**
     * Base horizontal length. Axis labels are centred at half of it, and onLayout builds
     * contentWidth (9×) and pixelsPerUnit (3×) from it.
     */
    private int leftMargin = DisplayUtil.dpToPx(54.0F);
    /**
     * Pointer distance at the last pinch step. A move zooms only once the distance has changed by
     * more than 33 px from this value.
     */
    private float pinchSpacing = 1f;
    /**
     * Gesture state: 0 idle, 1 pinch armed by a second pointer, 2 one zoom step already applied, 3
     * dragging.
     */
    private int touchMode = 0;
    /**
     * X of the point the last drag step scrolled from. Each scroll step consumes the delta and
     * moves this value forward.
     */
    int touchStartX;
    /**
     * Not the real view width. onLayout sets it to 9 × leftMargin, and every horizontal scale and
     * clamp is a fraction of it.
     */
    private int contentWidth;
    private int viewHeight;
    private float bpmTop;
    private float bpmBottom;
    private float tocoTop;
    private float tocoBottom;
    private float tocoPixelsPerUnit;
    /**
     * Largest jump between neighbouring upper-band values that is still joined by a line. Larger
     * jumps show only the new point.
     */
    private final int gapThreshold = 30;
    private final int bpmMax = 210;
    private final int bpmMin = 50;
    private final int tocoMax = 100;
    private final int tocoMin = 0;
    private Bitmap beatBitmap;
    private Bitmap tocoMarkBitmap;
    /**
     * Set by setSamples so the next onLayout recomputes the scales even when the bounds did not
     * change.
     */
    private boolean dataChanged = false;
    private float xOffsetUnits = 3;
    private FetalFrame[] samples;
    /**
     * Width of one grid column. Together with samplePixelWidth it spans 120 samples at each zoom
     * level, e.g. 324 px / 2.7 px.
     */
    private float pixelsPerUnit;
    /**
     * Horizontal pixels between neighbouring samples. scrollAndNotify and scrollToTime treat each
     * sample as 500 ms, so one column of 120 samples is one minute.
     */
    private float samplePixelWidth = 2;
    /**
     * Number of samples that fit in contentWidth at the largest scale.
     */
    private int sampleWindow = 360;
    /**
     * Right scroll limit: the x distance from the first sample to the last, so the last sample can
     * reach the cursor. It is recomputed on layout and on each zoom step.
     */
    private int maxScroll;
    private OnPositionChangeListener listener;
    private boolean maxScaleReached;
    private boolean minScaleReached;
    /**
     * A single all-zero frame used in place of a null array. With one frame the drawing loop has
     * no pairs and maxScroll becomes 0.
     */
    FetalFrame[] defaultSamples = null;

    /**
     * Must run before setSamples(null), which assigns this array directly. All three constructors
     * call it.
     */
    private void resetSamples() {
        defaultSamples = new FetalFrame[1];
        defaultSamples[0] = new FetalFrame();
        defaultSamples[0].duration = 0;
        defaultSamples[0].rate = 0;
        defaultSamples[0].toco = 0;
        defaultSamples[0].flags = 0;
        defaultSamples[0].move = 0;
        defaultSamples[0].flagBit3 = 0;
    }

    public MonitorPlaybackView(Context context) {
        this(context, null, 0);
        this.context = context;
        resetSamples();
        initPaints();
    }

    public MonitorPlaybackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        resetSamples();
        initPaints();
    }

    /**
     * The other two constructors chain here. context must be assigned before initPaints, which
     * reads resources through it.
     */
    public MonitorPlaybackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        resetSamples();
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        Resources resources = context.getResources();
        // This dimension sets the stroke width of both the sample trace and the cursor.
        float dimension = resources.getDimension(R.dimen.line_hight);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(context.getResources().getColor(R.color.lightgray));
        gridPaint.setStrokeWidth(1.5f);

        minorGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorGridPaint.setColor(context.getResources().getColor(com.sellarel.mchat.R.color.black));
        minorGridPaint.setStrokeWidth(0.08f);

        dataPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        dataPaint.setColor(context.getResources().getColor(com.sellarel.mchat.R.color.black));
        dataPaint.setStrokeWidth(dimension);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.YELLOW);
        cursorPaint.setStrokeWidth(dimension);

        beatBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.beat_zd);
        tocoMarkBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.toco_reset_mark);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(context.getResources().getColor(R.color.mistyrose));
        // Width comes from display metrics in pixels, not from this view. Below 800 px the labels
        // use size 18, otherwise 28.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        labelPaint = new Paint();
        if (screenWidth < 800) {
            labelPaint.setTextSize(18);
        } else {
            labelPaint.setTextSize(28);
        }
        labelPaint.setColor(Color.BLACK);
        // Centre alignment lets axis labels and minute marks be placed by their midpoint.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStrokeWidth(2);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(resources.getDimension(R.dimen.font_monitor_figure_text_size));
        titlePaint.setColor(context.getResources().getColor(com.sellarel.mchat.R.color.colorPrimary));
    }

    /**
     * 设置胎心集合
     *
     * @param samples
     */
    public void setSamples(FetalFrame[] samples) {
        // Setting the flag before requestLayout makes onLayout recompute maxScroll for the new
        // length. It also resets zoom to the initial scale.
        dataChanged = true;
        if (samples == null) {
            this.samples = defaultSamples;
        } else {
            this.samples = samples;
        }
        invalidate();//重新绘制
        super.requestLayout();//重新测量
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec sizes are used as given whatever the mode, so the view takes the size the
        // parent offers.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped when neither the bounds nor the data changed, so zoomed scales survive ordinary
        // layout passes.
        if (changed || dataChanged) {
            dataChanged = false;
            contentWidth = right - left;
            viewHeight = bottom - top;
            // The real width set above is overwritten, so horizontal scale depends only on
            // leftMargin. For example, 108 px gives contentWidth 972 and pixelsPerUnit 324.
            contentWidth = leftMargin * 9;// 初始显示9分格
            pixelsPerUnit = leftMargin * 3;// 画布中间差值每分格的X坐标数
            sampleWindow = 360;
            // 宫缩
            tocoTop = viewHeight * 530 / 760;
            tocoBottom = viewHeight * 743 / 760;
            // 胎心
            bpmTop = viewHeight * 18 / 760;
            bpmBottom = viewHeight * 488 / 760;

            // 160 is bpmMax − bpmMin, so 50 maps to bpmBottom. With height 760 this gives 470 /
            // 160 = 2.9375 px per unit.
            bpmPixelsPerBeat = (bpmBottom - bpmTop)
                    / 160f;
            // With height 760 this gives 213 / 100 = 2.13 px per unit.
            tocoPixelsPerUnit = (tocoBottom - tocoTop)
                    / (tocoMax - tocoMin);
            rowHeight = viewHeight / baseUnit;

            // For example, 972 / 360 = 2.7 px per sample.
            samplePixelWidth = 1f * contentWidth / sampleWindow;// 胎心线的两个点间X坐标数
            if (samples != null) {
                // samples stays null until setSamples is called, which leaves maxScroll at 0 and
                // pins any drag at 0.
                maxScroll = (int) ((samples.length - 1) * samplePixelWidth);// 画布需要移动的最大距离
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each column is split into thirds by vertical lines. With 120 samples per column, a third
        // is 40 samples, i.e. 20 s.
        float halfMinuteGrid = pixelsPerUnit / 3f;
        // Shades the upper band between 110 and 160, drawn far past the visible width so it still
        // covers scrolled positions.
        canvas.drawRect(0, bpmToY(160), contentWidth * 50,
                bpmToY(110), backgroundPaint);
        int scrollX = getScrollX();
        // 只绘制当前滚动位置附近的格子
        int start = (int) (scrollX / pixelsPerUnit);
        int halfRange = (int) (contentWidth * 2 / pixelsPerUnit) / 2;
        // Label spacing in columns is 1, 2 or 4 at the three zoom levels. The zoom clamps keep
        // pixelsPerUnit at most contentWidth / 3, so this divisor stays at least 1.
        int fiveMinuteIndex = (int) (contentWidth / 3 / pixelsPerUnit);
        int first = start - halfRange;
        for (int i = first < 0 ? 0 : first; i < start + halfRange; i++) {
            if (i % fiveMinuteIndex == 0) {
                // Offset by contentWidth / 3 so label i sits i columns right of sample 0, i.e. at
                // minute i. The y value is midway in the gap between the bands.
                float xWord = pixelsPerUnit * i + contentWidth / 3f;
                float yWord = (tocoToY(98) + bpmToY(46)) / 2;
                canvas.drawText(String.valueOf(i) + "'", xWord, yWord,
                        labelPaint);
            }

            // Vertical lines at the column's right edge and at its two thirds, repeated in both
            // bands.
            canvas.drawLine(pixelsPerUnit * i + pixelsPerUnit,
                    bpmToY(210),
                    pixelsPerUnit * i + pixelsPerUnit,
                    bpmToY(50), gridPaint);
            canvas.drawLine(pixelsPerUnit * i + halfMinuteGrid * 1,
                    bpmToY(210), pixelsPerUnit
                            * i + halfMinuteGrid * 1,
                    bpmToY(50), gridPaint);
            canvas.drawLine(pixelsPerUnit * i + halfMinuteGrid * 2,
                    bpmToY(210), pixelsPerUnit
                            * i + halfMinuteGrid * 2,
                    bpmToY(50), gridPaint);
            canvas.drawLine(pixelsPerUnit * i + pixelsPerUnit, tocoToY(100),
                    pixelsPerUnit * i + pixelsPerUnit, tocoToY(0),
                    gridPaint);
            canvas.drawLine(pixelsPerUnit * i + halfMinuteGrid * 1, tocoToY(100), pixelsPerUnit
                    * i + halfMinuteGrid * 1, tocoToY(0), gridPaint);
            canvas.drawLine(pixelsPerUnit * i + halfMinuteGrid * 2, tocoToY(100), pixelsPerUnit
                    * i + halfMinuteGrid * 2, tocoToY(0), gridPaint);

            // Horizontal lines every 10 units, from x 0 to the end of column i + 1. Each pass
            // redraws them longer, so the last pass reaches past the drawn columns. gridPaint
            // marks every 30 units from 60 to 210, and minorGridPaint the rest, including 50.
            canvas.drawLine(0, bpmToY(50),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(50), minorGridPaint);
            canvas.drawLine(0, bpmToY(60),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(60), gridPaint);
            canvas.drawLine(0, bpmToY(70),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(70), minorGridPaint);
            canvas.drawLine(0, bpmToY(80),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(80), minorGridPaint);
            canvas.drawLine(0, bpmToY(90),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(90), gridPaint);
            canvas.drawLine(0, bpmToY(100),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(100), minorGridPaint);
            canvas.drawLine(0, bpmToY(110),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(110), minorGridPaint);
            canvas.drawLine(0, bpmToY(120),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(120), gridPaint);
            canvas.drawLine(0, bpmToY(130),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(130), minorGridPaint);
            canvas.drawLine(0, bpmToY(140),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(140), minorGridPaint);
            canvas.drawLine(0, bpmToY(150),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(150), gridPaint);
            canvas.drawLine(0, bpmToY(160),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(160), minorGridPaint);
            canvas.drawLine(0, bpmToY(170),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(170), minorGridPaint);
            canvas.drawLine(0, bpmToY(180),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(180), gridPaint);
            canvas.drawLine(0, bpmToY(190),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(190), minorGridPaint);
            canvas.drawLine(0, bpmToY(200),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(200), minorGridPaint);
            canvas.drawLine(0, bpmToY(bpmMax),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    bpmToY(bpmMax), gridPaint);

            // Lower-band lines every 10 units, with gridPaint on multiples of 20.
            canvas.drawLine(0, tocoToY(0),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(0), gridPaint);
            canvas.drawLine(0, tocoToY(10),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(10), minorGridPaint);
            canvas.drawLine(0, tocoToY(20),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(20), gridPaint);
            canvas.drawLine(0, tocoToY(30),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(30), minorGridPaint);
            canvas.drawLine(0, tocoToY(40),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(40), gridPaint);
            canvas.drawLine(0, tocoToY(50),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(50), minorGridPaint);
            canvas.drawLine(0, tocoToY(60),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(60), gridPaint);
            canvas.drawLine(0, tocoToY(70),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(70), minorGridPaint);
            canvas.drawLine(0, tocoToY(80),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(80), gridPaint);
            canvas.drawLine(0, tocoToY(90),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(90), minorGridPaint);
            canvas.drawLine(0, tocoToY(100),
                    pixelsPerUnit * 2 + pixelsPerUnit * i,
                    tocoToY(100), gridPaint);
        }
        // Adding scrollX keeps axis labels fixed on screen while the content scrolls. Each
        // baseline sits 3 units below its line (4 in the lower band), so the text rises around the
        // line.
        canvas.drawText("60", leftMargin / 2 + scrollX, bpmToY(57), labelPaint);
        canvas.drawText("90", leftMargin / 2 + scrollX, bpmToY(87), labelPaint);
        canvas.drawText("120", leftMargin / 2 + scrollX, bpmToY(117), labelPaint);
        canvas.drawText("150", leftMargin / 2 + scrollX, bpmToY(147), labelPaint);
        canvas.drawText("180", leftMargin / 2 + scrollX, bpmToY(177), labelPaint);
        canvas.drawText("210", leftMargin / 2 + scrollX, bpmToY(207), labelPaint);
        canvas.drawText("0", leftMargin / 2 + scrollX, (tocoToY(-4)), labelPaint);
        canvas.drawText("20", leftMargin / 2 + scrollX, (tocoToY(16)),
                labelPaint);
        canvas.drawText("40", leftMargin / 2 + scrollX, (tocoToY(36)),
                labelPaint);
        canvas.drawText("60", leftMargin / 2 + scrollX, (tocoToY(56)),
                labelPaint);
        canvas.drawText("80", leftMargin / 2 + scrollX, (tocoToY(76)),
                labelPaint);
        canvas.drawText("100", scrollX +
                leftMargin / 2, (tocoToY(96)), labelPaint);
        // Band titles are pinned to the left screen edge, 40 and 35 px below each band's top.
        canvas.drawText("胎心率", scrollX, bpmToY(bpmMax) + 40, titlePaint);
        canvas.drawText("宫缩", scrollX,
                tocoToY(tocoMax) + 35, titlePaint);
        // The cursor stays at screen x contentWidth / 3, where the sample at the reported position
        // lies.
        canvas.drawLine(scrollX
                        + contentWidth / 3f,
                bpmToY(bpmMax),
                scrollX
                        + contentWidth / 3f,
                tocoToY(tocoMin), cursorPaint);
        if (samples != null) {
            int length = samples.length;
            for (int i = 1; i <
                    length; i++) {
                // The upper trace reads the duration field and the lower trace reads the rate
                // field.
                int lastBpm = samples[i - 1].duration;
                int currentBpm = samples[i].duration;
                int lastToco = samples[i - 1].rate;
                int currentToco = samples[i].rate;
                int flag = samples[i].flags;

                // Sample x grows by samplePixelWidth per index from the cursor's unscrolled x,
                // e.g. steps of 2.7 px from 324 px.
                float lastX = (i - 1) * samplePixelWidth + leftMargin * xOffsetUnits;
                float currentX = i * samplePixelWidth + leftMargin * xOffsetUnits;
                float lastBpmY = bpmToY(lastBpm);
                float currentBpmY = bpmToY(currentBpm);
                float lastTocoY = tocoToY(lastToco);
                float currentTocoY = tocoToY(currentToco);
                // 判断间隔区域
                boolean inGap = new BigDecimal(lastBpm - currentBpm).abs()
                        .intValue() <= gapThreshold;
                // If either value lies outside 50–210, e.g. 0, the upper trace is left blank for
                // this pair. The lower trace is drawn in both branches without a range check.
                if (lastBpm >= bpmMin
                        && lastBpm <= bpmMax
                        && currentBpm >= bpmMin
                        && currentBpm <= bpmMax) {
                    if (inGap) {
                        canvas.drawLine(lastX, lastBpmY,
                                currentX, currentBpmY, dataPaint);
                    } else {
                        canvas.drawPoint(currentX, currentBpmY, dataPaint);
                    }
                    canvas.drawLine(lastX, lastTocoY, currentX,
                            currentTocoY, dataPaint);
                } else {
                    canvas.drawLine(lastX, lastTocoY, currentX,
                            currentTocoY, dataPaint);
                }
                // beatBitmap goes at the upper band's top when flagBit3 is 1, and tocoMarkBitmap
                // at the 200 line when bit 0x10 of flags is set. Both are shifted left by half a
                // sample width.
                if (samples[i].flagBit3 == 1) {
                    canvas.drawBitmap(beatBitmap, currentX
                            - samplePixelWidth / 2, bpmToY(bpmMax), null);
                }
                if ((flag & (0x10)) != 0) {
                    canvas.drawBitmap(tocoMarkBitmap, currentX
                            - samplePixelWidth / 2, bpmToY(200), null);
                }
            }
        }
    }

    /**
     * Linear map: 210 gives bpmTop and 50 gives bpmBottom, and other values extrapolate outside
     * the band. With height 760, 130 maps to 18 + 80 × 2.9375 = 253.
     */
    private float bpmToY(int bpm) {
        return bpmTop + (bpmMax - bpm) * bpmPixelsPerBeat;
    }

    /**
     * 100 gives tocoTop and 0 gives tocoBottom. With height 760, 50 maps to 530 + 50 × 2.13 =
     * 636.5.
     */
    private float tocoToY(int toco) {
        return tocoTop + (tocoMax - toco) * tocoPixelsPerUnit;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The masked value's bits are a subset of getAction(), so the AND yields the masked action
        // without the pointer index.
        int action = event.getAction() & event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the mode and records the starting x for drag detection.
                touchMode = 0;
                touchStartX = (int) event.getX();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer arms pinch mode only if the fingers are more than 10 px apart.
                // That distance becomes the baseline for the 33 px step.
                pinchSpacing = getPinchSpacing(event);
                if (pinchSpacing > 10f) {
                    touchMode = 1;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Mode 2 is left for the next move, which handles it like idle.
                if (touchMode == 1) {
                    touchMode = 0;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Any mode other than 1, including 2 after a step, falls through to drag
                // detection. Each second-finger touch therefore applies at most one zoom step.
                if (touchMode == 1) {
                    int unit = 0;
                    minScaleReached = false;
                    maxScaleReached = false;
                    float newSpacing = getPinchSpacing(event);
                    float deltaSpacing = newSpacing - pinchSpacing;
                    if (Math.abs(deltaSpacing) > 33f) {
                        pinchSpacing = newSpacing;
                        if (deltaSpacing < 0) {
                            // Fingers closer: halve both horizontal scales. The floors are a
                            // quarter of their layout values.
                            samplePixelWidth /= 2f;
                            float minSamplePixelWidth = 1f * contentWidth
                                    / sampleWindow / 4f;
                            if (samplePixelWidth < minSamplePixelWidth) {
                                samplePixelWidth = minSamplePixelWidth;
                            }
                            pixelsPerUnit /= 2f;
                            float minUnitWidth = contentWidth / 12f;
                            // From 3 × leftMargin, halving gives 1.5 and then 0.75 × leftMargin,
                            // which equals this floor without tripping it. Only a further halving
                            // clamps and sets minScaleReached.
                            if (pixelsPerUnit < minUnitWidth) {
                                pixelsPerUnit = minUnitWidth;
                                minScaleReached = true;
                            }
                        } else {
                            // Fingers apart: double both scales, capped at their layout values.
                            // These are also the initial values, so zooming in from the start only
                            // clamps.
                            samplePixelWidth *= 2f;
                            float maxSamplePixelWidth = 1f
                                    * contentWidth / sampleWindow;
                            if (samplePixelWidth > maxSamplePixelWidth) {
                                samplePixelWidth = maxSamplePixelWidth;
                            }
                            pixelsPerUnit *= 2f;
                            float maxUnitWidth = contentWidth / 3f;
                            if (pixelsPerUnit > maxUnitWidth) {
                                pixelsPerUnit = maxUnitWidth;
                                maxScaleReached = true;
                            }
                        }
                        if (samples != null) {
                            maxScroll = (int) ((samples.length - 1) * samplePixelWidth);
                        }
                        // Shown factor is 4, 2 or 1 at the three levels, e.g. 1.5 × leftMargin ×
                        // 12 / (9 × leftMargin) = 2. It is replaced by the max or min string when
                        // a clamp was hit.
                        unit = (int) (pixelsPerUnit * 12.f / contentWidth);
                        String unitString = "X" + unit;
                        if (maxScaleReached) {
                            unitString = getResources().getString(
                                    R.string.max_scale);
                        } else if (minScaleReached) {
                            unitString = getResources().getString(
                                    R.string.min_scale);
                        }

                        Toast toast = Toast.makeText(getContext(),
                                unitString, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // Mode 2 stops further zooming until a new pinch is armed.
                        touchMode = 2;
                        invalidate();
                    }
                } else {
                    // Outside pinch mode, motion counts as a drag only once x is more than 10 px
                    // from touchStartX. Smaller moves set mode 0 and scroll nothing, so motion
                    // accumulates until it crosses 10 px.
                    float touchMoveX = event.getX();
                    float touchSlop = 10f;
                    if (Math.abs(touchMoveX - touchStartX) > touchSlop) {
                        touchMode = 3;
                    } else {
                        touchMode = 0;
                    }
                }
                break;
            // Falls through to the scroll step, so a drag still in mode 3 applies its last delta
            // at lift-off.
            case MotionEvent.ACTION_UP:
                break;
            default:
                // Other actions are consumed without scrolling.
                return true;
        }
        // Scrolls by the finger's motion since touchStartX, then moves touchStartX to the current
        // x so the next step uses only new motion. The target is kept within 0..maxScroll.
        if (touchMode == 3) {
            int scrollX = getScrollX();
            int newScrollX = (int) event.getX();
            int dx = touchStartX - newScrollX;
            touchStartX = newScrollX;
            int newX = (scrollX + dx);
            if (newX < 0) {
                newX = 0;
            } else if (newX > maxScroll) {
                newX = maxScroll;
            }
            // The clamped target, including 0, is scrolled to and reported.
            if (newX >= 0) {
                scrollAndNotify(newX);
            }
        }
        // Returning true without calling super means onTouchEvent and any child views never
        // receive these events.
        return true;
    }

    /**
     * Converts the scroll offset to milliseconds at 500 ms per sample. With 2.7 px per sample, 270
     * px is 100 samples, i.e. 50000 ms.
     */
    private void scrollAndNotify(int newX) {
        scrollTo(newX, 0);
        int ms = (int) (newX * 500 / samplePixelWidth);
        if (listener != null) {
            listener.onPositionChanged(ms);
        }
    }

    /**
     * 滚动到指定时间
     *
     * @param ms
     */
    public void scrollToTime(int ms) {
        // Inverse of scrollAndNotify: 50000 ms × 2.7 / 500 = 270 px. There is no clamp to
        // maxScroll and no listener call, so this move produces no callback.
        int x = (int) (ms * samplePixelWidth / 500);
        scrollTo(x, 0);
    }

    public void setOnScrollListener(
            OnPositionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the cursor position in milliseconds after each drag scroll.
     */
    public interface OnPositionChangeListener {
        /**
         * 滚动位置变化
         *
         * @param ms
         */
        public void onPositionChanged(int ms);
    }

    /**
     * Distance between pointers 0 and 1. It is called only from pinch handling, after a second
     * pointer has gone down.
     */
    private float getPinchSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
