/*
 * Hosts CustomCheckAddFragment for adding an "other" check entry, under a toolbar with a back
 * button and a "保存" (save) button. The activity keeps the fragment reference so that the save
 * click can call its save method, and holds no form data itself.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.cloud.archive.fragment.CustomCheckAddFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.FragmentToolBarTxtAltBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.FragmentUtils;

public class CustomCheckAddActivity extends BaseActivity implements View.OnClickListener {
    FragmentToolBarTxtAltBinding binding;
    /**
     * Assigned in onCreate before any click can arrive. onClick relies on it being non-null.
     */
    CustomCheckAddFragment fragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomCheckAddActivity.class));
    }

    private void initToolBar() {
        binding.toolBar.actionbarTitle.setText("添加其他");
        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.actionbarRight.setText("保存");
        binding.toolBar.actionbarLeft.setOnClickListener(this);
        binding.toolBar.actionbarRight.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_custom_check_add);
        initToolBar();
        fragment = CustomCheckAddFragment.newInstance();
        FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.fragment);
    }

    @Override
    public void onClick(View view) {
        // The two toolbar buttons are told apart by comparing the clicked view with the binding's
        // views.
        if (view == binding.toolBar.actionbarLeft) {
            finish();
        } else if (view == binding.toolBar.actionbarRight) {
            fragment.save();
        }
    }
}
