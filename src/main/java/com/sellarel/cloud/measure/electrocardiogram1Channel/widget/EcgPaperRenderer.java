/*
 * Renders one page of single-channel ECG into an off-screen RGB_565 bitmap: a graph-paper grid,
 * second labels, then the waveform read through an EcgWaveDrawer. The constructor sizes everything
 * from the screen's horizontal dpi. initBuffers must run before renderPage, because it creates the
 * bitmap, its canvas and the drawer. Every renderPage call redraws the same bitmap and returns it.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;

public class EcgPaperRenderer {
    protected Bitmap bitmap;
    protected Canvas canvas;
    protected int bitmapHeight = 0, bitmapWidth = 0;
    protected float gridStep;
    protected int startSample;
    protected EcgWaveDrawer waveView;
    protected float scale;
    protected Paint minorGridPaint, majorGridPaint, wavePaint;
    protected DisplayMetrics metrics;

    public EcgPaperRenderer(DisplayMetrics metrics) {
        gridStep = 100;
        startSample = 0;
        scale = 1.0f;
        minorGridPaint = new Paint();
        minorGridPaint.setColor(0xFFCCCCCC);
        minorGridPaint.setStrokeWidth(1);

        majorGridPaint = new Paint();
        majorGridPaint.setColor(0xFFCCCCCC);
        majorGridPaint.setStrokeWidth(2);

        wavePaint = new Paint();
        wavePaint.setColor(0xFF78C8FF);
        wavePaint.setStrokeWidth(1F);

        // Sizes follow dpi, e.g. xdpi 320 gives scale 1.28, gridStep 64, a 320 px tall and 1600 px
        // wide page.
        scale = metrics.xdpi / 250F;
        gridStep = 50F * scale;

        bitmapHeight = (int) (250F * scale);
        bitmapWidth = (int) (250 * 5 * scale);
        this.metrics = metrics;
    }

    public void initBuffers() {
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);

        waveView = new EcgWaveDrawer(metrics);
        waveView.setSize(bitmapWidth, bitmapHeight);
    }

    public Bitmap renderPage(int index) {
        // The index counts 250-sample blocks, so index 2 starts at sample 500, while a page can
        // draw up to 1250 samples.
        startSample = index * 250;
        drawPage(canvas);
        return bitmap;
    }

    protected void drawPage(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        short[] buf = new short[3072];
        int offset = startSample;

        float x = 0.0f;
        float y = 0.0f;
        // Minor lines are a fifth of gridStep apart, and every fifth line (idx 0, 5, 10...) uses
        // the thicker major paint, so major lines fall exactly gridStep apart.
        float xStep = gridStep * 0.2f;
        float yStep = gridStep * 0.2f;
        int idx = 0;

        // Draw horizontal grid
        idx = 0;
        while (y < bitmapHeight) {
            canvas.drawLine(0, y, bitmapWidth, y, (idx % 5 == 0) ? majorGridPaint : minorGridPaint);
            y += yStep;
            idx++;
        }

        // Draw vertical grid
        idx = 0;
        while (x < bitmapWidth) {
            canvas.drawLine(x, 0, x, bitmapHeight, (idx % 5 == 0) ? majorGridPaint : minorGridPaint);
            x += xStep;
            idx++;
        }

        // draw x time markers
        for (idx = 0; idx <= 250 * 5; idx += 250) {
            // A label every 250 samples shows the block number, which here is whole seconds,
            // placed at idx*scale so it lines up with every fifth minor line.
            canvas.drawText("" + ((startSample + idx) / 250), idx * scale, 100f, minorGridPaint);
        }

        // draw data
        for (idx = 0; idx < 250 * 5; ) {
            int count = waveView.fetchSamples(offset, buf);
            if (count == 0) {
                break;
            }

            int[] dst = new int[count];
            boolean allZero = true;
            // filter wave points
            for (int i = 0; i < dst.length; i++) {
                dst[i] = (int) buf[i];
                if (dst[i] != 0) {
                    allZero = false;
                }
            }

            // A chunk of only zeros is treated like missing data and ends the page early.
            if (allZero) {
                break;
            }

            waveView.drawWave(idx, dst, canvas, false);
            idx += dst.length;
            offset += dst.length;
            Log.v("Bitmap", "draw wave size=" + count);
        }
    }
}
