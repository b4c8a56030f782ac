/*
 * Lists image URLs in a RecyclerView and, while editable and below maxImages, adds one trailing
 * "add" cell after the images. getItemViewType tells image cells from that cell, getLayoutId picks
 * the layout per type, and bindViewHolder loads a URL only into image cells. The add, set and
 * remove methods change the shared images list and refresh the whole list; joinImages reads it
 * back as one string.
 */
package com.sellarel.questionnaire.adapter2;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.sellarel.ImageLoader;
import com.sellarel.profile.R;
import com.sellarel.profile.databinding.ImageItemBinding;
import com.sellarel.widget.recyclerview.DataBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

import java.util.ArrayList;

/**
 * 使用此类将图片集合显示到RecyclerView中
 */
public class PhotoListAdapter extends DataBindingAdapter {

    /**
     * setImages stores the caller's list itself, and getImages returns it, so changes made through
     * either side are shared.
     */
    ArrayList<String> images = new ArrayList<String>();
    private static int TYPE_ADD = 1;
    private static int TYPE_IMAGE = 2;
    /**
     * Once the list holds this many images, the add cell is no longer shown.
     */
    private int maxImages = 100;
    private boolean editable = true;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DataBindingViewHolder) holder, position);
    }

    /**
     * Empty URLs and URLs already in the list are ignored.
     */
    public void addImage(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        if (!images.contains(image)) {
            images.add(image);
            notifyDataSetChanged();
        }
    }

    public void setImages(ArrayList<String> images) {
        if (images != null) {
            this.images = images;
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first matching entry is removed; the list is refreshed even when nothing matched.
     */
    public void removeImage(String image) {
        for (int i = 0; i < images.size(); i++) {
            if (TextUtils.equals(images.get(i), image)) {
                images.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Joins with commas and no trailing comma; ["a","b"] gives "a,b" and an empty list gives "".
     */
    public String joinImages() {
        String imgs = "";
        for (String item : images) {
            imgs += item + ",";
        }
        if (imgs.endsWith(",")) {
            imgs = imgs.substring(0, imgs.length() - 1);
        }
        return imgs;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    @Override
    public int[] getClickIds() {
        return new int[]{R.id.iv_img_questionnaire, R.id.iv_add_questionnaire};
    }

    @Override
    public void bindViewHolder(DataBindingViewHolder holder, int position) {
        // The add cell sits at position == images.size() and is skipped, as is any binding that is
        // not an image item.
        if (position < images.size() && holder.getBinding() instanceof ImageItemBinding) {
            ImageItemBinding binding = (ImageItemBinding) castBinding(holder.getBinding());
            ImageLoader.displayImage(images.get(position), binding.image);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        if (viewType == TYPE_IMAGE) {
            return R.layout.item_add_othercheck_img_questionnaire;
        }
        return R.layout.item_add_othercheck_questionnaire;
    }

    @Override
    public int getItemCount() {
        // Example: editable with 3 images gives 4 items, the last being the add cell; read-only
        // gives 3.
        if (!editable) return images.size();
        if (images.size() >= maxImages) {
            return images.size();
        } else {
            return images.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!editable) return TYPE_IMAGE;
        // A position past the images only exists in editable mode, where it is the add cell.
        if (position < images.size()) {
            return TYPE_IMAGE;
        } else {
            return TYPE_ADD;
        }
    }
}
