/*
 * Hosts CommonResultDetailMoreArticleFragment, passing the start intent's extras on as its
 * arguments.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.medication.R;

public class MoreArticlesActivity extends BaseActivity {

    /**
     * Null args start the activity with no extras, so the fragment receives null arguments.
     */
    public static void start(Context context, Bundle args) {
        Intent intent = new Intent(context, MoreArticlesActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_container);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            BaseFragment moreArticles = new CommonResultDetailMoreArticleFragment();
            moreArticles.setArguments(getIntent().getExtras());
            addFragment(moreArticles);
        }
    }

    public void addFragment(Fragment fragment) {
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction transaction = fManager.beginTransaction();
        transaction.add(com.sellarel.mchat.R.id.container, fragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of losing it if the activity is restored.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the whole activity instead of popping the back stack. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
