/*
 * Hosts CustomCheckTypeFragment under a toolbar titled "检查项目" (check items), with a back button
 * that closes the screen.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.cloud.archive.fragment.CustomCheckTypeFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.FragmentToolBarImageBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.FragmentUtils;

public class CustomCheckTypeActivity extends BaseActivity {

    FragmentToolBarImageBinding binding;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomCheckTypeActivity.class));
    }

    private void initToolBar() {
        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.actionbarTitle.setText("检查项目");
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
                setContentView(this, R.layout.activity_custom_checktype);

        initToolBar();

        // A fresh fragment instance is placed into the R.id.fragment container of the
        // activity_custom_checktype layout.
        FragmentUtils.replaceFragment(getSupportFragmentManager(), CustomCheckTypeFragment.newInstance(), R.id.fragment);
    }
}
