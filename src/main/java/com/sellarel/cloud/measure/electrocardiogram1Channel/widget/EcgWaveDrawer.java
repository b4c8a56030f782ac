/*
 * Reads 250-sample blocks from RecordDataCache, where block n holds samples n*250 to n*250+249,
 * and plots them as one connected polyline through a CoordinateMapper. lastPoint survives between
 * drawWave calls, so successive chunks continue the same line. setSize must come before drawWave
 * or initPlotter, since it builds the mapper. The value 0x7fff marks a gap and is never joined by
 * a line.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;

import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.CoordinateMapper;
import com.sellarel.mcloud.background.ecg.data.EcgWave;

import java.util.Arrays;

public class EcgWaveDrawer {
    private final String tag = "WaveView";
    protected Paint wavePaint, textPaint, gridPaint;
    protected CoordinateMapper plotter;
    protected int width, height;
    protected float scale = 0f;
    private CoordinateMapper.Point2 lastPoint = null;

    public EcgWaveDrawer(DisplayMetrics metrics) {
        scale = metrics.xdpi / 250F;
        initPaints();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // The result is truncated to an int before it is stored as a float, e.g. scale 1.28 gives
        // 3200/25.4 = 125.98, stored as 125.
        float sampleRate = (int) (250F * scale * 10 / 25.4);
        plotter = new CoordinateMapper(0, -1, 0, this.width, 1.0F * scale, -3495, 3495, 0, this.height, sampleRate);
    }

    private void initPaints() {
        wavePaint = new Paint();
        wavePaint.setColor(0xff999999);

        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeWidth(2F);
        wavePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xFF000000);
        textPaint.setStrokeWidth(1F);
        textPaint.setTextSize(12);

        gridPaint = new Paint();
        gridPaint.setColor(0xFFFF7E40);
    }

    /**
     * The buffer must hold at least 250 values. An aligned start copies one whole block, or
     * returns 0 if that block is absent. An unaligned start joins the tail of one block to the
     * head of the next. For example, fromIndex 600 gives offset 100 and startId 2: 150 samples
     * come from block 2, then 100 from block 3, for a count of 250. If block 3 is absent, the
     * count is 150.
     */
    public int fetchSamples(int fromIndex, short[] buffer) {
        int count = 250;
        int offset = fromIndex % 250;
        int startId = (fromIndex - offset) / 250;
        boolean firstBlockMissing = false;
        if (offset == 0) {
            EcgWave ecg = RecordDataCache.getInstance().getWave(fromIndex / 250);
            if (ecg != null && ecg.ecgData != null) {
                System.arraycopy(ecg.ecgData, 0, buffer, 0, 250);
            } else {
                count = 0;
            }
        } else {
            EcgWave ecg = null;
            // copy data of first block
            ecg = RecordDataCache.getInstance().getWave(startId);
            if (ecg != null && ecg.ecgData != null) {
                int left = 250 - offset;
                System.arraycopy(ecg.ecgData, offset, buffer, 0, left);
                count = left;
            } else {
                firstBlockMissing = true;
                count = 0;
            }

            // copy data of second block
            ecg = RecordDataCache.getInstance().getWave(startId + 1);
            if (ecg != null && ecg.ecgData != null) {
                // Filling the absent first part with the gap marker keeps the second block at its
                // true position, so the count still reaches 250.
                if (firstBlockMissing) {
                    // pad the missing part with the gap marker
                    int left = 250 - offset;
                    Arrays.fill(buffer, 0, left, (short) 0x7fff);
                    count += left;
                }
                System.arraycopy(ecg.ecgData, 0, buffer, count, offset);
                count += offset;
            }
        }
        return count;
    }

    public void initPlotter() {
        // Starts the line at the mapped point for sample 0 with value 0.
        lastPoint = plotter.toPoint(0, 0);
    }

    public void drawWave(int xOffset, int[] buffer, Canvas mCanvas, boolean isNew) {
        if (mCanvas == null) {
            return;
        }

        if (lastPoint == null) {
            initPlotter();
        }

        int[] dst = new int[buffer.length / 1];
        for (int i = 0, j = 0; i < dst.length; i++, j++) {
            dst[i] = buffer[j];
        }

        if (isNew) {
            mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // The grid step is scale*125/2.54 truncated, e.g. scale 1.28 gives 62.99, so 62 px.
            float step = (float) (scale * 125F / 2.54);
            int yStep = (int) step;
            for (int y = 0; y < height; y += yStep) {
                mCanvas.drawLine(0, y, width, y, gridPaint);
            }
            int xStep = (int) step;
            for (int x = 0; x < width; x += xStep) {
                mCanvas.drawLine(x, 0, x, height, gridPaint);
            }
        }

        for (int i = 0; i < dst.length; i++) {
            CoordinateMapper.Point2 plot = plotter.toPoint(xOffset + i, dst[i]);
            // When x jumps from the right part back near the left edge, the stored x is reset to
            // 0. The next segment then starts at the edge instead of crossing the whole canvas.
            if (plot.x < 10 && lastPoint.x > 300) {
                lastPoint.x = 0;
            }

            // 0x7fff marks a gap in the data
            boolean ignoreFrame = (0x7fff == dst[i]) || (i > 0 && 0x7fff == dst[i - 1]);

            if (!ignoreFrame) {
                mCanvas.drawLine(lastPoint.x, lastPoint.y, plot.x, plot.y, wavePaint);
            }
            lastPoint = plot;
        }
    }
}
