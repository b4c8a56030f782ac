/*
 * A RecyclerView that lets an outside callback claim touch gestures from its children. When a
 * callback is set and shouldIntercept() says yes, the callback is notified and the event is
 * intercepted; otherwise normal RecyclerView interception applies.
 */
package com.sellarel.cloud.measure.extraneal.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptTouchRecyclerView extends RecyclerView {
    public InterceptTouchRecyclerView(Context context) {
        super(context);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface InterceptCallback{
        boolean shouldIntercept();
        void onIntercepted();
    }

    InterceptCallback interceptCallback;

    public void setInterceptCallback(InterceptCallback interceptCallback) {
        this.interceptCallback = interceptCallback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends the rest of the gesture to this view's onTouchEvent and cancels it
        // for children, so onIntercepted runs once per claimed gesture.
        if (interceptCallback != null && interceptCallback.shouldIntercept()){
            interceptCallback.onIntercepted();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
