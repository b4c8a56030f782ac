/*
 * Draws one bitmap that the user can drag with one finger and pinch to zoom. On the first draw
 * after the view has a size, the bitmap is centered and scaled to fit. After that, the gesture
 * listeners change offsetX, offsetY and scale and call invalidate, and each onDraw clamps the
 * offsets before drawing. Scaling is applied around the bitmap's center, so the offsets give the
 * unscaled bitmap's top-left corner.
 */
package com.sellarel.cloud.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class DragScaleView extends View {
   
    private Bitmap bitmap;
   
    private float offsetX;
    private float offsetY;
   
    private float scale = 1f;
   
    private int bitmapWidth;
    private int bitmapHeight;
   
    /**
     * Scales at which the bitmap exactly fills the view's width or height; clampOffset uses them
     * to tell whether the zoomed image overflows the view.
     */
    private float fitWidthScale;
    private float fitHeightScale;
   
    private int viewWidth;
    private int viewHeight;
   
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Stays false until fitBitmapToView sees a non-zero view size, so fitting is retried on each
     * draw until layout has happened.
     */
    private boolean initialized;
   
    private Paint paint = new Paint();
	private int pointerId = -1;
   
    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }
   
    public DragScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }
   
    public DragScaleView(Context context) {
        super(context);
        initGestures(context);
    }
   
    private void initGestures(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new ScrollListener());
    }
   
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;       
        if (!this.initialized) fitBitmapToView(); // first initialization
       
        canvas.save();
       
        clampOffset();
        // Pivoting at the bitmap's center keeps that point fixed while zooming; the halves use
        // integer division.
        canvas.scale(this.scale, this.scale, this.offsetX + this.bitmapWidth / 2,
                this.offsetY + this.bitmapHeight / 2);       
        canvas.drawBitmap(bitmap, this.offsetX, this.offsetY, paint);
       
        canvas.restore();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The scaled image reaches (scale - 1) * half size beyond the unscaled one on each side. When
     * it is wider than the view it must cover the view, and otherwise it must stay inside it.
     * Example: bitmap 100 wide, view 200, scale 4 (fit 2): offsetX is held between 200 - 100 - 150
     * = -50 and 150, so the scaled edges never come inside the view.
     */
    private void clampOffset() {
    	if (this.scale > this.fitWidthScale) {
    		this.offsetX = Math.min(this.offsetX, (this.scale - 1) * (this.bitmapWidth / 2));
    		this.offsetX = Math.max(this.offsetX, (this.viewWidth - this.bitmapWidth) -
    				(this.scale - 1) * (this.bitmapWidth / 2));
    	} else {
    		this.offsetX = Math.max(this.offsetX, (this.scale - 1) * (this.bitmapWidth / 2));
    		this.offsetX = Math.min(this.offsetX, (this.viewWidth - this.bitmapWidth) -
    				(this.scale - 1) * (this.bitmapWidth / 2));
    	}
    	if (this.scale > this.fitHeightScale) {
	    	this.offsetY = Math.min(this.offsetY, (this.scale - 1) * (this.bitmapHeight / 2));
	    	this.offsetY = Math.max(this.offsetY, (this.viewHeight - this.bitmapHeight) -
	    			(this.scale - 1) * (this.bitmapHeight / 2)); 
    	} else {
    		this.offsetY = Math.max(this.offsetY, (this.scale - 1) * (this.bitmapHeight / 2));
        	this.offsetY = Math.min(this.offsetY, (this.viewHeight - this.bitmapHeight) -
        			(this.scale - 1) * (this.bitmapHeight / 2)); 
    	}
    }
    
    private void fitBitmapToView() {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
       
        if (this.viewWidth <= 0 || this.viewHeight <= 0)
            return;
       
        this.initialized = true;
       
        // Example: a 1080x1920 view and a 540x480 bitmap give fit scales 2 and 4, so scale is 2,
        // offsetX 270 and offsetY 720, which centers the bitmap and fills the width.
        this.fitWidthScale = this.viewWidth * 1.0f / this.bitmapWidth;
        this.fitHeightScale = this.viewHeight * 1.0f / this.bitmapHeight;
        this.scale = Math.min(this.fitWidthScale, this.fitHeightScale);
       
        this.offsetX = this.viewWidth/2 - this.bitmapWidth/2;
        this.offsetY = this.viewHeight/2 - this.bitmapHeight/2;
    }    
   
    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
           
            // distanceX and distanceY are the previous position minus the current one, so
            // subtracting moves the image with the finger; clampOffset limits it on the next draw.
            DragScaleView.this.offsetX = DragScaleView.this.offsetX - distanceX;
            DragScaleView.this.offsetY = DragScaleView.this.offsetY - distanceY;
            invalidate();
           
            return true;
        }
    }
   
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each factor is relative to the previous scale event, so multiplying accumulates the
            // whole pinch.
            DragScaleView.this.scale *= detector.getScaleFactor();
            // clamp scale between 0.3x and 9x
            DragScaleView.this.scale = Math.max(0.3f,
                    Math.min(DragScaleView.this.scale, 9.0f));
            invalidate();
            return true;
        }
    }
}
