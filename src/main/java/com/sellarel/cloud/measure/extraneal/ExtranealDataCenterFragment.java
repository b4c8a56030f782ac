/*
 * A fragment hosted by MeasureDataActivity that puts its own custom view into the host's action
 * bar and shows two child fragments, a table page and a curve page, in a pager whose paging is
 * switched off through setPagingEnabled(false). onAttach stores the host activity, which onVisible
 * and onClick then use. onCreateView fills the shared tab list and only then builds the adapter
 * from it. The arguments bundle picks the action bar's right control: with a "no_neasure" key it
 * is a text button that opens ExtranealRecipeActivity, otherwise an image button that launches
 * MeasureActivity with this module's measure fragment proxy.
 */
package com.sellarel.cloud.measure.extraneal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ExtranealDataCenterFragment extends BaseFragment implements View.OnClickListener {

    private TabPageRecordIndicator indicator;
    private PageEnableViewPager viewPager;
    private SectionPagerAdapter adapter;
    /**
     * Set by the cast in onAttach, so a host context that is not a MeasureDataActivity throws
     * ClassCastException there.
     */
    private MeasureDataActivity activity;

    /**
     * Arguments are set only when args is non-null, so with null getArguments() later returns null
     * and onVisible takes the image-button branch.
     */
    public static ExtranealDataCenterFragment newInstance(@Nullable Bundle args) {

        ExtranealDataCenterFragment fragment = new ExtranealDataCenterFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MeasureDataActivity) context;
    }



    @Override
    protected void onVisible() {
        ActionBar actionBar = activity.getSupportActionBar();

        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated with a null parent because setCustomView below attaches it with its own layout
        // params.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_with_text, null);
        ImageButton left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        TextView right = (TextView) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        ImageView rightInput = (ImageView) view.findViewById(R.id.actionbar_right_input);
        CheckListHelper.checkNotNull(activity, "mdActivity");
        left.setImageResource(R.drawable.public_ic_back);
        left.setOnClickListener(this);

        Bundle arguments = getArguments();
        // Only the presence of the key counts, not its value; a null bundle or an absent key falls
        // to the else branch.
        if (arguments != null && arguments.containsKey("no_neasure")) {
            right.setText("腹透处方");
            rightInput.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
        } else {
            right.setText("");
            right.setVisibility(View.GONE);
            rightInput.setVisibility(View.VISIBLE);
            rightInput.setImageResource(R.drawable.selector_actionbar_bp_data_center);
            rightInput.setOnClickListener(this);
        }

        TextView title = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        title.setText("腹透管理");

        actionBar.setCustomView(view, layoutParams);

        // Passing DISPLAY_SHOW_CUSTOM as the only flag clears the other display options, such as
        // title and home, so the custom view alone fills the bar.
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // When the custom view's parent is a Toolbar, its content insets are set to zero so the
        // view reaches both edges; the cast expects that parent to be a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extraneal_data_center, container, false);
        indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.subscribe.R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.subscribe.R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // Order matters: tabs must be filled before setupPager hands the list to the adapter.
        initTabs();
        setupPager();
        return view;
    }

    /**
     * Filled by initTabs and handed to the adapter by setupPager; the list object is shared with
     * the adapter after setPages.
     */
    private List<SectionPagerAdapter.PageItem> tabs=new ArrayList<>();

    private void initTabs() {
        // Cleared first because a retained instance can run onCreateView again, and without this
        // the two pages would be added a second time.
        tabs.clear();

        SectionPagerAdapter.PageItem pageItem1 = new SectionPagerAdapter.PageItem();
        // Insertion order is tab order: index 0 is the table page and index 1 the curve page.
        pageItem1.fragment = ExtranealTableFragment.newInstance();
        pageItem1.title = "表格";
        tabs.add(pageItem1);

        SectionPagerAdapter.PageItem pageItem2 = new SectionPagerAdapter.PageItem();
        pageItem2.fragment = ExtranealCurveFragment.newInstance();
        pageItem2.title = "曲线";
        tabs.add(pageItem2);

    }


    private void setupPager() {
        adapter = new SectionPagerAdapter(getChildFragmentManager());
        adapter.setPages(tabs);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {

        // The ids come from three different R classes; the right text view and the right image
        // view lead to different screens.
        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                activity.finish();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                ExtranealRecipeActivity.start(getContext());
                break;
            case R.id.actionbar_right_input:
                // Looks up the module registered for ExtranealModule.DEVICE and starts measuring
                // with that module's measure fragment proxy.
                MeasureActivity.launchWithFlags(activity, MeasureFactory.getModuleByType(ExtranealModule.DEVICE).getMeasureFragmentProxy(), false, false, false);
                break;
        }
    }
}
