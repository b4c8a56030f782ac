/*
 * Shows a contact's measurement trend data as one tab per module. The contact comes from
 * TemporaryData, under the ContactPerson class name, on a fresh start, or from the saved bundle on
 * a restart; if neither yields one, the activity finishes. Each module's cache controller is
 * pointed at that contact and the current account, reloaded, and asked for a fragment, and modules
 * that yield none are skipped. Titles and fragments are collected in matching order and handed to
 * a tab adapter that drives the ViewPager and its TabPageIndicator.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.ModuleTabAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.viewpager.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看给予他人观测权限的模块数据趋势视图
 */

public class ActivityViewFriendGeguaData extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Read once when the activity is constructed; every module's cache controller is given this
     * same account.
     */
    private Account account = AccountProxy.getInstance().getCurrentAccount();
    private ContactPerson contactPerson;

    private PullToRefreshBase.Mode pullMode = PullToRefreshBase.Mode.PULL_FROM_END;
    /**
     * Parallel lists: the title at each index labels the fragment at the same index in the
     * adapter.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Passes no contact itself; the caller must first store one in TemporaryData under the
     * ContactPerson class name, as ActivityViewFriendDetail's summary tap does.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityViewFriendGeguaData.class);
        context.startActivity(intent);
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(
                R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) view.findViewById(R.id.actionbar_title);
        textView.setText(com.sellarel.mcloud.rafy.R.string.measure_dataweb);
        ImageButton backIBtn = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        backIBtn.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        backIBtn.setOnClickListener(this);

        actionbar.setCustomView(view, layoutParams);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads TemporaryData only, and a restart reads the saved bundle only, so
        // neither source overrides the other.
        if (savedInstanceState == null) {
            if (TemporaryData.containsKey(ContactPerson.class.getName()))
                contactPerson = (ContactPerson) TemporaryData.get(ContactPerson.class.getName());
        } else {
            contactPerson = savedInstanceState.getParcelable("key_contact");
        }
        if (contactPerson == null) {
            finish();
        } else {
            initActionBar();
            setContentView(com.sellarel.mcloud.rafy.R.layout.activity_view_friend_geguadata);
            TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(com.sellarel.subscribe.R.id.indicator);
            ViewPager viewPager = (ViewPager) findViewById(com.sellarel.subscribe.R.id.viewpager);
            // Modules must be loaded before the adapter is built, because setData receives the
            // filled title and fragment lists.
            loadModules();
            ModuleTabAdapter tabPageAdapter = new ModuleTabAdapter(getSupportFragmentManager());
            tabPageAdapter.setData(titles, fragments);
            viewPager.setAdapter(tabPageAdapter);
            tabPageIndicator.setViewPager(viewPager);
        }
    }

    private void loadModules() {
        List<ModuleController<?>> moduleControllers = DefaultModuleManager.getInstance().getAllModules();

        // Cleared first so that another call cannot leave duplicate or misaligned tabs.
        fragments.clear();
        titles.clear();

        for (ModuleController<?> controller : moduleControllers) {
            Fragment fragment = createFragment(controller);
            // A title is added only after its fragment has been kept, which keeps both lists the
            // same length.
            if (fragment == null) continue;
            fragments.add(fragment);
            // 体重模块以体脂名称显示，耳温模块以体温名称显示
            if (controller.getName().contains(getString(com.sellarel.mcloud.rafy.R.string.weight))) {
                titles.add(getString(com.sellarel.mcloud.rafy.R.string.weight_body_fat_name));
            } else if (TextUtils.equals(controller.getName(), getResources().getString(com.sellarel.mcloud.rafy.R.string.ear_temperature))) {
                titles.add(getResources().getString(com.sellarel.mcloud.rafy.R.string.body_temperature));
            } else {
                titles.add(controller.getName());
            }
        }
    }

    /**
     * The contact, module, module ID and account are set before refresh, ensureCache and reloadData.
     * The cache therefore loads data for the viewed contact. The result can be null, and
     * loadModules skips it.
     */
    private Fragment createFragment(ModuleController<?> moduleC) {
        Fragment fragment = null;
        CacheController cacheController = (CacheController) moduleC.getCacheController();
        cacheController.bindProxyPerson(contactPerson);
        cacheController.setModule(moduleC);
        cacheController.setLabel(moduleC.getModuleID());
        cacheController.setAccount(account);
        cacheController.refresh(null, null, null);
        cacheController.ensureCache();
        cacheController.reloadData();
        // The fragment is requested with code 4097 and false once the controller has been
        // refreshed and reloaded for the bound contact.
        fragment = cacheController.getFragment(4097, false);
        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "key_contact", the key onCreate reads on the restore path.
        outState.putParcelable("key_contact", contactPerson);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the page.
        if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        }
    }

}
