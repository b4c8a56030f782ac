/*
 * Draws a fixed-size ECG strip that is 6 cm tall and 77.6 cm wide in physical units. The scale
 * comes from display density, and the measured width is forced to the strip width. Nothing is
 * drawn until setData supplies a WaveRenderer, a start time, the two grid paints and the grid
 * spacing. onDraw first draws the grid, then 32 time labels, then pulls samples from the renderer
 * in chunks and passes each chunk to its drawWave until the renderer runs dry or about 7500 px are
 * covered.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram.widget.WaveDiagramView;

public class DiagramView extends View {

    private final int heightCm = 6; // 心电图垂直方向一共6cm
    private final float widthCm = 77.6f; // 心电图水平方向一共77.6cm

    /**
     * This placeholder is replaced by computeScale before the pixel sizes are derived from it.
     */
    private float pixelsPerCm = 1;

    /**
     * Computed once in the constructor. At the 240 dpi fallback, pixelsPerCm is about 94.49,
     * giving heightPx (int)(6×94.49) = 566 and widthPx (int)(77.6×94.49) = 7332.
     */
    private final int heightPx;
    private final int widthPx;

    public DiagramView(Context context) {
        super(context);
        // computeScale has to run before heightPx and widthPx are assigned below.
        computeScale();
        initPaint();

        heightPx = (int) (heightCm * pixelsPerCm);
        widthPx = (int) (widthCm * pixelsPerCm);
    }

    public DiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeScale();
        initPaint();

        heightPx = (int) (heightCm * pixelsPerCm);
        widthPx = (int) (widthCm * pixelsPerCm);
    }

    /**
     * The two grid paints are set only by setData, while initPaint creates only textPaint.
     */
    private Paint gridPaint;
    private Paint minorGridPaint;
    private Paint textPaint;

    private void initPaint() {

        textPaint = new Paint();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setStrokeWidth(1); // set line width = 1px
        textPaint.setTextSize(12); // set text size 12

    }

    /**
     * Falls back to 240 dpi when the context is not an Activity. Otherwise it uses density × 160,
     * so density 3 gives 480 dpi, or about 188.98 px per cm.
     */
    private void computeScale() {

        Context context = getContext();

        if (!(context instanceof Activity)) {

            // 无法获取屏幕参数时按 240dpi 计算
            // 1 inch = 2.54 cm
            pixelsPerCm = (240 / 2.54f);

            return;
        }

        Activity activity = (Activity) context;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float dpi = metrics.density * 160;

        // 1 inch = 2.54 cm
        pixelsPerCm = (dpi / 2.54f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always exactly widthPx, while the height spec from the parent passes
        // through unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * A sample index, not a time value.
     */
    private long startOffset;

    /**
     * Converts the time to a sample index, so 10,000 ms becomes sample 2500, then requests a
     * redraw.
     */
    public void setData(WaveDiagramView.WaveRenderer waveSource, long time, Paint gridPaint, Paint minorGridPaint, int gridSpacing) {
        this.waveSource = waveSource;
        // time is in milliseconds, 4 ms per sample (250 per second).
        this.startOffset = time / 4;
        this.gridPaint = gridPaint;
        this.minorGridPaint = minorGridPaint;
        this.gridSpacing = gridSpacing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveSource == null) {
            return;
        }

        // A scratch buffer of 3072 shorts that fetchData fills on each pass.
        short[] srcBuffer = new short[3072];
        short[] dstBuffer;

        int startIndex = (int) startOffset;
        int drawedPx = 0;

        float x = 0;
        float y = 0;

        int count = 0;

        // 绘制网格
        float gridSpace = 0.2f * gridSpacing; // 一个格子为1毫米
        count = 0;
        // Lines are spaced 0.2 × gridSpacing apart, and every fifth one uses gridPaint. For
        // example, gridSpacing 50 gives a 10 px minor and a 50 px major grid over heightPx ×
        // widthPx.
        for (y = 0; y < heightPx; y += gridSpace) {
            canvas.drawLine(0, y, widthPx, y, (count % 5 == 0) ? gridPaint : minorGridPaint);
            count += 1;
        }

        count = 0;
        for (x = 0; x < widthPx; x += gridSpace) {
            canvas.drawLine(x, 0, x, heightPx, (count % 5 == 0) ? gridPaint : minorGridPaint);
            count += 1;
        }

        // 绘制时间坐标
        for (int i = 0; i <= 31; i++) {
            // 每 250 个点为 1 秒
            int secs = (int) (startOffset / 250 + i);
            // Each label is recordStartTime plus whole seconds from the start sample, with the
            // partial second truncated; start sample 2500 labels seconds 10 to 41. Labels sit
            // gridSpacing × 5 px apart at y = 100.
            canvas.drawText(TimeUtil.formatTimeOfDay(EcgRecordCache.recordStartTime + 1000 * secs),
                    gridSpacing * 5 * i, 100, textPaint);
        }

        // 绘制心电图
        while (drawedPx <= 7500) {
            // fetchData returns how many shorts it filled, and zero ends the loop.
            count = waveSource.fetchData(startIndex, srcBuffer);
            dstBuffer = new short[count];
            if (count == 0) {
                break;
            }

            // Copies exactly count values so drawWave receives an array of the right length.
            System.arraycopy(srcBuffer, 0, dstBuffer, 0, count);

            waveSource.drawWave(drawedPx, dstBuffer, canvas, false);

            // Dividing by the channel count gives samples per channel. That value advances both
            // the sample index and the pixel position, so one sample maps to one pixel.
            int step = count / waveSource.getChannelCount();

            startIndex = startIndex + step;

            Log.v("DiagramView", "drawed =" + drawedPx + "total_len= " + widthPx);

            drawedPx += step;
        }
    }

    private int gridSpacing;

    private WaveDiagramView.WaveRenderer waveSource = null;

}
