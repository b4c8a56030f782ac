/*
 * Shows a two-page pager for one face-to-face service: booking first, history second. newInstance
 * packs the account, the service menu and the service id into the arguments. onCreateView stamps
 * the shared entry time in ServiceTimeRecorder and then inflates the layout. onViewCreated gives
 * each page its own copy of those arguments, sets the adapter on the ViewPager and then ties the
 * indicator to it. The fragment must be made through newInstance so that getArguments() has a
 * Bundle to copy.
 */
package com.sellarel.subscribe.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.TabPagerAdapter;
import com.sellarel.subscribe.databinding.PageIndicatorBinding;
import com.sellarel.subscribe.model.ConsultService;

import java.util.ArrayList;

/**
 * Two tabs of a face-to-face service: booking (FaceServiceDesFragment) and the booking history
 * (FaceHistoryFragment), both for the service id given.
 */
public class ServiceTabsFragment extends BaseFragment {

    private PageIndicatorBinding binding;

    public static ServiceTabsFragment newInstance(Account account, ConsultService serviceMenu, int serviceId) {
        ServiceTabsFragment fragment = new ServiceTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Account.TAG, account);
        bundle.putSerializable("ServiceMenu", serviceMenu);
        bundle.putInt("key:service_id", serviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stamp is overwritten each time the view is created, including when it is recreated
        // from the back stack, so the booking page's reference time always belongs to the latest
        // entry.
        ServiceTimeRecorder.enterTime = SystemClock.elapsedRealtime();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_service_tabs, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.subscribe_face_booking));
        titles.add(getString(R.string.subscribe_face_history));
        TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), titles);
        // Each page gets its own Bundle copy, so a change one page makes to its arguments does not
        // reach the other. The order of the fragments must match the order of the titles above.
        adapter.setFragments(new Fragment[]{
                FaceServiceDesFragment.newInstance(new Bundle(getArguments())),
                FaceHistoryFragment.newInstance(new Bundle(getArguments())),
        });
        binding.viewPager.setAdapter(adapter);
        // The indicator is attached only after the pager has its adapter, so it can read the two
        // pages and their titles.
        binding.pageIndicator.setViewPager(binding.viewPager);
    }
}
