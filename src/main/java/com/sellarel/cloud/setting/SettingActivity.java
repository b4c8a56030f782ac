/*
 * Hosts the settings screen by placing a SettingFragment into its container and hiding the default
 * action bar title and up arrow.
 */
package com.sellarel.cloud.setting;

import android.support.v4.app.FragmentTransaction;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.subscribe.R;

/**
 * 类描述：SettingActivity
 */
public class SettingActivity extends BasePermissionActivity {

    /**
     * 将Fragment加入到容器中
     */
    public void addFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Uses add, not replace, so calling this twice stacks two fragments in the same container.
        fragmentTransaction.add(R.id.measure_data_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_setting);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.measure_data_container) == null) {
            addFragment(new SettingFragment());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

}
