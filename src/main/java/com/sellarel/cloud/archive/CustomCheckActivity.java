/*
 * Hosts CustomCheckListFragment under a toolbar titled "其他" (other), with a back button that
 * closes the screen; the fragment supplies all of the list content.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.cloud.archive.fragment.CustomCheckListFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.FragmentToolBarTxtSecondBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.FragmentUtils;

public class CustomCheckActivity extends BaseActivity {

    FragmentToolBarTxtSecondBinding binding;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomCheckActivity.class));
    }

    private void initToolBar() {
        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.actionbarTitle.setText("其他");

        binding.toolBar.actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.
                setContentView(this, R.layout.activity_custom_check);

        initToolBar();

        // Runs on every onCreate and puts a new fragment instance into the R.id.fragment
        // container.
        FragmentUtils.replaceFragment(getSupportFragmentManager(), CustomCheckListFragment.newInstance(), R.id.fragment);
    }
}
