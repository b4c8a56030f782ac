package com.sellarel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows pictures (a URL, a file path, a resource) in image views, through Glide.
 */
public final class ImageLoader {

    /** Options of a plain picture. */
    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions();
    public static final RequestOptions defaultOptions = DEFAULT_OPTIONS;
    public static final RequestOptions options = DEFAULT_OPTIONS;

    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Glide's requests for the context, to build a load by hand.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /**
     * Shows the picture (a URL, a path, a resource id) in the view.
     */
    public static void displayImage(Object source, ImageView view) {
        Glide.with(view.getContext()).load(source).into(view);
    }

    /**
     * Shows the picture, fading it in when asked.
     */
    public static void displayImage(Object source, ImageView view, boolean crossFade) {
        if (crossFade) {
            Glide.with(view.getContext()).load(source).transition(DrawableTransitionOptions.withCrossFade()).into(view);
        } else {
            displayImage(source, view);
        }
    }

    public static void displayImage(Object source, ImageView view, RequestOptions requestOptions) {
        Glide.with(view.getContext()).load(source).apply(requestOptions).into(view);
    }

    public static void display(Object source, ImageView view) {
        displayImage(source, view);
    }

    public static void displayResource(int resId, ImageView view) {
        displayImage(resId, view);
    }

    public static void load(Object source, ImageView view) {
        displayImage(source, view);
    }

    /**
     * Stops a load that is still on its way to the view.
     */
    public static void cancelDisplay(View view) {
        Glide.with(view.getContext()).clear(view);
    }

    /**
     * Drops the pictures kept in memory.
     */
    public static void clearCache(Context context) {
        Glide.get(context).clearMemory();
    }
}
