/*
 * Turns a comma-separated list of image addresses into rows of three square, centre-cropped
 * thumbnails loaded through ImageLoader. setImageUrls rebuilds the whole grid each time, and a tap
 * on a thumbnail reports the gallery, the view and its address to the listener, if one is set.
 */
package com.sellarel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.ImageLoader;

/**
 * Thumbnails of the pictures of a message, three to a row, square; a tap on one tells the
 * {@link OnImageClickListener} its address.
 */
public class ImageGallery extends LinearLayout {

    private static final int COLUMNS = 3;

    private OnImageClickListener onImageClickListener;
    private final int spacing;

    public ImageGallery(Context context) {
        this(context, null);
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /** Shows the pictures of a comma-separated list of addresses (blank entries are skipped). */
    public void setImageUrls(String urls) {
        // Old rows go first, so an empty or null list leaves the gallery blank.
        removeAllViews();
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        LinearLayout row = null;
        int column = 0;
        for (String raw : urls.split(",")) {
            final String url = raw.trim();
            if (url.isEmpty()) {
                continue;
            }
            // A new row starts at the first address and after every third; e.g. five addresses
            // make rows of three and two.
            if (row == null || column == COLUMNS) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a top gap.
                rowParams.topMargin = getChildCount() > 0 ? spacing : 0;
                addView(row, rowParams);
                column = 0;
            }
            final ImageView image = new SquareImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        // The listener is read at tap time, so one set after the images are added
                        // still receives taps.
                        onImageClickListener.onImageClick(ImageGallery.this, image, url);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly among its three cells.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            // Only the first two columns get the gap on their right.
            params.rightMargin = column < COLUMNS - 1 ? spacing : 0;
            row.addView(image, params);
            ImageLoader.displayImage(url, image);
            column++;
        }
        // Keeps the cells of a short last row as wide as those above.
        while (row != null && column++ < COLUMNS) {
            LayoutParams filler = new LayoutParams(0, 0, 1f);
            filler.rightMargin = column < COLUMNS ? spacing : 0;
            row.addView(new View(getContext()), filler);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(ViewGroup parent, ImageView image, String url);
    }

    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed for the height too, so each cell is measured as tall as it
            // is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
