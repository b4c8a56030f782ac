/*
 * Hosts four swipeable tabs — "动态", "数据", "报告单" and "用药" — whose pages are four fragments in the
 * same order. The page fragments are created when this fragment is constructed. The pager adapter
 * is built once in onActivityCreated and reattached to the new ViewPager and indicator whenever
 * the view is recreated.
 */
package com.sellarel.cloud.archive.check.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.adapter.CheckPagerAdapter;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.DataCenterEntranceFragment;
import com.sellarel.cloud.home.HomeNewFragment;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.medication.CurrentMedicationFragment;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.PageIndicator;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class DataCenterTabFragment extends BaseFragment {

    private PageEnableViewPager viewPager;
    private PageIndicator indicator;
    private CheckPagerAdapter pagerAdapter;
    /**
     * Built at construction time, so CurrentMedicationFragment gets the account that is current at
     * that moment. The order must match the title list in setupPager.
     */
    private Fragment[] fragments = new Fragment[]{new DataCenterEntranceFragment(), new HomeNewFragment(), RecordReportFragment.newInstance(),
            CurrentMedicationFragment
                    .newInstance(AccountProxy.getInstance().getCurrentAccount())};

    public static DataCenterTabFragment newInstance() {
        return new DataCenterTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bloodpressure_datacenter, container,
                false);
        // The indicator field is typed as PageIndicator, but the view is cast to
        // TabPageRecordIndicator, so the layout must contain that type.
        indicator = (TabPageRecordIndicator) view.findViewById(R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPager();
    }

    private void setupPager() {
        // Nothing is set up while the fragment is detached, because the adapter needs the
        // activity.
        if (getActivity() == null) {
            return;
        }
        // The adapter and its fragments are created only once, and are reused when the view is
        // recreated.
        if (pagerAdapter == null) {
            ArrayList<String> titleDates = new ArrayList<>();
            titleDates.add("动态");
            titleDates.add("数据");
            titleDates.add("报告单");
            titleDates.add("用药");

            pagerAdapter = new CheckPagerAdapter(getActivity(), getChildFragmentManager(), titleDates);
            pagerAdapter.setFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);
        }
        // Runs on every call because onCreateView builds a new ViewPager and indicator, which must
        // be bound to the existing adapter.
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
    }

    @Override protected void onVisible() {

    }
}
