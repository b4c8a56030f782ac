/*
 * Hosts two tabs in a ViewPager linked to a TabPageRecordIndicator. One tab is a check list
 * fragment and the other is a custom check list fragment, each with a fixed title. The tab list is
 * built on first use and reused afterwards, and initViews wires the adapter and indicator as soon
 * as the view is inflated.
 */
package com.sellarel.cloud.archive;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.adapter.TabPagerAdapter;
import com.sellarel.cloud.archive.adapter.TabPagerAdapter.TabInfo;
import com.sellarel.cloud.archive.check.fragment.CheckListFragment;
import com.sellarel.cloud.archive.fragment.CustomCheckListFragment;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;
import java.util.List;

public class RecordReportFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabPageRecordIndicator indicator;
    private TabPagerAdapter tabAdapter;
    /**
     * Holds the tabs across view re-creation; getTabs fills it only when it is empty.
     */
    List<TabInfo> tabs = new ArrayList<>();

    public static RecordReportFragment newInstance() {
        return new RecordReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_record_report, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // The pager and indicator ids come from another module's R class, so the layout must
        // define them.
        viewPager = (ViewPager) rootView.findViewById(com.sellarel.subscribe.R.id.viewpager);
        indicator = (TabPageRecordIndicator) rootView.findViewById(com.sellarel.subscribe.R.id.indicator);
        initTabs();
    }

    private void initTabs() {
        // Uses the child fragment manager, so the tab fragments are nested inside this fragment's
        // lifecycle.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabAdapter.setData(getTabs());
        viewPager.setAdapter(tabAdapter);
        indicator.setViewPager(viewPager);
    }

    private List<TabInfo> getTabs() {
        // Returns the cached list when it already has tabs, so a re-created view does not add
        // duplicate tabs.
        if (tabs != null && tabs.size() > 0) {
            return tabs;
        }
        TabInfo info = new TabInfo();
        info.title = "检验单";
        // This CheckListFragment comes from the check.fragment package, not the one in
        // com.sellarel.cloud.archive.
        info.fragment = CheckListFragment.newInstance();
        tabs.add(info);

        TabInfo custom = new TabInfo();
        custom.title = "其他";
        custom.fragment = CustomCheckListFragment.newInstance();
        tabs.add(custom);

        return tabs;
    }
}
