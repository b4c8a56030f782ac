/*
 * Fills one Food.FoodSummary row for ListBindingAdapter. convert writes the summary's name, amount
 * and description into FoodSummaryItemBinding, and the description's HTML markup is rendered as
 * styled text. The row layout id is supplied through the constructor.
 */
package com.sellarel.cloud.home.food.adapter;

import android.text.Html;

import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.mcloud.kidney.databinding.FoodSummaryItemBinding;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

public class FoodCategoryBinder extends ListBindingAdapter<Food.FoodSummary, FoodSummaryItemBinding> {
    public FoodCategoryBinder(int layoutId) {
        super(layoutId);
    }

    @Override
    public void convert(DataBindingViewHolder<FoodSummaryItemBinding> holder, FoodSummaryItemBinding binding, Food.FoodSummary foodCategory) {
        binding.name.setText(foodCategory.getName());
        binding.amount.setText(foodCategory.getAmount());
        binding.content.setText(Html.fromHtml(foodCategory.getDescription()));
    }
}
