/*
 * Hosts the main page of a subscribed service. onCreate reads the account, the ServiceInfo and the
 * optional page and category extras, places a ServiceMainFragment in the fragment container, and
 * hands the service's assistant name and id to CallHelpDialog. The toolbar's back button finishes,
 * and its right button opens ServiceIntroActivity for the same service. The activity listens on
 * EventBus while alive and finishes when an EmptyEvent arrives, which ServiceIntroActivity posts
 * after following or unfollowing. Every finish reports RESULT_OK.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.databinding.ActivityServiceMenuBinding;
import com.sellarel.subscribe.event.EmptyEvent;
import com.sellarel.subscribe.provider.ValueProvider;
import com.sellarel.subscribe.fragment.CallHelpDialog;
import com.sellarel.subscribe.fragment.ServiceMainFragment;
import com.sellarel.subscribe.model.ServiceInfo;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceMainActivity extends BaseActivity implements View.OnClickListener, ValueProvider {


    private ActivityServiceMenuBinding binding;
    private Account account;
    private ServiceInfo serviceGroup;
    /**
     * -1 means no page was requested; onCreate then uses the fragment factory that takes no page.
     */
    private int defaultPage = -1;
    /**
     * The empty default is overwritten in onCreate, and getStringExtra returns null when the
     * Category extra was not passed.
     */
    private String category = "";

    public static void start(Context context, Account account, ServiceInfo serviceGroup) {
        Intent i = new Intent(context, ServiceMainActivity.class);
        i.putExtra(Account.TAG, (Serializable) account);
        i.putExtra("ServiceGroup", serviceGroup);
        context.startActivity(i);
    }

    /**
     * Only this overload passes both a page and a category.
     */
    public static void start(Context context, Account account, ServiceInfo serviceGroup, int defaultPage, String category) {
        Intent i = new Intent(context, ServiceMainActivity.class);
        i.putExtra(Account.TAG, (Serializable) account);
        i.putExtra("ServiceGroup", serviceGroup);
        i.putExtra("def_page", defaultPage);
        i.putExtra("Category", category);
        context.startActivity(i);
    }

    public static void start(Context context, Account account, ServiceInfo serviceGroup, int defaultPage) {

        Intent i = new Intent(context, ServiceMainActivity.class);
        i.putExtra(Account.TAG, (Serializable) account);
        i.putExtra("ServiceGroup", serviceGroup);
        i.putExtra("def_page", defaultPage);
        context.startActivity(i);
    }

    /**
     * Starts for a result; because finish always sets RESULT_OK, the caller receives OK for any
     * exit through finish.
     */
    public static void start(Activity context, Account account, ServiceInfo serviceGroup, int requestCode) {

        Intent i = new Intent(context, ServiceMainActivity.class);
        i.putExtra(Account.TAG, (Serializable) account);
        i.putExtra("ServiceGroup", serviceGroup);
        context.startActivityForResult(i, requestCode);
    }


    private void setupToolbar(){
        binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.ivRightImage.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "studio_introduction"));
        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarRight.setOnClickListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRegistered guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_menu);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setupToolbar();
        account = (Account) getIntent().getSerializableExtra(Account.TAG);
        serviceGroup = (ServiceInfo) getIntent().getSerializableExtra("ServiceGroup");
        defaultPage = getIntent().getIntExtra("def_page", -1);
        category = getIntent().getStringExtra("Category");
        binding.setTeam(serviceGroup);
        // Any page from 0 upward selects the overload that opens that page.
        if (defaultPage > -1) {
            ft.replace(R.id.fragment, ServiceMainFragment.newInstance(account, serviceGroup, defaultPage, category)).commit();
        } else {
            ft.replace(R.id.fragment, ServiceMainFragment.newInstance(account, serviceGroup, category)).commit();
        }

        // Requires a non-null group; the assistant name and service id go to CallHelpDialog
        // through its static setters.
        CallHelpDialog.setServiceTitle(serviceGroup.getAssistantName());
        CallHelpDialog.setServiceId(serviceGroup.getServiceId());
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        // The result is set on every finish, including the one triggered by EmptyEvent.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_left) {
            finish();
        } else if (id == R.id.actionbar_right) {
            ServiceIntroActivity.start(getBaseContext(), account, serviceGroup);
        }
    }

    /**
     * Runs on the main thread; an EmptyEvent posted from anywhere closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEvent event) {
        finish();
    }

    /**
     * The ValueProvider value is always null here.
     */
    @Override
    public Integer getValue() {
        return null;
    }
}
