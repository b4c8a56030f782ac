/*
 * Hosts three tabs for one account and service group: service projects, messages and doctor talk,
 * shown in a pager with an indicator. onCreateView reads the arguments, onViewCreated finds the
 * views and sets the unread hint, and onActivityCreated builds the child pages, attaches them and
 * picks the starting tab. The fragment is registered on EventBus between attach and detach. An
 * OrderTypeEvent switches to the messages tab and finishes the activity.
 */
package com.sellarel.subscribe.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.TabPagerAdapter;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.PageIndicator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceMainFragment extends BaseFragment {

    /**
     * Unread marker for the doctor-talk tab. It is hidden once that tab is selected.
     */
    ImageView doctorTalkHint;

    private Account account;
    private ServiceInfo serviceGroup;
    private String category = "";
    private PageEnableViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private Fragment[] pages;
    /**
     * -1 means no start tab was requested.
     */
    private int defaultPage = -1;

    private PageIndicator indicator;

    /**
     * This overload omits def_page, so onCreateView falls back to -1 and the start tab depends on
     * pending messages.
     */
    public static ServiceMainFragment newInstance(Account account, ServiceInfo serviceGroup, String category) {
        ServiceMainFragment f = new ServiceMainFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("Account:current_account", account);
        args.putSerializable("ServiceGroup", serviceGroup);
        args.putString("Category", category);
        f.setArguments(args);
        return f;
    }

    /**
     * A defautPage outside 0 to 2 is ignored when the start tab is chosen.
     */
    public static ServiceMainFragment newInstance(Account account, ServiceInfo serviceGroup, int defautPage, String category) {
        ServiceMainFragment f = new ServiceMainFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("Account:current_account", account);
        args.putSerializable("ServiceGroup", serviceGroup);
        args.putInt("def_page", defautPage);
        args.putString("Category", category);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read here so serviceGroup is set before onViewCreated uses it for the
        // hint.
        account = (Account) getArguments().getSerializable("Account:current_account");
        serviceGroup = (ServiceInfo) getArguments().getSerializable("ServiceGroup");
        defaultPage = getArguments().getInt("def_page", -1);
        category = getArguments().getString("Category");
        return inflater.inflate(R.layout.fragment_service_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (PageEnableViewPager) view.findViewById(R.id.pevp_fsm_pager);
        indicator = (PageIndicator) view.findViewById(R.id.tpri_fsm_indicator);
        doctorTalkHint = (ImageView) view.findViewById(R.id.iv_doctor_talk_hint);
        // INVISIBLE keeps the hint's space in the layout. Selecting the tab later uses GONE.
        doctorTalkHint.setVisibility(serviceGroup.isNoticeUnread() ? View.VISIBLE : View.INVISIBLE);
        pager.setPagingEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made once per fragment instance, but the page fragments are rebuilt each
        // time the activity is created.
        if (pagerAdapter == null) {
            // Title order must match the order of the pages array below.
            ArrayList<String> titles = new ArrayList<>(3);
            titles.add("服务项目");
            titles.add("我的消息");
            titles.add("医生说");

            pagerAdapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), titles);
        }

        // Index 0 is projects, 1 is messages and 2 is doctor talk. onPageSelected and the
        // start-tab logic depend on these positions.
        pages = new Fragment[]{
                ServiceProjectFragment.newInstance(account, serviceGroup, category),
                MyMessageFragment.getInstance(account, serviceGroup),
                ServiceDoctorTalkFragment.newInstance(account, serviceGroup),
        };
        pagerAdapter.setFragments(pages);
        pager.setAdapter(pagerAdapter);

        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the doctor-talk page. Selecting it hides the hint until the view
                // is created again.
                if (position == 2) {
                    doctorTalkHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A valid defaultPage wins. Otherwise the messages tab is used when messages exist, else
        // projects. For example, defaultPage 5 with three pages falls back.
        if (defaultPage >= 0 && defaultPage < pages.length) {
            indicator.setCurrentItem(defaultPage);
        } else {
            indicator.setCurrentItem(serviceGroup.isMessageExistFlag() ? 1 : 0);
        }

        indicator.notifyDataSetChanged();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {
        if (indicator != null && pages.length >= 2) {
            // Switches to the messages tab only once the indicator exists. The activity finishes
            // either way.
            indicator.setCurrentItem(1);
        }

        getActivity().finish();
    }

}
