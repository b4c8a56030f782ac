/*
 * Shows one food passed in the intent. start() puts the Food under the "food" extra, and preInitUI
 * binds the layout and reads that extra back. initUI then fills the action bar, image, name,
 * summary, level label, description and a list of detail rows from it. initUI relies on both the
 * binding and food that preInitUI sets, so preInitUI must run first.
 */
package com.sellarel.cloud.home.food;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.home.food.adapter.FoodCategoryBinder;
import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.ActivityFoodDetailBinding;
import com.sellarel.profile.R;
import com.sellarel.widget.SimpleItemDecoration;

public class FoodDetailActivity extends BaseActivity {

    ActivityFoodDetailBinding binding;

    Food food;
    FoodCategoryBinder adapter;

    /**
     * Packs the food under the "food" key, which preInitUI reads back with getSerializableExtra,
     * so the two keys must stay equal.
     */
    public static void start(Context context, Food food) {
        Intent intent = new Intent(context, FoodDetailActivity.class);
        intent.putExtra("food", food);
        context.startActivity(intent);
    }

    /**
     * The title comes from the food's name, so food has to be set before this runs; the left
     * button only finishes the activity.
     */
    private void initActionBar() {
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        ImageButton left = (ImageButton) findViewById(com.sellarel.widget.R.id.actionbar_left);
        title.setText(food.getName());
        left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        // The data-bound layout is set here so that every binding field is ready when initUI runs.
        binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.rafy.R.layout.activity_food_detail);
        food = (Food) getIntent().getSerializableExtra("food");
        if(food == null){
            // A missing extra ends the activity instead of showing an empty screen.
            finish();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        initActionBar();
        ImageLoader.displayImage(food.getImageUrl(), binding.ivFood, true);
        binding.tvName.setText(food.getName());
        binding.tvSummary.setText(food.getSummary());
        // Empty or null level text hides the whole label; otherwise the label shows the text and
        // an arrow chosen by the numeric level.
        if(TextUtils.isEmpty(food.getLevelText())){
            binding.tvLevel.setVisibility(View.GONE);
        }else {
            binding.tvLevel.setVisibility(View.VISIBLE);
            binding.tvLevel.setText(food.getLevelText());
            // level 3 shows the high arrow, level 1 the low arrow
            int foodType = food.getLevel();
            if(foodType == 3){
                binding.tvLevel.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(com.sellarel.mcloud.rafy.R.drawable.highlevel_arrow),null);
            }else if(foodType == 1){
                binding.tvLevel.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(com.sellarel.mcloud.rafy.R.drawable.lowlevel_arrow),null);
            }else {
                // Any level other than 3 or 1 clears the compound drawables, so the label shows
                // text only.
                binding.tvLevel.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }

        }
        binding.tvDescription.setText(food.getDescription());

        binding.rvDetail.setLayoutManager(new LinearLayoutManager(this));
        binding.rvDetail.addItemDecoration(new SimpleItemDecoration(this));
        // Detail rows are drawn with the item_food_detail layout. The food's details are set
        // before the adapter is attached to the list.
        adapter = new FoodCategoryBinder(com.sellarel.mcloud.rafy.R.layout.item_food_detail);
        adapter.setItems(food.getDetails());
        binding.rvDetail.setAdapter(adapter);
    }
}
