/*
 * Shows image paths in a grid, optionally followed by an add tile. View type 1 is the add tile and
 * type 2 is an image; getItemCount adds the extra slot, and getItemViewType puts it right after
 * the last image. Clicks go to onAddClickListener with the clicked view's tag set to "" for the
 * add tile or to the image path for an image. Without a listener, an image click opens
 * PictureActivity with the whole list.
 */
package com.sellarel.cloud.karte.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.archive.PictureActivity;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;

public class KarteImageAdapter extends RecyclerView.Adapter {
    private ArrayList<String> imagePaths = new ArrayList<>();
    private boolean showAddButton;

    public KarteImageAdapter() {

    }

    public KarteImageAdapter(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    /**
     * Keeps the given list itself rather than a copy. A null list is accepted and counts as zero
     * images.
     */
    public void setImages(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new AddViewHolder(LayoutInflater.from(parent.getContext())
                                                   .inflate(R.layout.item_karte_item_img_add, parent,
                                                            false));
        } else {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                                                     .inflate(R.layout.item_karte_item_img, parent,
                                                              false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imgHolder = (ImageViewHolder) holder;
            // The path is stored in the holder so that its click handler reports the image
            // currently bound rather than an earlier one.
            imgHolder.path = this.imagePaths.get(position);
            ImageLoader.displayImage(this.imagePaths.get(position), imgHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        int count = null == imagePaths ? 0 : imagePaths.size();
        // one extra slot for the add button while fewer than 9 images are shown
        if (showAddButton && count < 9) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (!showAddButton) {
            return 2;
        }
        // The add tile is the position equal to the image count. With a null list every position
        // is the add tile, and getItemCount then allows only one.
        return null != imagePaths && position != imagePaths.size() ? 2 : 1;
    }

    View.OnClickListener onAddClickListener;

    public void setOnAddClickListener(View.OnClickListener listener) {
        this.onAddClickListener = listener;
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onAddClickListener) {
                        // The empty tag lets a shared listener tell the add tile apart from an
                        // image, whose tag is its path.
                        view.setTag("");
                        onAddClickListener.onClick(view);
                    }
                }
            });
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        private String path;

        public ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != onAddClickListener) {
                        view.setTag(path);
                        onAddClickListener.onClick(view);
                    } else {
                        PictureActivity.start(view.getContext(), path, imagePaths);
                    }
                }
            });
        }
    }
}
