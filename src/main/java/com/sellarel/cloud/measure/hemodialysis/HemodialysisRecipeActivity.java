/*
 * Lists the current account's hemodialysis recipes. onCreate attaches a RecyclerView with an empty
 * RecipeHistoryAdapter and then calls loadRecipes. loadRecipes calls
 * HemodialysisCacheController.fetchRecords with the account's access token and hands the
 * subscription to addSubscription. On each result, the adapter's rows are replaced, and the empty
 * text is shown only when there are none.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.hemodialysis.adapter.RecipeHistoryAdapter;
import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipeItem;
import com.sellarel.cloud.measure.hemodialysis.controller.HemodialysisCacheController;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's hemodialysis recipes (/api/hdRecipeList), newest as the server sends them; a row
 * opens the recipe.
 */
public class HemodialysisRecipeActivity extends BaseActivity {

    private RecipeHistoryAdapter adapter;
    private TextView emptyView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HemodialysisRecipeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hemodialysis_recipe);
        setTitle(R.string.measureb_hd_recipe);
        emptyView = (TextView) findViewById(R.id.hd_recipe_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.hd_recipe_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty, so the list can be attached before any data arrives.
        adapter = new RecipeHistoryAdapter(new ArrayList<HemodialysisRecipeItem>(), this);
        list.setAdapter(adapter);
        loadRecipes();
    }

    private void loadRecipes() {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // Without a signed-in account nothing is requested. The list stays empty and the empty
        // view keeps its visibility from the layout.
        if (account == null) {
            return;
        }
        addSubscription(HemodialysisCacheController.fetchRecords(account.getAccessToken())
                .subscribe(new CloudSubscriber<List<HemodialysisRecipeItem>>(this) {
                    @Override
                    public void onNext(List<HemodialysisRecipeItem> recipes) {
                        // A null result is treated as an empty list, so the empty text shows
                        // instead of a crash.
                        List<HemodialysisRecipeItem> shown = recipes == null
                                ? new ArrayList<HemodialysisRecipeItem>() : recipes;
                        adapter.replaceRecipes(shown);
                        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
    }
}
