package com.sellarel.widget.chart;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class Zoomer {
    /**
     * The interpolator, used for making zooms animate 'naturally.'
     */
    private Interpolator interpolator;

    /**
     * The total animation duration for a zoom.
     */
    private int duration;

    /**
     * Whether or not the current zoom has finished.
     */
    private boolean finished = true;

    /**
     * The current zoom value; computed by {@link #computeZoom()}.
     */
    private float currZoom;

    /**
     * The time the zoom started, computed using {@link SystemClock#elapsedRealtime()}.
     */
    private long startTime;

    /**
     * The destination zoom factor.
     */
    private float targetZoom;

    /**
     * Constructs a Zoomer with a Context.
     *
     * @param context The context to use.
     */
    public Zoomer(Context context) {
        interpolator = new DecelerateInterpolator();
        // This is the system short animation time in ms. If it is 0, computeZoom finishes on its
        // first call instead of dividing by zero.
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Forces the zoom finished state to the given value without changing the current zoom value.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Starts a zoom towards the given factor.
     *
     * @param endZoom The destination zoom factor.
     */
    public void startZoom(float endZoom) {
        startTime = SystemClock.elapsedRealtime();
        targetZoom = endZoom;

        finished = false;
        // The first computeZoom call replaces this value, scaling from 0 toward targetZoom.
        currZoom = 1;
    }

    /**
     * Returns true while still animating and false once finished. After finishing, currZoom equals
     * targetZoom.
     */
    public boolean computeZoom() {
        if (finished) {
            return false;
        }

        long tValue = SystemClock.elapsedRealtime() - startTime;
        if (tValue >= duration) {
            finished = true;
            currZoom = targetZoom;
            return false;
        }

        // t runs from 0 to 1. The curve is 1-(1-t)^2, so halfway in time toward zoom 2 gives 1.5.
        float t = tValue * 1f / duration;
        float interpolation = interpolator.getInterpolation(t);
        currZoom = targetZoom * interpolation;

        return true;
    }

    /**
     * Returns the current zoom level.
     */
    public float getCurrZoom() {
        return currZoom;
    }

}
