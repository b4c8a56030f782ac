/*
 * Stand-in for ShadowLayout (com.github.dmytrodanylyk.shadow-layout, not served by any registry):
 * a FrameLayout that draws a soft shadow behind its rounded content area. The library's XML
 * attributes are not declared here, so it always uses the library's default look.
 */
package com.dd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final float shadowRadius;
    private final float cornerRadius;
    private final float dx;
    private final float dy;
    private final int shadowColor = Color.parseColor("#44000000");

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        shadowRadius = 4 * density;
        cornerRadius = 4 * density;
        dx = 0;
        dy = 2 * density;
        int x = (int) (shadowRadius + Math.abs(dx));
        int y = (int) (shadowRadius + Math.abs(dy));
        setPadding(x, y, x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            setBackground(new BitmapDrawable(getResources(), createShadowBitmap(w, h)));
        }
    }

    private Bitmap createShadowBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(shadowRadius + Math.abs(dx), shadowRadius + Math.abs(dy),
                width - shadowRadius - Math.abs(dx), height - shadowRadius - Math.abs(dy));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        return bitmap;
    }
}
