/*
 * Pages through the foods of one category, ten at a time, in a pull-to-refresh list. preInitUI
 * reads the category id and ends the activity when it is missing or negative. initUI binds the
 * layout and registers this activity as the pull listener, and postInitUI asks for the first page.
 * loadFoods sends the request with the current account's access token. It routes the result to
 * showFoods, which creates the adapter, replaces its items or appends them, depending on whether
 * the offset was zero.
 */
package com.sellarel.cloud.home.food;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.food.adapter.FoodAdapter;
import com.sellarel.cloud.home.food.model.Food;
import com.sellarel.cloud.home.food.repository.FoodService;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.ActivityFoodListBinding;
import com.sellarel.profile.R;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

public class FoodListActivity extends BaseActivity implements PullToRefreshBase.OnPullEventListener<RecyclerView> {

    /**
     * -1 means that no category was given; any negative value makes preInitUI finish the activity.
     */
    private int categoryId = -1;

    ActivityFoodListBinding binding;

    FoodAdapter adapter;

    /**
     * categoryId is read back in preInitUI, and categoryName becomes the action bar title.
     */
    public static synchronized void start(Context context, int categoryId, String categoryName) {
        Intent intent = new Intent(context, FoodListActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        context.startActivity(intent);
    }

    private void initActionBar() {
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        ImageButton left = (ImageButton) findViewById(com.sellarel.widget.R.id.actionbar_left);
        title.setText(getIntent().getStringExtra("categoryName"));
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
        // The default of -1 applies when the extra is absent, so a start without a category id is
        // caught by the check below.
        categoryId = getIntent().getIntExtra("categoryId", -1);
        if(categoryId < 0){
            finish();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.rafy.R.layout.activity_food_list);
        initActionBar();
        binding.refreshRecyclerView.setOnPullEventListener(this);

    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        loadFoods(10,0);
    }

    /**
     * offset is final so that the anonymous subscriber can read it. For example, offset 0 replaces
     * the list and offset 10 appends to it.
     */
    private void loadFoods(int limit,final int offset) {
        CloudSubscriber subscriber = new CloudSubscriber<List<Food>>(this) {
            @Override
            public void onNext(List<Food> foods) {
                // a non-zero offset means the page is appended
                showFoods(foods,offset!=0);
            }
        };
        // The request is registered with addSubscription rather than left to run on its own.
        addSubscription(FoodService.getFoodList(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), categoryId, limit, offset)
                .subscribe(subscriber));
    }

    private void showFoods(List<Food> foods,boolean isLoadMore) {
        // The refresh indicator is stopped first, so it also stops for an empty page that returns
        // early.
        binding.refreshRecyclerView.onRefreshComplete();
        // An empty page swaps the list for the empty view, except a page asked for while
        // loading more, which keeps the items already shown.
        if(isLoadMore && (foods == null || foods.isEmpty())){
            return;
        }
        if(foods == null || foods.isEmpty()){
            binding.refreshRecyclerView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        }else {
            // On the first non-empty page the adapter is created and the layout manager and
            // decoration are attached. Later pages reuse the adapter, so the decoration is not
            // added twice.
            if(adapter == null){
                adapter = new FoodAdapter(foods,this);
                binding.refreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
                binding.refreshRecyclerView.getRefreshableView().addItemDecoration(new SimpleItemDecoration(this));
                binding.refreshRecyclerView.getRefreshableView().setAdapter(adapter);
            }else {
                if(isLoadMore){
                    adapter.addItems(foods);
                }else {
                    adapter.setItems(foods);
                }
            }
            binding.emptyView.setVisibility(View.GONE);
            binding.refreshRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

        // Both branches act only on the RESET state. A pull from the start reloads the first page
        // at offset 0.
        if(state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_START){
            loadFoods(10,0);
        }

        if(state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_END && adapter!=null ){
            // The next offset is the number of items already shown. With 20 items the request asks
            // for offset 20, limit 10. The adapter check ignores a pull from the end before any
            // page has arrived.
            loadFoods(10,adapter.getItemCount());
        }

    }
}
