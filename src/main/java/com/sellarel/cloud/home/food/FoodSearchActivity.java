/*
 * Food search screen. It first shows a three-column grid of food categories, then swaps in a list
 * of matching foods when a query is sent with the keyboard's Done action or the search button.
 * Three views take turns: categoryList, resultLayout and noResultView. Each show method hides two
 * of them and makes the third visible. The activity is its own text watcher, click listener and
 * editor listener. Clearing the query brings back the category grid and hides the delete button.
 * While results are shown, the back key clears the query instead of leaving the screen.
 */
package com.sellarel.cloud.home.food;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.food.adapter.FoodAdapter;
import com.sellarel.cloud.home.food.adapter.FoodCategoryAdapter;
import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.cloud.home.food.model.FoodCategory;
import com.sellarel.cloud.home.food.repository.FoodService;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.ActivityFoodSearchBinding;
import com.sellarel.profile.R;
import com.sellarel.widget.SimpleItemDecoration;

import java.util.List;

public class FoodSearchActivity extends BaseActivity implements TextWatcher,View.OnClickListener,TextView.OnEditorActionListener {

    /**
     * Fetched in initUI; used to hide the soft keyboard when a search starts and when the query is
     * deleted.
     */
    InputMethodManager inputMethodManager;
    ActivityFoodSearchBinding binding;


    /**
     * Both adapters are created on the first non-empty data and reused afterwards through
     * setItems.
     */
    FoodCategoryAdapter categoryAdapter;
    FoodAdapter foodAdapter;

    private void initActionBar() {
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        ImageButton left = (ImageButton) findViewById(com.sellarel.widget.R.id.actionbar_left);
        title.setText("找食物");
        left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The binding must be set before the listeners below are attached to its views.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.rafy.R.layout.activity_food_search);
        initActionBar();
        binding.searchEdit.setOnEditorActionListener(this);
        binding.searchEdit.addTextChangedListener(this);
        binding.searchButton.setOnClickListener(this);
        binding.deleteButton.setOnClickListener(this);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        loadCategories();
    }

    /**
     * Runs from postInitUI, after the views are bound, and uses the current account's access
     * token.
     */
    private void loadCategories() {
        CloudSubscriber subscriber = new CloudSubscriber<List<FoodCategory>>(this) {
            @Override
            public void onNext(List<FoodCategory> foodCategories) {
                showCategories(foodCategories);
            }
        };

        addSubscription(FoodService.getFoodCategories(AccountProxy.getInstance().getCurrentAccount().getAccessToken()).subscribe(subscriber));

    }

    private void showCategories(List<FoodCategory> foodCategories) {
        // A null or empty category list leaves every view as it was.
        if(foodCategories != null && !foodCategories.isEmpty()){
            if(categoryAdapter == null){
                categoryAdapter = new FoodCategoryAdapter(foodCategories,this);
                binding.categoryList.setLayoutManager(new GridLayoutManager(this,3));
                binding.categoryList.setAdapter(categoryAdapter);
            }else {
                categoryAdapter.setItems(foodCategories);
            }
            binding.resultLayout.setVisibility(View.GONE);
            binding.noResultView.setVisibility(View.GONE);
            binding.categoryList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action with non-blank trimmed text starts a search and consumes the event.
        // Anything else returns false, so the default editor handling still runs.
        if(actionId==EditorInfo.IME_ACTION_DONE){
            String key = v.getText().toString().trim();
            if(!TextUtils.isEmpty(key)){
                searchFoods(key);
                return true;
            }
        }
        return false;
    }

    private void searchFoods(String key){
        // The keyboard is hidden through the root view's window token before the request is sent.
        inputMethodManager.hideSoftInputFromWindow(binding.getRoot().getWindowToken(), 0);
        CloudSubscriber subscriber = new CloudSubscriber<List<Food>>(this) {
            @Override
            public void onNext(List<Food> foods) {
                showSearchResults(foods);
            }
        };

        addSubscription(FoodService.searchFood(AccountProxy.getInstance().getCurrentAccount().getAccessToken(),key).subscribe(subscriber));
    }

    private void showSearchResults(List<Food> foods) {

        // An empty or null result shows the no-result view and hides both lists.
        if(foods== null || foods.isEmpty()){
            binding.resultLayout.setVisibility(View.GONE);
            binding.noResultView.setVisibility(View.VISIBLE);
            binding.categoryList.setVisibility(View.GONE);
        }else {
            if(foodAdapter == null){
                foodAdapter = new FoodAdapter(foods,this);
                binding.foodList.setLayoutManager(new LinearLayoutManager(this));
                binding.foodList.addItemDecoration(new SimpleItemDecoration(this));
                binding.foodList.setAdapter(foodAdapter);
            }else {
                foodAdapter.setItems(foods);
            }
            // The list scrolls back to the top, so a reused adapter shows new results from the
            // first item.
            binding.foodList.scrollToPosition(0);
            binding.categoryList.setVisibility(View.GONE);
            binding.noResultView.setVisibility(View.GONE);
            binding.resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the soft keyboard. */
    private void keyBoardCancel() {
        // getCurrentFocus can be null when no view has focus; in that case the keyboard is left
        // alone.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // an empty query brings the category grid back
        if(binding.searchEdit.getText().toString().isEmpty()){
            binding.resultLayout.setVisibility(View.GONE);
            binding.noResultView.setVisibility(View.GONE);
            binding.categoryList.setVisibility(View.VISIBLE);

            // The delete button is shown only while there is text to clear.
            binding.deleteButton.setVisibility(View.GONE);
        }else {
            binding.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Setting empty text triggers onTextChanged, which restores the category grid and hides
        // the delete button.
        if (id == com.sellarel.mchat.R.id.iv_delete) {
            binding.searchEdit.setText("");
            keyBoardCancel();
        } else if (id == com.sellarel.mcloud.rafy.R.id.iv_icon_search) {
            // The search button follows the same rule as the Done action: the query is trimmed,
            // and blank text is ignored.
            String str = binding.searchEdit.getText().toString().trim();
            if(!TextUtils.isEmpty(str)){
                searchFoods(str);
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // back clears the query while search results are shown
        if(keyCode == KeyEvent.KEYCODE_BACK && binding.categoryList.getVisibility()!=View.VISIBLE){
            // Clearing the text goes through onTextChanged, which makes the category grid visible
            // again. The next back press therefore falls through to the default handling.
            binding.searchEdit.setText("");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
