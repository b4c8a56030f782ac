package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pulse wave of the oximeter, drawn as a line that runs from right to left. Wave data reach the
 * view through its static {@link #handler}: a message whose obj is a string of space-separated
 * samples (0 to 127) appends them to the line.
 */
public class OxygenWaveView extends View {

    /** Set by the latest view created; null before any. */
    public static Handler handler;

    static final int MAX_SAMPLE = 127;

    private final int[] samples;
    private int count;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /** screenWidth and screenHeight size the view (a quarter of the screen's height). */
    public OxygenWaveView(Context context, AttributeSet attrs, int screenWidth, int screenHeight) {
        super(context, attrs);
        samples = new int[Math.max(screenWidth / 4, 50)];
        paint.setColor(0xFF1E88E5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(screenHeight / 4);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof String) {
                    append(parseSamples((String) msg.obj));
                }
            }
        };
    }

    /** The samples of a wave string; words that are not numbers are skipped. */
    static int[] parseSamples(String data) {
        String[] words = data.trim().split("\\s+");
        int[] values = new int[words.length];
        int n = 0;
        for (String word : words) {
            try {
                values[n] = Math.max(0, Math.min(MAX_SAMPLE, Integer.parseInt(word)));
                n++;
            } catch (NumberFormatException e) {
                // not a sample
            }
        }
        int[] result = new int[n];
        System.arraycopy(values, 0, result, 0, n);
        return result;
    }

    void append(int[] values) {
        for (int v : values) {
            if (count < samples.length) {
                samples[count++] = v;
            } else {
                System.arraycopy(samples, 1, samples, 0, samples.length - 1);
                samples[samples.length - 1] = v;
            }
        }
        invalidate();
    }

    int sampleCount() {
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count < 2) {
            return;
        }
        float step = getWidth() / (float) (samples.length - 1);
        float height = getHeight();
        path.reset();
        float startX = getWidth() - (count - 1) * step;
        for (int i = 0; i < count; i++) {
            float x = startX + i * step;
            float y = height - samples[i] * height / MAX_SAMPLE;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
