/*
 * Stand-in for BadgeView (com.allenliu.badgeview, not served by any registry): a coloured shape
 * with an optional count, drawn over a corner of the view it is bound to.
 */
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BadgeView extends View {
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_RECTANGLE = 2;
    public static final int SHAPE_OVAL = 3;
    public static final int SHAPE_SQUARE = 4;
    public static final int SHAPE_ROUND_RECTANGLE = 5;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int widthDp = 25;
    private int heightDp = 25;
    private int gravity = Gravity.END | Gravity.TOP;
    private int shape = SHAPE_CIRCLE;
    private String text = "";

    public BadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public BadgeView setWidthAndHeight(int width, int height) {
        widthDp = width;
        heightDp = height;
        updateLayoutParams();
        return this;
    }

    public BadgeView setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public BadgeView setTextSize(int sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    public BadgeView setShape(int shape) {
        this.shape = shape;
        invalidate();
        return this;
    }

    public BadgeView setBadgeGravity(int gravity) {
        this.gravity = gravity;
        updateLayoutParams();
        return this;
    }

    public BadgeView setBadgeCount(int count) {
        text = String.valueOf(count);
        invalidate();
        return this;
    }

    /** Wraps the target in a frame (once) and lays this badge over it. */
    public BadgeView bind(View target) {
        unbind();
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        if (parent instanceof BadgeContainer) {
            container = (BadgeContainer) parent;
        } else {
            container = new BadgeContainer(getContext());
            if (parent != null) {
                int index = parent.indexOfChild(target);
                ViewGroup.LayoutParams params = target.getLayoutParams();
                parent.removeView(target);
                parent.addView(container, index, params);
            }
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.addView(this, new FrameLayout.LayoutParams(dp(widthDp), dp(heightDp), gravity));
        return this;
    }

    public boolean unbind() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            return true;
        }
        return false;
    }

    private void updateLayoutParams() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = dp(widthDp);
            params.height = dp(heightDp);
            params.gravity = gravity;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        switch (shape) {
            case SHAPE_CIRCLE: {
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, backgroundPaint);
                break;
            }
            case SHAPE_OVAL:
                canvas.drawOval(rect, backgroundPaint);
                break;
            case SHAPE_ROUND_RECTANGLE:
                canvas.drawRoundRect(rect, dp(4), dp(4), backgroundPaint);
                break;
            case SHAPE_SQUARE: {
                float side = Math.min(getWidth(), getHeight());
                canvas.drawRect((getWidth() - side) / 2f, (getHeight() - side) / 2f,
                        (getWidth() + side) / 2f, (getHeight() + side) / 2f, backgroundPaint);
                break;
            }
            default:
                canvas.drawRect(rect, backgroundPaint);
                break;
        }
        if (textPaint.getTextSize() > 0 && !text.isEmpty()) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }

    /** The frame that holds a bound view and its badge. */
    private static final class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
