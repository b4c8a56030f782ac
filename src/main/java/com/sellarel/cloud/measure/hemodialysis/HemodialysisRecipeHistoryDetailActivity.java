/*
 * Shows one hemodialysis recipe fetched by id. start puts the int id in the intent. onCreate
 * checks for an account and the id, then calls fetchRecord with the account's token. show writes
 * the recipe's date and content into two text views.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipe;
import com.sellarel.cloud.measure.hemodialysis.controller.HemodialysisCacheController;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One hemodialysis recipe (/api/hdRecipe by id): its date and its content.
 */
public class HemodialysisRecipeHistoryDetailActivity extends BaseActivity {

    private static final String KEY_RECIPE_ID = "recipe_id";

    private TextView timeView;
    private TextView contentView;

    public static void start(Context context, int recipeId) {
        Intent intent = new Intent(context, HemodialysisRecipeHistoryDetailActivity.class);
        intent.putExtra(KEY_RECIPE_ID, recipeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hemodialysis_recipe_detail);
        setTitle(R.string.measureb_hd_recipe);
        timeView = (TextView) findViewById(R.id.hd_recipe_time);
        contentView = (TextView) findViewById(R.id.hd_recipe_content);
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // Closes at once without an account or an id. The hasExtra check is needed because
        // getIntExtra would otherwise silently return its default of 0.
        if (account == null || !getIntent().hasExtra(KEY_RECIPE_ID)) {
            finish();
            return;
        }
        // The default 0 is never used here, because the extra was checked above.
        int id = getIntent().getIntExtra(KEY_RECIPE_ID, 0);
        addSubscription(HemodialysisCacheController.fetchRecord(account.getAccessToken(), id)
                .subscribe(new CloudSubscriber<HemodialysisRecipe>(this) {
                    @Override
                    public void onNext(HemodialysisRecipe recipe) {
                        show(recipe);
                    }
                }));
    }

    private void show(HemodialysisRecipe recipe) {
        // the time is given in seconds, as in the list
        String time = "";
        // A null or empty time leaves the date blank.
        if (!TextUtils.isEmpty(recipe.getTime())) {
            try {
                // Seconds are multiplied by 1000 to get the milliseconds Date expects, and
                // formatted in the device's default time zone. A value that is not a number, such
                // as "abc", throws NumberFormatException in Long.valueOf.
                time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000L * Long.valueOf(recipe.getTime())));
            } catch (NumberFormatException e) {
                time = "";
            }
        }
        timeView.setText(time);
        // The content is shown as received. A null content leaves the view empty.
        contentView.setText(recipe.getContent());
    }
}
