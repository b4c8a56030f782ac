/*
 * Plots 720 heart-rate values as a grey polyline across the view, with -1 marking gaps. setSamples
 * loads the data, and onDraw rescales it to the current size on every draw, mapping 0 to the
 * bottom and 240 to the top of the plot area.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HeartRateWave extends View {


    /**
     * Fallback size used while the view reports 0 because it has not been laid out yet.
     */
    private float viewWidth = 720;
    private float viewHeight = 80;
    private float plotWidth;
    private float sampleStep;
    private float baseline;
    private float[] samples;
    private Paint paint;
    private float leftPadding = 50;
    private float rightPadding = 20;
    private float topPadding = 10;
    private float bottomPadding = 5;

    public HeartRateWave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        samples = new float[720];
        paint = new Paint();
        resetSamples();
    }

    public HeartRateWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        samples = new float[720];
        paint = new Paint();
        resetSamples();
    }

    private void resetSamples() {
        for (int i = 0; i < samples.length; i++) {
            // -1 is the no-data marker, and onDraw skips it.
            samples[i] = -1.0f;
        }
    }

    /**
     * Only an array of exactly 1440 entries is taken, keeping each even index, so 1440 values
     * become 720. Any other length keeps the old samples but still redraws. Null entries become -1
     * gaps.
     */
    public void setSamples(Short[] data) {
        if (data.length == 1440) {
            for (int i = 0; i < 720; ++i) {
                samples[i] = (data[2 * i] == null ? -1 : (float) data[2 * i]);
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth() == 0 ? viewWidth : getWidth();
        viewHeight = getHeight() == 0 ? viewHeight : getHeight();
        plotWidth = (int) (viewWidth - leftPadding - rightPadding);
        // For example, a 720x80 view gives plotWidth 650, a step of about 0.9, bottom 55 and a
        // range of 45 pixels. A value of 120 lands at y 32.5, and values above about 293 would go
        // negative, so they are clamped to 0.
        sampleStep = plotWidth / samples.length;
        baseline = viewHeight - topPadding - bottomPadding;
        float top = topPadding;
        float bottom = baseline - topPadding;

        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is one step plus 1.5 wide, so neighbouring segments touch.
        paint.setStrokeWidth((float) (sampleStep + 1.5));

        for (int i = 0; i < samples.length - 1; i++) {
            float start_x = leftPadding + i * sampleStep;
            float start_y = bottom - samples[i] / 240 * (bottom - top) < 0 ? 0 : bottom - samples[i] / 240 * (bottom - top);

            float finish_x = leftPadding + (i + 1) * sampleStep;
            float finish_y = bottom - samples[i + 1] / 240 * (bottom - top) < 0 ? 0 : bottom - samples[i + 1] / 240 * (bottom - top);

            // The first sample is skipped when it is not positive. Elsewhere a gap skips the
            // segment, and a sample followed by a gap is drawn as a lone point.
            if (i == 0 && samples[i] <= 0) {
                continue;
            } else {
                if (samples[i] == -1) continue;

                if (samples[i + 1] == -1) {
                    canvas.drawPoint(start_x, start_y, paint);
                } else {
                    canvas.drawLine(start_x, start_y, finish_x, finish_y, paint);
                }
            }
        }
        // The loop never starts a segment at the last sample, so it is drawn here as a point when
        // it follows a gap. Otherwise it was already drawn as the end of the previous line.
        int last = samples.length - 1;
        if (samples[last] != -1 && samples[last - 1] == -1) {
            float last_y = bottom - samples[last] / 240 * (bottom - top);
            canvas.drawPoint(leftPadding + last * sampleStep, last_y < 0 ? 0 : last_y, paint);
        }
    }
}
