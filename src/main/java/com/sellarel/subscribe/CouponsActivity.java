/*
 * Shows the coupon pages of a ServicePagerAdapter in a ViewPager for one account, optionally
 * narrowed to one service id. launch packs the account and service id into the Intent, preInitUI
 * reads them back, and postInitUI builds the adapter from them. While it lives, the activity
 * listens on the default EventBus for ListSizeEvent and passes each count to the adapter. It
 * registers in preInitUI and unregisters in onDestroy.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.adapter.ServicePagerAdapter;
import com.sellarel.subscribe.databinding.CouponsBinding;
import com.sellarel.subscribe.event.ListSizeEvent;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponsActivity extends BaseActivity {

    CouponsBinding binding;
    /**
     * -1 means no service filter; it is both the field default and the fallback when the Intent
     * lacks service_id.
     */
    int serviceId = -1;
    Account account;
    ServicePagerAdapter adapter;

    public static void launch(Context cxt, Account account) {

        // Uses -1, the same value preInitUI falls back to, so both paths give the adapter an
        // unfiltered id.
        launch(cxt, account, -1);
    }

    public static void launch(Context cxt, Account account, int serviceId) {

        Intent intent = new Intent(cxt, CouponsActivity.class);
        intent.putExtra("service_id", serviceId);
        intent.putExtra(Account.TAG, (Serializable) account);
        cxt.startActivity(intent);
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        // EventBus refuses to register the same subscriber twice, so the check guards a repeated
        // preInitUI call.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        serviceId = getIntent().getIntExtra("service_id", -1);
        account = (Account) getIntent().getSerializableExtra(Account.TAG);
    }

    @Override
    protected void initUI() {
        super.initUI();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_coupons);
        setupBackButton();
    }

    private void setupBackButton() {
        binding.backIcon.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        adapter = new ServicePagerAdapter(this, getSupportFragmentManager(), account, serviceId);
        binding.viewPager.setAdapter(adapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // The tabs are wired to the pager so they follow the adapter, but the tab strip itself
        // stays hidden.
        binding.tabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCouponCount(ListSizeEvent event) {
        // History events set the used count and all others the unused count; the adapter must
        // already exist, since it is only made in postInitUI.
        if (event.isHistory())
            adapter.setUsedCount(event.getCount());
        else
            adapter.setUnusedCount(event.getCount());
        // Calling setupWithViewPager again rebuilds the tabs from the adapter's page titles, so
        // the new counts show up in them.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

}
