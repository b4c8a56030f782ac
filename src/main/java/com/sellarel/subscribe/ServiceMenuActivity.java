/*
 * Hosts a ServiceMenuFragment for one service, built from the account and ServiceInfo extras,
 * inside the same layout that ServiceMainActivity uses. The toolbar's back button finishes, and
 * its right button, with its own icon and label, opens ServiceIntroActivity for the same service.
 * getValue always returns null.
 */
package com.sellarel.subscribe;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.databinding.ActivityServiceMenuBinding;
import com.sellarel.subscribe.fragment.ServiceMenuFragment;
import com.sellarel.subscribe.provider.ValueProvider;
import com.sellarel.subscribe.model.ServiceInfo;

public class ServiceMenuActivity extends BaseActivity implements View.OnClickListener, ValueProvider {

    private ActivityServiceMenuBinding binding;
    private Account account;
    private ServiceInfo serviceGroup;

    private void setupToolbar(){
        binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.ivRightImage.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "nav_ic_teamintroduction"));
        binding.tvRightText.setText("工作室介绍");
        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarRight.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_menu);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setupToolbar();
        account = (Account) getIntent().getSerializableExtra(Account.TAG);
        serviceGroup = (ServiceInfo) getIntent().getSerializableExtra("ServiceGroup");
        // The binding reads the group directly, and the fragment receives the same group and
        // account.
        binding.setTeam(serviceGroup);
        ft.replace(R.id.fragment, ServiceMenuFragment.newInstance(serviceGroup, account)).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_left) {
            finish();
        } else if (id == R.id.actionbar_right) {
            // Passes the base context, which ServiceIntroActivity.start supports by adding
            // FLAG_ACTIVITY_NEW_TASK.
            ServiceIntroActivity.start(getBaseContext(), account, serviceGroup);
        }
    }

    /**
     * Static helper that forwards to ImageLoader, with the URL first and the view second.
     */
    public static void loadImage(ImageView iv, String url) {
        ImageLoader.display(url, iv);
    }

    @Override
    public Integer getValue() {
        return null;
    }
}
