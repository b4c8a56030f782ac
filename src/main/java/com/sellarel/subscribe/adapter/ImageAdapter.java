/*
 * Shows a list of image URLs, one per row, loading each through ImageLoader. Tapping a row opens
 * PictureActivity with the tapped URL and the full list. setImageUrls replaces the list and
 * redraws every row.
 */
package com.sellarel.subscribe.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.ImageLoader;
import com.sellarel.subscribe.PictureActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.ItemImgBinding;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
    ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        // Keeps the caller's list object itself rather than a copy, so later changes to that list
        // change what rows show and what taps pass on.
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_talk_img, parent, false));
    }

    public void bindImage(final ImageViewHolder holder, int position) {
        ImageLoader.displayImage(imageUrls.get(position), holder.binding.ivImage);
        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time. NO_POSITION means the holder is no longer tied
                // to a row, so the tap is ignored rather than indexing with -1.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    PictureActivity.start(v.getContext(), imageUrls.get(holder.getAdapterPosition()), imageUrls);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ItemImgBinding binding;

        public ImageViewHolder(View itemView) {
            super(itemView);
            binding = (ItemImgBinding) DataBindingUtil.bind(itemView);
        }
    }
}
