/*
 * Hosts the hemodialysis history screen as two pages, a table page and a trend page, in a pager
 * with swiping turned off, so only the tab indicator switches pages. When the fragment becomes
 * visible, it replaces the action bar with a custom view. That view holds a back button, a title
 * and, unless the arguments carry "hide_add_btn" set to true, an icon that starts manual entry for
 * the HD module. The host must be a MeasureDataActivity, because onAttach casts the context and
 * both onVisible and onClick use it.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.extraneal.adapter.SectionPagerAdapter;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.CheckListHelper;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 血透历史记录主Fragment
 */
public class HemodialysisDataFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Set by the cast in onAttach, so any other host activity throws ClassCastException there.
     */
    private MeasureDataActivity activity;
    private PageEnableViewPager viewPager;
    private TabPageRecordIndicator indicator;
    private SectionPagerAdapter adapter;
    /**
     * Reused across view creations; setupPages clears it first, so a recreated view still gets
     * exactly two pages.
     */
    private List<SectionPagerAdapter.PageItem> pages = new ArrayList<>();

    /**
     * A null bundle leaves the arguments unset, which onVisible treats the same as showing the
     * input icon.
     */
    public static HemodialysisDataFragment newInstance(Bundle bundle){
        HemodialysisDataFragment fragment = new HemodialysisDataFragment();
        if (bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MeasureDataActivity) context;
    }

    @Override
    protected void onVisible() {
        ActionBar actionbar = activity.getSupportActionBar();
        // Makes the custom view fill the whole action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View customNav = LayoutInflater.from(getActivity()).inflate(
                R.layout.actionbar_with_text, null);// allow customize

        ImageButton imgbtLeft = (ImageButton) customNav
                .findViewById(R.id.actionbar_left);
        TextView tvRight = (TextView) customNav
                .findViewById(R.id.actionbar_right);
        ImageView imgbtRight = (ImageView) customNav
                .findViewById(R.id.actionbar_right_input);

        CheckListHelper.checkNotNull(activity, "mdActivity");

        imgbtLeft.setImageResource(R.drawable.public_ic_back);
        imgbtLeft.setOnClickListener(this);
        Bundle args = getArguments();
        // The flag defaults to false, so the icon is wired up when there are no arguments or the
        // key is absent. The entry screen's history link passes true, which leaves the icon as the
        // layout declares it and without a click listener.
        if (args == null || !args.getBoolean("hide_add_btn", false)) {
            tvRight.setText("");
            tvRight.setVisibility(View.GONE);
            imgbtRight.setVisibility(View.VISIBLE);
            imgbtRight
                    .setImageResource(R.drawable.selector_actionbar_bp_data_center);
            imgbtRight.setOnClickListener(this);
        }

        TextView title = (TextView) customNav
                .findViewById(R.id.actionbar_title);
        title.setText("血透历史");

        actionbar.setCustomView(customNav, layoutParams);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
        // is drawn.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionbar.setDisplayShowCustomEnabled(true);
        // Zeroes the parent Toolbar's content insets so the custom view reaches both edges; the
        // cast assumes that the parent is a Toolbar.
        if (actionbar.getCustomView() != null
                && actionbar.getCustomView().getParent() != null) {
            ((Toolbar) actionbar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extraneal_data_center, container, false);
        indicator = (TabPageRecordIndicator) view.findViewById(R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);//禁止手势滑动

        // The pages must be filled before setupAdapter hands the list to the adapter.
        setupPages();
        setupAdapter();

        return view;
    }

    private void setupPages() {
        pages.clear();
        SectionPagerAdapter.PageItem pageItem;

        pageItem = new SectionPagerAdapter.PageItem();
        // New page fragments are created on each view creation.
        pageItem.fragment = HemodialysisTableFragment.newInstance();
        pageItem.title = "表格";
        pages.add(pageItem);

        pageItem = new SectionPagerAdapter.PageItem();
        pageItem.fragment = HemodialysisTrendFragment.newInstance();
        pageItem.title = "曲线";
        pages.add(pageItem);
    }

    private void setupAdapter() {
        // Uses the child fragment manager so the page fragments are nested inside this fragment.
        adapter = new SectionPagerAdapter(getChildFragmentManager());
        adapter.setPages(pages);
        viewPager.setAdapter(adapter);
        // Attached only after the adapter is set on the pager.
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                // The back button closes the whole host activity.
                activity.finish();
                break;

            case R.id.actionbar_right_input:
                //当右上角手动输入图标被点击时,启动数据录入流程
                MeasureActivity.launch(activity,
                        MeasureFactory.getModuleByType(DeviceType2.HD).getMeasureFragmentProxy());
                break;
        }
    }
}
