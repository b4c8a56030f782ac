/*
 * Holds 300 values and draws them as a trend line across the view's width. A value of 0 to 180
 * maps from the plot's bottom to its top. setSamples replaces the values and invalidates the view,
 * so onDraw repaints with the new data. Sentinel values control gaps: initial -1 is drawn at zero,
 * while null, 0 and -2 all become -5 and break the line.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a 300-point heart rate trend with reference lines.
 */
public class HeartRateWave extends View {

    private float viewWidth = 720f, viewHeight = 80f;
    private float[] samples = new float[300];
    private Paint paint = new Paint();
    private float leftMargin = 5f, rightMargin = 5f, topMargin = 10f, bottomMargin = 5f, xStep, plotWidth, plotBottom;

    public HeartRateWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSamples();
    }

    public HeartRateWave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSamples();
    }

    private void initSamples() {
        for (int i = 0; i < 300; i++) {
            samples[i] = -1;
        }
    }

    public void setSamples(Short[] samples) {
        // An array of any other length is ignored, but the view is still invalidated.
        if (samples.length == 300) {
            for (int i = 0; i < 300; i++) {
                // A null entry becomes -5, the same marker onDraw uses for gaps.
                this.samples[i] = (samples[i] == null) ? -5 : samples[i];
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout gives a size, the last known size is used, starting at 720 by 80.
        viewWidth = (getWidth() == 0) ? viewWidth : getWidth();
        viewHeight = (getHeight() == 0) ? viewHeight : getHeight();
        plotWidth = (int) (viewWidth - leftMargin - rightMargin);

        // E.g. width 720 leaves plotWidth 710 and xStep about 2.37 px per sample.
        xStep = plotWidth / 300;

        plotBottom = (viewHeight - topMargin - bottomMargin);

        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) (xStep * 0.5));

        float top = topMargin;
        // The top margin is subtracted twice, e.g. height 80 gives plotBottom 65, bottom 55, top
        // 10, range 45.
        float bottom = plotBottom - topMargin;
        paint.setColor(0xFFEEEEEE);

        float startX = leftMargin;
        float range = bottom - top;
        // 0.41666 of the 180 range is where a value of 75 plots, e.g. 55 - 0.41666*45 = 36.25.
        float y1 = bottom - 0.41666666F * range;
        float y2 = bottom - 0.41666666F * range;
        float y3 = bottom;
        float stopX = xStep * 300 + leftMargin;

        y1 = (y1 < 0) ? 0 : y1;
        y2 = (y2 < 0) ? 0 : y2;

        canvas.drawLine(startX, y1, stopX, y2, paint);
        canvas.drawLine(startX, y3, stopX, y3, paint);
        canvas.drawLine(startX, top, startX, y3, paint);

        float startY, endX, endY;
        paint.setColor(0xFF0CA7FF);
        // Rewrites a copy of the array: -1 becomes 0, while 0 and -2 become the gap marker -5.
        float[] samples = this.samples.clone();
        for (int i = 0; i < samples.length; i++) {
            if (samples[i] == -1) {
                samples[i] = 0;
            } else if (samples[i] == 0) {
                samples[i] = -5;
            } else if (samples[i] == -2) {
                samples[i] = -5;
            }
        }
        for (int i = 0; i < samples.length - 1; i++) {
            startX = leftMargin + i * xStep;
            // Values above about bottom/range*180 would go above the canvas and are clamped to y
            // 0.
            startY = bottom - samples[i] / 180 * range;
            startY = (startY < 0) ? 0 : startY;
            endX = leftMargin + (i + 1) * xStep;
            endY = bottom - samples[i + 1] / 180 * range;
            endY = (endY < 0) ? 0 : endY;

            // The first segment is skipped when the first value is zero or a gap.
            if (i == 0 && samples[i] <= 0) {
                continue;
            }

            if (samples[i] == -5) {
                continue;
            }

            // A value followed by a gap has no neighbour to join, so it is drawn as a lone dot.
            if (samples[i + 1] == -5) {
                canvas.drawPoint(startX, startY, paint);
            } else {
                canvas.drawLine(startX, startY, endX, endY, paint);
            }
        }
    }
}
