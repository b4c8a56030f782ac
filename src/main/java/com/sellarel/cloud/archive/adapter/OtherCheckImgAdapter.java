/*
 * Holds image URLs for a grid of thumbnails with an optional trailing add cell. The view type of
 * each position picks the image or add layout, and only image positions receive a loaded image.
 * joinImages turns the URLs into one comma-separated string.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.sellarel.ImageLoader;
import com.sellarel.mcloud.kidney.databinding.ImageItemBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.DataBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

import java.util.ArrayList;

public class OtherCheckImgAdapter extends DataBindingAdapter {
    ArrayList<String> images = new ArrayList<>();
    /**
     * Any view type other than TYPE_IMAGE gets the add layout.
     */
    private static int TYPE_ADD = 1;
    private static int TYPE_IMAGE = 2;

    private boolean showAdd = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DataBindingViewHolder) holder, position);
    }

    /**
     * Sends no refresh, so call it before the list is laid out or notify afterwards.
     */
    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }

    public void addImage(String imageUrl) {
        // Null or empty URLs and URLs already present are ignored without a refresh.
        if (TextUtils.isEmpty(imageUrl)) return;

        if (!images.contains(imageUrl)) {
            images.add(imageUrl);
            notifyDataSetChanged();
        }
    }

    public void setImages(ArrayList<String> imageUrls) {
        // A null list is ignored; otherwise the passed list becomes the backing list, so later
        // edits here change the caller's list.
        if (imageUrls != null) {
            this.images = imageUrls;
            notifyDataSetChanged();
        }
    }

    public void removeImage(String imageUrl) {
        for (int i = 0; i < images.size(); i++) {
            if (TextUtils.equals(images.get(i), imageUrl)) {
                images.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Example: ["a", "b"] builds "a,b,", and the trailing comma is cut to give "a,b"; with no
     * images the result is "".
     */
    public String joinImages() {
        String s = "";
        for (String imgUrl : images) {
            s += (imgUrl + ",");
        }

        if (s.endsWith(",")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    @Override
    public int[] getClickIds() {
        // iv_add comes from the com.sellarel.profile resource class, iv_img from this module's.
        return new int[]{R.id.iv_img, com.sellarel.profile.R.id.iv_add};
    }

    @Override
    public void bindViewHolder(DataBindingViewHolder holder, int position) {
        // The add cell sits at position images.size(), so it gets no image and keeps its inflated
        // look.
        if (position < images.size()
                && holder.getBinding() instanceof ImageItemBinding) {
            ImageItemBinding binding = castBinding(holder.getBinding());
            ImageLoader.load(images.get(position), binding.imageView);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        if (viewType == TYPE_IMAGE) return R.layout.item_add_othercheck_img;

        return R.layout.item_add_othercheck;
    }

    @Override
    public int getItemCount() {
        // An extra "add" cell is shown while fewer than three images are present
        if (showAdd) {
            if (images.size() >= 3)
                return images.size();
            else return images.size() + 1;
        } else {
            return images.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (showAdd) {
            // Example with showAdd: two images give the types image, image, add; three images give
            // three image cells and no add.
            if (position < images.size())
                return TYPE_IMAGE;
            else
                return TYPE_ADD;
        } else {
            return TYPE_IMAGE;
        }
    }
}
