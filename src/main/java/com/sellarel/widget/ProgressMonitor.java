package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress of a daily task as a row of segments, one per step to do: the steps done are filled.
 */
public class ProgressMonitor extends View {

    private int max;
    private int progress;
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProgressMonitor(Context context) {
        this(context, null);
    }

    public ProgressMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        donePaint.setColor(0xFF1AB394);
        todoPaint.setColor(0xFFE5E5E5);
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /** Whether all the steps are done (a task of no step is not). */
    public boolean isComplete() {
        return max > 0 && progress >= max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Eight dp of bar height plus vertical padding, which resolveSize may still cut down to
        // fit the parent's height spec.
        int h = Math.round(8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int segments = Math.max(max, 1);
        float gap = getResources().getDisplayMetrics().density * 3;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The 3 dp gaps sit only between segments: a width of 300 px, max 5 and density 1 give
        // (300 - 12) / 5 = 57.6 px each.
        float segment = (width - gap * (segments - 1)) / segments;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // A corner radius of half the height makes each segment's ends round.
        float radius = (bottom - top) / 2;
        for (int i = 0; i < segments; i++) {
            float left = getPaddingLeft() + i * (segment + gap);
            rect.set(left, top, left + segment, bottom);
            canvas.drawRoundRect(rect, radius, radius, i < progress && max > 0 ? donePaint : todoPaint);
        }
    }
}
