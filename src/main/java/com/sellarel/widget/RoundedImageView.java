/*
 * Clips the image to the largest circle centred in the view, rebuilding that circle whenever the
 * size changes.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside a circle (avatars). */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // The radius is half the shorter side, so a 100 by 60 view shows a circle 60 across.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        // Before the first size change the path is empty, and the image is drawn unclipped.
        if (!clip.isEmpty()) {
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
        // Restoring to the saved count keeps the clip out of later drawing.
        canvas.restoreToCount(save);
    }
}
