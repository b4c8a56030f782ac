package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its {@link OnResizeListener} when its size changes, e.g. when the soft
 * keyboard opens (the height shrinks) or closes (it grows back).
 */
public class ResizeLinearLayout extends LinearLayout {

    private OnResizeListener onResizeListener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.onResize(w, h, oldw, oldh);
        }
    }

    public interface OnResizeListener {
        /** The new width and height, then the old ones (0 at the first layout). */
        void onResize(int w, int h, int oldw, int oldh);
    }
}
