/*
 * Shows a list of Food entries in a RecyclerView. Each row is inflated from list_item_food and
 * filled with the food's name, its remark rendered from HTML and its image, and tapping the row
 * opens FoodDetailActivity for that food. The adapter holds the caller's list reference rather
 * than a copy. setItems swaps that reference, while addItems appends into whichever list is
 * current, and both redraw every row through notifyDataSetChanged.
 */
package com.sellarel.cloud.home.food.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.home.food.FoodDetailActivity;
import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.mcloud.kidney.databinding.RemarkItemBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class FoodAdapter extends RecyclerView.Adapter {
    /**
     * This empty list is replaced by the constructor's argument, so passing null there makes
     * getItemCount throw.
     */
    List<Food> items = new ArrayList<>();
    Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds a FoodViewHolder; viewType is
        // ignored, so there is a single row type.
        bindItem((FoodViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFoodViewHolder(parent, viewType);
    }

    public FoodAdapter(List<Food> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<Food> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<Food> list) {
        // This changes the list that was handed in, so the caller sees the added foods too; a
        // fixed-size or unmodifiable list would throw here.
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public FoodViewHolder createFoodViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_food, parent, false);
        return new FoodViewHolder(view);
    }

    public void bindItem(FoodViewHolder holder, int position) {
        final Food food = items.get(position);
        holder.binding.name.setText(food.getName());
        // Html.fromHtml turns markup in the remark into styled text, so tags appear as formatting
        // rather than as literal text.
        holder.binding.remark.setText(Html.fromHtml(food.getRemark()));
        // The placeholder drawable is shown in the icon until the food's image has loaded.
        ImageLoader.displayImage(food.getImageUrl(), holder.binding.icon, new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.findfood_morenpic));
        // The listener captures the food read for this position at bind time. Rebinding a recycled
        // holder replaces the listener, so a tap always opens the food the row currently shows.
        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodDetailActivity.start(context, food);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FoodViewHolder extends RecyclerView.ViewHolder {
        RemarkItemBinding binding;

        public FoodViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
