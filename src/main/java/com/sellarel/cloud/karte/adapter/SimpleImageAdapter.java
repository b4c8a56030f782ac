/*
 * Shows a list of image paths or URLs on top of the easyrecyclerview RecyclerArrayAdapter, which
 * holds the data and passes each item to a holder's setData.
 */
package com.sellarel.cloud.karte.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public final class SimpleImageAdapter extends RecyclerArrayAdapter<String> {

    public SimpleImageAdapter(Context context) {
        super(context);
    }

    public final void setImages(List<String> imgs) {
        // Clearing first makes this call replace the current images instead of appending to them.
        clear();
        addAll(imgs);
    }

    /**
     * RecyclerArrayAdapter calls this capital-O hook to create holders, and every item uses the
     * same single layout.
     */
    @Override
    public BaseViewHolder<?> OnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_image, parent, false);
        return new SimpleImageAdapter.ImageViewHolder(view);
    }

    public static final class ImageViewHolder extends BaseViewHolder<String> {

        private final ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.iv);
            this.imageView = (ImageView) view;
        }

        @Override
        public void setData(String data) {
            // Loads the image cropped to fill the view and shows the placeholder drawable until it
            // arrives.
            ImageLoader.with(getContext()).load(data).placeholder(com.sellarel.mchat.R.drawable.ic_placeholder).centerCrop().into(imageView);
        }
    }
}
