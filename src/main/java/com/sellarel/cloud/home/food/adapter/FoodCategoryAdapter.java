/*
 * Shows food categories as icon-and-name cells in a RecyclerView, each inflated from
 * list_item_food_category and bound through IconNameItemBinding. Tapping a category's icon starts
 * FoodListActivity with that category's id and name, which is how a category leads to its list of
 * foods. setItems replaces the held list reference and redraws every cell; unlike the food
 * adapter, there is no way to append.
 */
package com.sellarel.cloud.home.food.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.home.food.FoodListActivity;
import com.sellarel.cloud.home.food.model.FoodCategory;
import com.sellarel.mcloud.kidney.databinding.IconNameItemBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class FoodCategoryAdapter extends RecyclerView.Adapter {
    /**
     * The constructor overwrites this list with its argument and keeps that same reference, not a
     * copy.
     */
    List<FoodCategory> items = new ArrayList<>();
    Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCategoryViewHolder is the only holder factory, so every
        // holder is a CategoryViewHolder.
        bindItem((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public FoodCategoryAdapter(List<FoodCategory> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<FoodCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_food_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        final FoodCategory category = items.get(position);
        // The icon is loaded without a placeholder, unlike the rows in the food adapter.
        ImageLoader.load(category.getIconUrl(), holder.binding.icon);
        holder.binding.name.setText(category.getName());
        // Only the icon view is clickable; taps on the name text do nothing.
        holder.binding.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is captured at bind time, so a recycled cell opens the category it
                // currently shows.
                FoodListActivity.start(context, category.getId(), category.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        IconNameItemBinding binding;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
