/*
 * Shows the events of the current single-channel ECG record as expandable groups and opens the
 * wave view for a tapped event. Groups are built in onAttach from EcgReporter's event list, before
 * the view exists, so the adapter created in onCreateView starts with filled items. A tapped row
 * carries its TypeAndTime as the view tag, which becomes an Event handed to EcgWaveFragment
 * together with the source marker held in from. The same from value later decides where back
 * navigation goes, and the share button hands the current record to a report-share task through
 * TemporaryData.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.cloud.measure.electrocardiogram1Channel.adapter2.EcgEventGroup;
import com.sellarel.cloud.measure.electrocardiogram1Channel.adapter2.EcgParentAdapter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgMonitorReportShare;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * 事件统计
 */
public class EcgEventStatisFragment extends EcgMeasureBaseFragment implements
		View.OnClickListener, PropertyChangeListener {

	private BaseActivity activity;
	/**
	 * Raw event lists per type and time from EcgRecordController; cleared on detach, while items
	 * keeps the groups built from it.
	 */
	private ArrayList<ArrayList<EcgReporter.TypeAndTime>> groups = null;
	/**
	 * Adapter rows, one per raw group except the first; the list object is created once and
	 * refilled in place, so the adapter keeps the same reference.
	 */
	private ArrayList<EcgEventGroup> items = new ArrayList<EcgEventGroup>();
	private EcgParentAdapter eventAdapter = null;
	private RecyclerView recyclerView = null;
	private String from;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to extend BaseActivity; the action bar and click handling
		// below depend on it.
		this.activity = (BaseActivity) activity;
		// Building here fills items before onCreateView creates the adapter that reads them.
		this.buildEventGroups();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
		groups = null;
	}

	@Override
	protected void onVisible() {
		final ActionBar actionBar = activity.getSupportActionBar();
		final ActionBar.LayoutParams layoutPrams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		final TextView titleView = (TextView) view
				.findViewById(R.id.actionbar_title);

		final ImageButton leftImageButton = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		final ImageButton rightMeasureImageButton = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
		final ImageButton shareImageButton = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		titleView.setText(com.sellarel.mcloud.rafy.R.string.event_statis);
		leftImageButton.setImageResource(com.sellarel.mchat.R.drawable.ic_back);
		leftImageButton.setOnClickListener(this);

		rightMeasureImageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.ic_ecg_event_explain);
		rightMeasureImageButton.setOnClickListener(this);
		shareImageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
		shareImageButton.setOnClickListener(this);
		actionBar.setCustomView(view, layoutPrams);
		// 16: DISPLAY_SHOW_CUSTOM
		actionBar.setDisplayOptions(16);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar; zero absolute insets remove the toolbar's
		// start and end padding so the custom bar spans the full width.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			int contentInsetStart = 0;
			int contentInsetEnd = 0;
			parent.setContentInsetsAbsolute(contentInsetStart, contentInsetEnd);
		}

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The action bar is set up on each view creation, before the content layout is inflated.
		onVisible();
		// A value passed through setFrom wins over the "to_wave" argument.
		if (from == null) {
			this.from = getArguments() != null ? getArguments().getString("to_wave") : null;// 标识从哪个Fragment传递过来
		}
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_dcg1_all_event,
				container, false);
		recyclerView = (RecyclerView) view.findViewById(com.sellarel.mcloud.rafy.R.id.event_group);
		// Needs recyclerView to be assigned first, since the adapter and layout manager are
		// attached to it.
		setupRecyclerView();
		return view;
	}

    private void setupRecyclerView() {
        eventAdapter = new EcgParentAdapter(activity, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(eventAdapter);
        eventAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a TypeAndTime tag are ignored by the null check below.
                EcgReporter.TypeAndTime data = (EcgReporter.TypeAndTime) v.getTag();
                if (data != null) {
                    // 显示波形图时，将type、feel和时间传递过去
                    EcgWaveFragment fragment = new EcgWaveFragment();
                    // The event time is an offset from RecordDataCache.startTime, e.g. an event
                    // 90,000 ms after start encodes 90000.
                    long time = data.getTimeMillis() - RecordDataCache.startTime;
                    Event event = new Event();
                    event.timeStamp = TimeFormat
                            .encodeTime(time);
                    event.type = data.type;
                    // Narrowing casts: feel keeps only its low 8 bits and duration its low 16
                    // bits, so a duration of 40000 would wrap to a negative short.
                    event.feel = (byte) data.feel;
                    event.duration = (short) data.getDuration();
                    fragment.setEvent(event);
                    // 标识从哪个Fragment跳转过来
                    fragment.setWaveArgument(from);
                    // Inside the measuring flow the wave view replaces this fragment; any other
                    // host is cast to MeasureDataActivity, so a host of another type fails here.
                    if (activity instanceof MeasureActivity) {
                        ((MeasureActivity) activity).switchFragment(
                                EcgEventStatisFragment.this, fragment);
                    } else {
                        ((MeasureDataActivity) activity).showFragment(fragment);
                    }
                }
            }
        });
    }

	// 标识从哪个Fragment跳转过来
	public void setFrom(String from) {
		this.from = from;
	}



    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both notifications are sent with null old and new values and carry only the property
		// name to listeners.
		PropertyCenter.getInstance().firePropertyChange(
				"property_refresh_my_modules", null, null);// 更新测量首页
		PropertyCenter.getInstance().firePropertyChange(
				"property_refrash_uselog_update", null, null);// 更新测量记录
		TemporaryData.get("full_ecg_data");
        // Unregisters this fragment from EcgMonitor when the view goes away.
        EcgMonitor.getInstance().removeListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {

		// Dispatches on the action bar buttons wired in onVisible: back, the event explanation
		// dialog and share.
		switch (view.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right_measure:
			new EcgHeartOddDes1ChannelDialog(getActivity()).show();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			shareReport();
			break;
		}
	}

    @Override
    public void handleBack() {
        // onDisconnected has an empty body, so the call has no effect.
        onDisconnected();
        // Without a source fragment, back pops the data screen or returns to the parent step.
        if (from == null) {
            if (activity instanceof MeasureDataActivity) {
                ((MeasureDataActivity) activity).handleBack();
            } else {
                ((MeasureActivity) activity).goBack();
            }
            return;
        }
        MeasureBaseFragment targetFragment = null;
        String from = this.from;
        // from is matched against canonical class names; for example, a value equal to
        // HeartRateTrendFragment's canonical name opens a new HeartRateTrendFragment. A value
        // matching none of the four leaves targetFragment null and back does nothing.
        if (TextUtils.equals(EcgMeasureFragment.class.getCanonicalName(), from)) {
            targetFragment = new EcgMeasureFragment();
        } else if (TextUtils
                .equals(EcgEventStatisFragment.class.getCanonicalName(), from)) {
            targetFragment = new EcgEventStatisFragment();
        } else if (TextUtils
                .equals(HeartRateTrendFragment.class.getCanonicalName(), from)) {
            targetFragment = new HeartRateTrendFragment();
        }else if (TextUtils
                .equals(EcgReportFragment.class.getCanonicalName(), from)) {
            targetFragment = new EcgReportFragment();
        }

        // This branch casts getActivity() to MeasureActivity regardless of host type.
        if (targetFragment != null) {
            ((MeasureActivity) getActivity())
                    .showFragment(targetFragment);
        }

    }

	@Override
	public void propertyChange(PropertyChangeEvent newData) {

	}

	@Override
	public void handleDeviceMessage(Message msg) {
		super.handleDeviceMessage(msg);
	}

    private void buildEventGroups() {
        EcgReporter.getInstance().buildEventsAndTimeList();
        // wrapTypeAndTime groups the freshly rebuilt eventsAndTimeList; the rebuild must come
        // first so the grouping sees current events.
        groups = EcgRecordController.wrapTypeAndTime(EcgReporter.getInstance().eventsAndTimeList);
        this.items.clear();
        boolean first = true;
        // The first raw group is skipped. For raw groups of sizes 3, 2 and 4, items ends up with
        // two rows whose counts are 2 and 4.
        for (ArrayList<EcgReporter.TypeAndTime> item : groups) {
            if (first) {
                first = false;
            } else {
                EcgEventGroup group = new EcgEventGroup();
                // Type and self-marked feel are taken from the first entry, so every group after
                // the first must be non-empty or get(0) throws.
                group.type = item.get(0).type;
                group.selfMarked = item.get(0).feel;
                group.children = item;
                group.count = item.size();
                // Groups start collapsed on each rebuild.
                group.expanded = false;
                this.items.add(group);
            }
        }
    }

    private void onDisconnected() {

    }

    private void shareReport() {
        Record record = RecordDataCache.getInstance().getCurrentRecord();
        // Without a current record the share button does nothing.
        if (record == null) {
            return;
        }
        // Offline, an error dialog is shown with category 13 and code 18100 and sharing stops
        // before any data is saved.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorDialogManager.showErrorDialog(getActivity(), 13,
                    18100, true);
            return;
        }

        CacheController controller = (CacheController) MeasureFactory
                .getModuleByType(
                        DeviceType2.DCG1).getCacheController();

        // The DCG1 cache controller is synchronized with all three arguments null before the share
        // values are stored.
        controller.synchronize(null,
                null, null);
        TemporaryData.save("full_ecg_data", 1);//1为固定值
        TemporaryData.save(Record.class.getName(), record);
        TemporaryData.save("measure_type", "dcg1");
        TemporaryData.save("share_type",
                0);
        // The record, measure type and share type are all saved to TemporaryData before the share
        // task is created and executed.
        new EcgMonitorReportShare(
                getActivity()).execute();
    }
}
