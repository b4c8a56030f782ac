/*
 * An activity that hosts ExtranealRecipeFragment; start is the launcher that the data center
 * fragment's text button calls.
 */
package com.sellarel.cloud.measure.extraneal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

public class ExtranealRecipeActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ExtranealRecipeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extraneal_recipe);

        // Replaces the fragment on every onCreate, including after recreation, so any fragment the
        // manager restored is replaced by a new instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, ExtranealRecipeFragment.newInstance())
                .commit();
    }
}
