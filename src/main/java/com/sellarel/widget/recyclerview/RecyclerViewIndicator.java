/*
 * Keeps a 0–1 fraction from the attached list's scroll position and redraws the bar whenever the
 * list scrolls. The scroll listener and update share the recyclerView field, so attaching a new
 * list moves the listener to it.
 */
package com.sellarel.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar that shows how far a list has been scrolled: the filled part grows from the left as
 * the list goes down, and is full at its end.
 */
public class RecyclerViewIndicator extends View {

    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private float fraction;
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            update();
        }
    };

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE5E5E5);
        progressPaint.setColor(0xFF1AB394);
    }

    /** Follows the scrolling of this list. */
    public void attachToRecyclerView(RecyclerView view) {
        if (recyclerView != null) {
            // Taken off the old list first, so the old list no longer moves the bar. Passing null
            // detaches, and the bar then shows empty.
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = view;
        if (view != null) {
            view.addOnScrollListener(scrollListener);
        }
        update();
    }

    private void update() {
        float value = 0;
        if (recyclerView != null) {
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            // The range is content height minus visible height. Content 3000 and view 1000 give a
            // range of 2000, and offset 500 gives 0.25. When everything fits (range ≤ 0), the bar
            // is full.
            value = range <= 0 ? 1f : recyclerView.computeVerticalScrollOffset() / (float) range;
        }
        // Clamped to 0–1, so an overscroll offset cannot draw past either end.
        fraction = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 3 dp; at density 2 that is 6 px, and resolveSize lets the parent's
        // spec shrink or fix it.
        int h = Math.round(3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // The track fills the whole view, and the filled part covers width × fraction from the
        // left.
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), progressPaint);
    }
}
