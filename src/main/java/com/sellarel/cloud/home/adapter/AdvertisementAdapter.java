/*
 * Shows advertisement banners in a RecyclerView, one bare ImageView per item. Each holder fixes
 * its height once, in its constructor, from the screen width. bind loads the ad image with a
 * placeholder picked by position, sets horizontal margins by whether the position is odd or even,
 * and sends clicks to the OnAdClickListener. The list is held by reference and swapped through
 * setAds, which redraws every item.
 */
package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.cloud.home.bean.ListItem;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class AdvertisementAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied; getItemCount and bindViewHolder assume it is non-null.
     */
    private List<ListItem> ads;
    private Context context;
    /**
     * Read at bind time and called directly on click, so it must be set before items are bound and
     * clicked.
     */
    private OnAdClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((AdvertisementViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AdvertisementAdapter(Context context, List<ListItem> ads) {
        this.context = context;
        this.ads = ads;
    }

    public void setAds(List<ListItem> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    public AdvertisementViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since every item is the same plain ImageView built from the
        // adapter's context.
        return new AdvertisementViewHolder(new ImageView(context));
    }

    public void bindViewHolder(AdvertisementViewHolder holder, int position) {
        ListItem ad = ads.get(position);
        holder.bind(ad, position, listener);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        this.listener = listener;
    }

    public interface OnAdClickListener {
        void onAdClick(ListItem item);
    }

    public static class AdvertisementViewHolder extends RecyclerView.ViewHolder {

        /**
         * Picked by position modulo the four entries, so position 5 uses index 1, the "two"
         * drawable.
         */
        private final static int[] placeholders = new int[]{R.drawable.home_advertising_place_holder_four, R.drawable.home_advertising_place_holder_two,
                R.drawable.home_advertising_place_holder_three,
                R.drawable.home_advertising_place_holder_one};

        private ImageView imageView;

        public AdvertisementViewHolder(ImageView imageView) {
            super(imageView);

            this.imageView = imageView;

            Context context = imageView.getContext();

            //屏幕宽度像素
            int trueWidth = DensityUtil.getDisplayMetrics(context).widthPixels;

            //宽度为(屏幕宽度 - margin) / 2
            int width = (trueWidth - DensityUtil.dpToPxInt(context, 24.0f)) >> 1;

            // Example: a 1080 px wide screen at density 3 gives (1080 - 72) >> 1 = 504, and 504 *
            // 0.278 = 140.112, truncated to a height of 140 px.
            int height = (int) ((float) width * 0.278f);

            // The width stays MATCH_PARENT; the computed width is used only to derive the height.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        public void bind(ListItem item, int position, OnAdClickListener listener) {

            // These are the params set in the constructor, changed in place below.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.imageView.getLayoutParams();

            Context context = this.imageView.getContext();

            ImageLoader.with(context).load(item.getImage())
                    .placeholder(placeholders[position % placeholders.length])
                    .dontAnimate().into(this.imageView);

            // getDimension returns pixels as a float, which is truncated here.
            int margin = (int) context.getResources().getDimension(R.dimen.fragment_home_cloud_advertising_item_margin_horizontal);

            //奇偶位置设置不同的水平外边距
            if (position % 2 == 1) {
                // Odd positions get only a right margin and even positions only a left one, so
                // position 0 is offset on its left and position 1 on its right.
                params.leftMargin = 0;
                params.rightMargin = margin;
            } else {
                params.leftMargin = margin;
                params.rightMargin = 0;
            }

            // Set again so the margin change takes effect on holders that are being recycled.
            imageView.setLayoutParams(params);
            // The lambda captures the item and listener passed to this bind, so a listener set
            // later applies only after the item is bound again.
            imageView.setOnClickListener(view -> {
                listener.onAdClick(item);
            });
        }
    }
}
