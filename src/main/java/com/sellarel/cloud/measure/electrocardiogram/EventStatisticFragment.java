/*
 * Lists the ECG events of the cached record on tabbed pages and opens the waveform at a chosen
 * event. onAttach builds the event lists through the EcgReporter singleton before any view exists,
 * so setupViewPager can hand them to an EcgPagerAdapter that it creates only once. Tapping the
 * title, or a device message with what 515 and arg1 1281, rebuilds the lists and pushes them into
 * that adapter, then posts the cache's total event count on EventBus as an EcgIndexHolder. Picking
 * a list item turns its absolute time into an offset from recordStartTime and switches to an
 * EcgWaveFragment.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgPagerAdapter;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgIndexHolder;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.TabPageDuplicateIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class EventStatisticFragment extends BaseEcgFragment implements View.OnClickListener, PropertyChangeListener {

    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private MeasureActivity activity;
    private TabPageDuplicateIndicator tabIndicator;
    private TextView measureStartView = null;
    private TextView statisticView;
    /**
     * One inner list per pager page, assigned from reporter.eventsAndTimeList by reference. It
     * stays null until loadEventData has run.
     */
    private ArrayList<ArrayList<EcgReporter.TypeAndTime>> eventList = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MeasureActivity) activity;
        // Loading here, before onCreateView, means the adapter created in setupViewPager receives
        // the built lists rather than null.
        loadEventData();
    }

    @Override
    protected void setupActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView titleView = (TextView) view.findViewById(R.id.actionbar_title);
        titleView.setText(com.sellarel.mcloud.rafy.R.string.event_statis);
        // tapping the title reloads the event statistics
        titleView.setOnClickListener(this);
        ImageButton leftView = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        leftView.setOnClickListener(this);
        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        final View v = actionBar.getCustomView();
        // The custom view's parent is cast to Toolbar, and zeroing its content insets lets the
        // custom bar span the full width; the null checks skip this while the view is not yet
        // attached.
        if (v != null && v.getParent() != null) {
            ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setupActionBar();

        View mContentView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_all_event, container, false);

        statisticView = (TextView) mContentView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_statistic);
        statisticView.setText("事件统计");
        viewPager = (ViewPager) mContentView.findViewById(com.sellarel.mcloud.rafy.R.id.pager);
        tabIndicator = (TabPageDuplicateIndicator) mContentView.findViewById(com.sellarel.subscribe.R.id.indicator);
        String date = TimeUtil.formatDateTime(EcgRecordCache.recordStartTime);
        measureStartView = (TextView) mContentView.findViewById(com.sellarel.mcloud.rafy.R.id.measure_start_time);
        measureStartView.setText(date);

        setupViewPager();
        return mContentView;
    }

    private void setupViewPager() {
        // The adapter outlives the view, so only the first call creates it. Later view recreations
        // attach that same adapter to the new ViewPager and indicator.
        if (adapter == null) {
            adapter = new EcgPagerAdapter(getChildFragmentManager(), eventList, new EcgEventListFragment.ItemClickListener() {
                @Override
                public void onItemSelected(EcgReporter.TypeAndTime time) {
                    // For example, an event at recordStartTime + 90 000 gives an offset of 90 000
                    // ms, the value passed on to setMeasureTime.
                    long offset = time.getTimeMillis() - EcgRecordCache.recordStartTime;
                    showEventDetail(EventStatisticFragment.this, offset);
                }
            });
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The indicator is bound only after the pager has its adapter, so it can read the page
        // count and titles from it.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            handleBack();
        } else if (id == R.id.actionbar_title) {
            // The lists must be rebuilt before the refresh, because refreshEventAdapter reads
            // eventList.
            loadEventData();
            refreshEventAdapter();
        }
    }

    @Override
    public void handleBack() {
        activity.goBack();
    }

    /**
     * @param f
     * @param offset
     */
    public void showEventDetail(Fragment f, long offset) {
        EcgWaveFragment fragment = new EcgWaveFragment();
        Record record = EcgRecordCache.getInstance().getCurrentRecord();
        // With no current record the method returns before navigating, and the new fragment is
        // simply dropped.
        if (null == record) {
            return;
        }
        short recordIndex = record.deviceRecordId;
        fragment.setMeasureTime(recordIndex, offset);
        navigateTo(f, fragment);
    }


    private void navigateTo(Fragment f, MeasureBaseFragment fragment) {
        activity.switchFragment(f, fragment);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

    @Override
    public void handleDeviceMessage(Message msg) {
        super.handleDeviceMessage(msg);
        // Only this what/arg1 pair triggers a reload; every other message goes to the superclass
        // alone.
        if (msg.what == 515 && msg.arg1 == 1281) {
            Log.e("EcgAllEvent", "queryAbstract end");
            loadEventData();
            refreshEventAdapter();
        }

    }

    private void loadEventData() {
        EcgRecordCache cache = EcgRecordCache.getInstance();
        EcgReporter reporter = EcgReporter.getInstance();
        // eventList is reassigned after every build, so it follows the reporter's list even when
        // buildEvents replaces that field.
        reporter.buildEvents(EcgRecordCache.recordStartTime, cache.segments);
        eventList = reporter.eventsAndTimeList;
    }

    private void refreshEventAdapter() {
        // eventList can be null if the reporter produced no list. adapter is null when a device
        // message arrives before the first onCreateView; in that case the lists load, but nothing
        // is shown or posted.
        if (null == eventList) {
            return;
        }

        if (adapter == null) {
            return;
        }
        ((EcgPagerAdapter) adapter).setPages(eventList);
        tabIndicator.notifyDataSetChanged();

        // The posted total comes from the cache, not from counting eventList.
        int eventSum = EcgRecordCache.getInstance().getTotalEventCount();
        EventBus.getDefault().post(new EcgIndexHolder(eventSum));

    }
}
