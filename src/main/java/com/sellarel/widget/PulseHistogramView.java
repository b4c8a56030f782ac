package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pulse strength of the oximeter as a bar: the highest sample of the latest wave data, out of
 * 127. Data reach it through its static {@link #handler}, as for {@link OxygenWaveView}.
 */
public class PulseHistogramView extends View {

    /** Set by the latest view created; null before any. */
    public static Handler handler;

    private int level;
    private final Paint paint = new Paint();

    public PulseHistogramView(Context context, AttributeSet attrs, int screenWidth, int screenHeight) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
        setMinimumHeight(screenHeight / 4);
        setMinimumWidth(screenWidth / 20);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof String) {
                    int max = 0;
                    for (int v : OxygenWaveView.parseSamples((String) msg.obj)) {
                        max = Math.max(max, v);
                    }
                    level = max;
                    invalidate();
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getHeight() - level * getHeight() / (float) OxygenWaveView.MAX_SAMPLE;
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight(), paint);
    }
}
