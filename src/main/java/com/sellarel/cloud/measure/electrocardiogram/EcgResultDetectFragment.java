/*
 * Displays one ECG monitoring record: its start and end time, a heart-rate chart and pages of
 * detected events, plus entry points to RR analysis, waveform and share screens. onAttach creates
 * the EcgResultController and takes the ECG module's cache controller. onActivityCreated asks the
 * controller to load the measurement, and the load callbacks redraw the record and events. Device
 * messages arrive through handleDeviceMessage, pass through both controllers, then drive toasts
 * and UI refreshes. The chart pulls data through chartDataListener: minute rates come from
 * EcgReporter's cache, and second rates are requested from the device in 540-second segments
 * tracked by fetchedFlags.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgPagerAdapter;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgResultController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgMonitorReportShare;
import com.sellarel.cloud.measure.electrocardiogram.graph.AgeRecognizer;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ChartDataProvider;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.SingleChannelChart;
import com.sellarel.cloud.measure.erouter.ERouterActivity;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.TabPageDuplicateIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 心电测量详情页面
 *
 */
public class EcgResultDetectFragment extends MeasureBaseFragment implements
        View.OnClickListener, PropertyChangeListener {


    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "j";

    private TextView startTimeView;
    private TextView endTimeView;
    private SingleChannelChart ecgChart;
    private TextView analysisText;
    private LinearLayout analysisLayout;
    private LinearLayout waveLayout;
    private TextView deviceOnlineView;
    private ViewPager eventPager;
    private TabPageDuplicateIndicator tabIndicator;
    private LinearLayout historyTrendList;

    private TextView monitoringView;
    /**
     * Loads and holds the displayed Record and reports the device status. It is created in
     * onAttach and set to null in onDetach, so code that can run after detach must check it, as
     * handleDeviceMessage does.
     */
    private EcgResultController ecgRecordController;
    /**
     * Cache controller of the ECG module, cast to EcgRecordController. handleDeviceMessage hands
     * it each message that passes the visibility check, right after ecgRecordController.
     */
    private EcgRecordController recordCacheController;
    /**
     * Created once in showEvents and reused by later calls. onDestroyView clears it, so the next
     * view gets a new adapter bound to its own child fragment manager.
     */
    private FragmentPagerAdapter eventAdapter;

    /**
     * Host activity, cast to BaseActivity in onAttach. switchFragment and handleBack also test
     * whether it is a MeasureActivity or a MeasureDataActivity.
     */
    private BaseActivity activity;
    private ImageButton shareButton;
    private View loadingView;

    /**
     * Singleton that supplies the cached minute heart rates and the event lists shown in the
     * pager.
     */
    private EcgReporter ecgReporter = EcgReporter.getInstance();

    // >>>>>>>>>>>>>>>>>>>>>>> 数据缓存 <<<<<<<<<<<<<<<<<<<<<<<<<

    private int durationSeconds = 0;
    /**
     * Chart selection, written by onSelectionChanged. showRRDetail and showWave multiply it by
     * 1000 to pass milliseconds, and showSegmentWave compares it with segment ids times 30.
     */
    private long selectedTime = 0;
    /**
     * Heart rate at the chart selection, truncated to int. It is saved under "heart_rate" in
     * TemporaryData before RR analysis opens.
     */
    private int selectedHeartRate = 0;

    /**
     * 当前请求的秒级心率分段序号
     */
    private int currentSegmentIndex = -1;

    /**
     * 缓存心率以分钟为单位可视化插值
     */
    private float[] minuteHeartRates = new float[1440];
    /**
     * 缓存心率以秒为单位可视化插值
     */
    private float[] secondHeartRates = new float[1440 * 60];
    /**
     * 缓存心率以秒为单位已取回标记
     */
    private boolean fetchedFlags[] = new boolean[160];

    /**
     * Stays null until showEvents first runs. It then refers to ecgReporter.eventsAndTimeList
     * itself, not a copy, so a rebuild by the reporter is what the pager shows next.
     */
    private ArrayList<ArrayList<EcgReporter.TypeAndTime>> eventTypes = null;


    /**
     * Requires the host context to be a BaseActivity, because it is cast without a check. The
     * result controller gets the current account and is attached here, before any view exists,
     * because onActivityCreated and the click handlers depend on it.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
        ModuleController<?> module = DefaultModuleManager
                .getInstance().getModuleByType(DeviceType2.ECG);
        ecgRecordController = new EcgResultController();
        ecgRecordController
                .setAccount(AccountProxy.getInstance().getCurrentAccount());
        ecgRecordController.attach(this);

        // The ECG module's cache controller must be an EcgRecordController; any other type throws
        // ClassCastException at this cast.
        recordCacheController = (EcgRecordController) module
                .getCacheController();
    }

    /**
     * Detaches from the result controller and drops it along with the activity.
     * recordCacheController is kept. handleDeviceMessage returns early once ecgRecordController is
     * null.
     */
    @Override
    public void onDetach() {
        Log.v(TAG, "onDetach called...");
        ecgRecordController.detach(this);
        ecgRecordController = null;
        activity = null;
        Log.v(TAG, "onDetach mEcgMonitor.close called...");
        super.onDetach();
    }

    /**
     * Replaces the action bar with a custom layout holding a back button, a title, an
     * event-explanation button and a share button, each routed to onClick by view id. It reads
     * activity, so it must run after onAttach; onCreateView calls it each time a view is built.
     */
    @Override
    protected void onVisible() {
        ActionBar actionBar = activity.getSupportActionBar();

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarLayout = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) actionbarLayout
                .findViewById(R.id.actionbar_title);
        title.setText("监测报告");

        title.setOnClickListener(this);

        ImageButton leftBtn = (ImageButton) actionbarLayout
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftBtn.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        leftBtn.setOnClickListener(this);

        ImageButton measureType = (ImageButton) actionbarLayout
                .findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
        measureType.setImageResource(com.sellarel.mcloud.rafy.R.drawable.ic_ecg_event_explain);

        measureType.setOnClickListener(this);
        shareButton = (ImageButton) actionbarLayout
                .findViewById(com.sellarel.mchat.R.id.actionbar_right);
        shareButton
                .setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);

        shareButton.setOnClickListener(this);
        // The share button is hidden only when the arguments carry a measureUID equal to
        // "lastest_measureuid". Any other UID, or none, leaves it visible.
        if (getArguments() != null
                && getArguments().containsKey("measureUID")
                && TextUtils.equals(getArguments().getString("measureUID"),
                "lastest_measureuid"))
            shareButton.setVisibility(View.GONE);
        // setDisplayOptions with the single custom flag clears the other display options, so only
        // the custom layout is shown.
        actionBar.setCustomView(actionbarLayout, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // 去除Toolbar左右边距
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            // The custom view's parent is cast to Toolbar so its content insets can be set to zero
            // and the layout spans the full width.
            Toolbar tb = (Toolbar) actionBar.getCustomView().getParent();
            tb.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Locks the screen to portrait, builds the action bar and binds the views to fields, which
     * onDestroyView clears again. The chart gets chartDataListener here, before any heart-rate
     * data is loaded. Early requests therefore meet durationSeconds of 0 in getChartData, and
     * every start index there answers null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(
                com.sellarel.mcloud.rafy.R.layout.fragment_ecg_resultdetect, container, false);
        onVisible();

        Log.v(TAG, "onCreateView called");

        startTimeView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.start_time);
        endTimeView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.end_time);
        ecgChart = (SingleChannelChart) view.findViewById(com.sellarel.mcloud.rafy.R.id.ret_chart);
        ecgChart.setDataSource(chartDataListener);

        analysisText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_analysis);
        analysisLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.ll_analysis);
        waveLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.ll_ecg_wave);
        deviceOnlineView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.device_online);
        deviceOnlineView.setOnClickListener(this);
        eventPager = (ViewPager) view.findViewById(com.sellarel.mcloud.rafy.R.id.pager);
        tabIndicator = (TabPageDuplicateIndicator) view
                .findViewById(com.sellarel.subscribe.R.id.indicator);

        historyTrendList = (LinearLayout) view
                .findViewById(com.sellarel.mcloud.rafy.R.id.ecg_history_trend_list);
        // The history trend list starts hidden.
        historyTrendList.setOnClickListener(null);
        historyTrendList.setVisibility(View.GONE);

        monitoringView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_monitoring);
        monitoringView.setOnClickListener(this);

        loadingView = view.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_loading);

        ((CacheController) MeasureFactory.getModuleByType(DeviceType2.ECG)
                .getCacheController()).synchronize(null, null, null);

        return view;
    }

    /**
     * Fires two refresh properties through PropertyCenter with null values, then drops every view
     * reference. After this, handleDeviceMessage's isVisible check keeps device messages away from
     * the cleared views.
     */
    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView called");
        PropertyCenter.getInstance().firePropertyChange(
                "property_refresh_my_modules", null, null);
        PropertyCenter.getInstance().firePropertyChange("property_refrash_uselog_update",
                null, null);

        TemporaryData.get("full_ecg_data");

        startTimeView = null;
        endTimeView = null;
        ecgChart = null;
        analysisText = null;
        analysisLayout = null;
        waveLayout = null;
        deviceOnlineView = null;
        eventPager = null;
        tabIndicator = null;
        historyTrendList = null;
        // With the adapter cleared, showEvents builds a fresh one for the next view.
        eventAdapter = null;

        super.onDestroyView();
    }

    /**
     * Starts loading the measurement, then draws whatever record the controller already holds.
     * showRecord and showEvents return early while getRecord() is null, and the load callbacks
     * draw again on success. updateMonitorState runs either way, because its record checks accept
     * a null record.
     */
    @Override
    public void onActivityCreated(Bundle activity) {
        super.onActivityCreated(activity);
        ecgRecordController.loadMeasure(getArguments(), loadCallback,
                errorCallback, refreshCallback);
        showRecord();
        showEvents();
        updateMonitorState();
    }

    /**
     * From the data center, the activity finishes only when MeasureDataActivity reports its data
     * ready; otherwise the back press goes to that activity's own handleBack. From any other host,
     * the activity simply finishes.
     */
    @Override
    public void handleBack() {
        if (isFromDataCenter()) {
            if (((MeasureDataActivity) activity).isDataReady())
                activity.finish();
            else {
                ((MeasureDataActivity) activity).handleBack();
            }
        } else {
            activity.finish();
        }


    }

    /**
     * Opens RR analysis at millis for the record's short deviceRecordId. Nothing is started or
     * shown while no record is loaded, even though the fragment object is created first.
     */
    public void openDetailFragment(Fragment parent, long millis) {
        Fragment details = new RrAnalysisFragment();
        Record record = ecgRecordController.getRecord();
        if (record == null)
            return;
        short id = record.deviceRecordId;
        ((RrAnalysisFragment) details).startAnalysis(id, millis);
        switchFragment(parent, details);
    }

    /**
     * Shows EcgWaveFragment for the device record at millis, with bundle as its arguments. The
     * event list and showWave pass null; showSegmentWave passes a bundle holding "share".
     */
    public void openListFragment(Fragment parent, long millis,
                                 Bundle bundle) {
        Record record = ecgRecordController.getRecord();
        if (record == null)
            return;
        Fragment details = new EcgWaveFragment();
        details.setArguments(bundle);
        ((EcgWaveFragment) details).setMeasureTime(record.deviceRecordId,
                millis);
        switchFragment(parent, details);
    }

	/**
	 * Shows EcgWebWaveFragment, identified by measure UID and record id rather than by the device
	 * record id the other two open methods use. getRecordID() is narrowed with intValue().
	 */
	public void openMeasureFragment(Fragment parent, long millis,
                                    Bundle bundle) {
		Record record = ecgRecordController.getRecord();
		if (record == null)
			return;
		EcgWebWaveFragment fragment = new EcgWebWaveFragment();
		fragment.setArguments(bundle);
		fragment.setMeasureInfo(record.getMeasureUID(),
				record.getRecordID().intValue(), millis);
		switchFragment(parent, fragment);
	}

    /**
     * 数据不完整时打开E路由页面
     */
    public void openERouterIfIncomplete() {
        // isFulldataMissing is false while no record is loaded, so nothing opens then.
        if (isFulldataMissing()) {
            ERouterActivity.start(activity);
        }

    }

    /**
     * Uses whatever navigation the host offers. MeasureActivity swaps parent for details;
     * MeasureDataActivity shows details and ignores parent. With any other host, the open methods
     * do nothing visible.
     */
    private void switchFragment(final Fragment parent,
                                final Fragment details) {
        if (activity instanceof MeasureActivity) {
            MeasureActivity measure = (MeasureActivity) activity;
            measure.switchFragment(parent, details);
        } else if (activity instanceof MeasureDataActivity) {
            ((MeasureDataActivity) activity).showFragment(details);
        }
    }

    /**
     * 处理Recipe数据变更事件
     */
    private void showRecord() {
        Record record = ecgRecordController.getRecord();
        if (record == null)
            return;

        // Measure time is multiplied by 1000 to turn seconds into the milliseconds passed to the
        // formatter and to the chart.
        startTimeView.setText(" "
                + TimeUtil
                .formatDateTime(record.getMeasureTime() * 1000L));
        // The larger of the two durations is used, so a record with only one of them filled still
        // gets an end time. Example: recordDuration 0 and duration 3600 put the end label 3600
        // seconds after the start. When both are 0, the label is blanked with spaces.
        int recordDuration = Math.max((int) record.getRecordDuration(),
                (int) record.getDuration());
        if (recordDuration > 0) {
            endTimeView
                    .setText(TimeUtil.formatTimeOfDay((record.getMeasureTime() + recordDuration) * 1000L));
        } else {
            endTimeView.setText("        ");
        }

        long time = record.getMeasureTime() * 1000L;
        ecgChart.setStartTime(time);

        // Normal limits are derived through AgeRecognizer for the current account.
        ecgChart.setThresholds(AgeRecognizer.getNormalLimits(AccountProxy
                .getInstance().getCurrentAccount()));

        // 没有心电数据时禁用刻度滑动
        if (!isDataReady())
            ecgChart.setScaleStepEnabled(false);
        // Scale stepping is switched off just above whenever the status is below 4. Only
        // updateMonitorState turns it back on, in status 4 with a device record, and it runs below
        // after the heart-rate arrays are reloaded.
        updateHeartRateData();

        // The analysis and wave areas get click listeners only here, after a record exists, so
        // taps on them before loading do nothing.
        analysisLayout.setOnClickListener(this);
        waveLayout.setOnClickListener(this);
        monitoringView.setOnClickListener(this);
        updateMonitorState();

    }

    /**
     * In status 4, the reporter's events are rebuilt from the record cache's start time and
     * segments. In other states, the lists the reporter already holds are shown unchanged.
     */
    private void showEvents() {
        Record record = ecgRecordController.getRecord();
        if (record == null)
            return;

        if (isStateFour()) {
            ecgReporter.buildEvents(
                    EcgRecordCache.recordStartTime,
                    EcgRecordCache.getInstance().segments
            );
        }

        eventTypes = ecgReporter.eventsAndTimeList;
        // On a tap in the event list: while monitoring, a toast is shown. A connected device
        // outside status 4 ignores the tap. A disconnected device, with status below 2, goes on to
        // open a view: the event time is made relative to the record start, abnormal segments open
        // the wave list, and the rest open the web wave view.
        if (eventAdapter == null) {
            eventAdapter = new EcgPagerAdapter(getChildFragmentManager(),
                    eventTypes, new EcgEventListFragment.ItemClickListener() {

                @Override
                public void onItemSelected(EcgReporter.TypeAndTime typeAndTime) {
                    if (isMonitoring()) {
                        Toast.makeText(getActivity(),
                                com.sellarel.mcloud.rafy.R.string.on_wave_on_monitoring,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (isConnected() && !isStateFour()) {
                        return;
                    }

                    // Example: an event at recordStartTime + 90000 ms gives rel = 90000, which is
                    // passed on as millis.
                    long rel = typeAndTime.getTimeMillis() - EcgRecordCache.recordStartTime;
                    if (ecgRecordController.isSegmentAbnormal(rel)) {
                        openListFragment(EcgResultDetectFragment.this, rel, null);
                    } else {
                        openMeasureFragment(EcgResultDetectFragment.this, rel, null);
                    }
                }
            });
        }

        ((EcgPagerAdapter) eventAdapter).setPages(eventTypes);

        // The adapter is set again on each call, so the pager and indicator rebuild their pages
        // from the current list.
        eventPager.setAdapter(eventAdapter);
        tabIndicator.setViewPager(eventPager);
        tabIndicator.notifyDataSetChanged();
        eventAdapter.notifyDataSetChanged();

        Log.v(TAG, "List event types =" + eventTypes.size());
        // Only the first page's event count is logged.
        if (eventTypes.size() > 0) {
            Log.v(TAG,
                    "List event count =" + eventTypes.get(0).size());
        }

    }

    /**
     * Reflects the device status on the status label and the monitoring link. Status 0 makes the
     * label clickable, so a tap starts measuring. Status 1 and 3 make it inert, and 3 keeps
     * whatever text it had. Status 4 hides it and re-enables chart scale stepping, but only when
     * the record has a device record id. Other values leave the label visible and unchanged.
     */
    private void updateMonitorState() {
        deviceOnlineView.setVisibility(View.VISIBLE);

        switch (ecgRecordController.getDeviceStatus()) {
            case 0:
                deviceOnlineView.setOnClickListener(this);
                deviceOnlineView.setText("脱机状态");
                break;
            case 1:
                deviceOnlineView.setOnClickListener(null);
                deviceOnlineView.setText("脱机");
                break;
            case 3:
                deviceOnlineView.setOnClickListener(null);
                break;
            case 4:
                if (hasDeviceRecord()) {
					deviceOnlineView.setVisibility(View.INVISIBLE);
					// 设置刻度尺可滑动
					ecgChart.setScaleStepEnabled(true);
				}
                break;
            default:
                break;
        }
        // This method only ever makes the monitoring view visible. While monitoring, it shows the
        // monitoring text; otherwise it shows the E-router link when full data is missing; in
        // other cases the view is left as it was. A tap goes to openERouterIfIncomplete, which
        // checks for missing data again.
        if (!isMonitoring()) {
            if (isFulldataMissing()) {
                monitoringView.setVisibility(View.VISIBLE);
                monitoringView.setText(com.sellarel.mcloud.rafy.R.string.erouter_link);
            }
        } else {
            monitoringView.setVisibility(View.VISIBLE);
            monitoringView.setText(com.sellarel.mcloud.rafy.R.string.ecg_monitoring);
        }
    }

    // =====================================共用方法>begin>=====================================


    private boolean isFromDataCenter() {
        // handleBack relies on this check before casting activity to MeasureDataActivity.
        return activity instanceof MeasureDataActivity;
    }

    private boolean isStateFour() {
        return 4 == ecgRecordController.getDeviceStatus();
    }

    /**
     * Status ranges across these helpers: connected is 2 or above, monitoring is exactly 3, state
     * four is exactly 4, and data ready is 4 or above. A status of 3 therefore counts as connected
     * but not as data ready.
     */
    private boolean isConnected() {
        return (2 <= ecgRecordController.getDeviceStatus());
    }

    /**
     * 测量中
     */
    private boolean isMonitoring() {
        return 3 == ecgRecordController.getDeviceStatus();
    }

    private boolean hasDeviceRecord() {
        Record record = ecgRecordController.getRecord();
        // A deviceRecordId of 0 or below counts as having no device record, the same as a missing
        // record.
        return record != null && record.deviceRecordId > 0;
    }

    /**
     * 是否完整的数据
     *
     * @return false 完整 true不完整
     */
    private boolean isFulldataMissing() {
        // Without a loaded record the data is not reported as incomplete.
        Record record = ecgRecordController.getRecord();
        // Only a flag value of exactly 0 counts as missing; any other value reads as complete.
        return record != null && record.getFulldataFlag() == 0;
    }

    private boolean isDataReady() {
        return 4 <= ecgRecordController.getDeviceStatus();
    }

    // =====================================共用方法>end>=====================================

    private void updateHeartRateData() {
        // Reloads the reporter's minute heart rates and resets all second-level caching state.
        // When the reporter has no data, it returns before touching anything, so the earlier
        // arrays, flags and durationSeconds stay in place.
        Log.v(TAG, "[heart rate]updateHeartRateMin+");

        ecgReporter.loadCache();
        Short[] dataMin = ecgReporter.getHeartRateArray();
        if (dataMin == null || dataMin.length == 0) {
            return;
        }

        // currentSegmentIndex -1 makes findUnfetchedSegment report nothing until fetchHeartRate
        // issues a new request. A value of -1 in the rate arrays marks a value not yet known,
        // which checkFetchNeeded tests with < 0.
        currentSegmentIndex = -1;
        Arrays.fill(minuteHeartRates, -1);
        Arrays.fill(secondHeartRates, -1);
        Arrays.fill(fetchedFlags, false);
        durationSeconds = 0;

        Log.v(TAG,
                "[heart rate]updateHeartRateMin >> dataMin:"
                        + minuteHeartRates.length);

        // Copies all 1440 minute slots (24 × 60), so dataMin is read at every index up to 1439.
        // Example: non-negative rates at minutes 0 through 9 and at minute 14, with -1 elsewhere,
        // give durationSeconds 15 before the scaling below and 900 after it.
        for (int i = 0; i < minuteHeartRates.length; i++) {
            minuteHeartRates[i] = dataMin[i];
            if (dataMin[i] >= 0) {
                Log.v(TAG, "[heart rate] [" + i + "] =" + dataMin[i]);
                // durationSeconds is the span up to the last minute with a non-negative rate,
                // gaps included.
                durationSeconds = i + 1;
            }
        }
        // Minutes become seconds. getChartData bounds second requests by this value and minute
        // requests by this value divided by 60.
        durationSeconds *= 60;

        if (ecgChart != null) {
            // getRecord() is used without a null check here. This method is reached from
            // showRecord, which has already returned when no record exists.
            long time = ecgRecordController.getRecord().getMeasureTime() * 1000L;
            ecgChart.setStartTime(time);
            ecgChart.setDataSource(chartDataListener);
            ecgChart.invalidate();
            ecgChart.postInvalidate();
        }

        Log.v(TAG, "[heart rate]updateHeartRateMin >> duration:"
                + durationSeconds);
        Log.v(TAG, "[heart rate]updateHeartRateMin-");
    }

    /**
     * Handles a device report carrying a time in milliseconds. The time divided by 1000 is
     * compared with the end of the current segment, currentSegmentIndex × 540 + 540 seconds. Only
     * on a match is that segment flagged and the next segment, which starts at that same second,
     * requested. Example: with currentSegmentIndex 2, a time of 1,620,000 ms gives 1620 = 2 × 540
     * + 540, so segment 2 is flagged and seconds 1620 to 2159 are asked for.
     */
    private void updateHeartRateAtTime(long time) {
        int min = (int) (time / 1000);
        boolean ok = (min == (currentSegmentIndex * 9 * 60 + 540));
        if (ok)
            fetchedFlags[currentSegmentIndex] = ok;
        Log.v(TAG, "[heart rate]getHeartRateSec result"
                + (min / 60)
                + ",cur index="
                + currentSegmentIndex
                + ",match=" + ok);

        int unfetched = findUnfetchedSegment();
        // A further request needs findUnfetchedSegment to return above 0, so 0 or -1 ends the
        // chain. fetchHeartRate can still skip the request if checkFetchNeeded finds the range
        // filled.
        if ((unfetched > 0) && ok) {
            fetchHeartRate(min, min
                    + 540 - 1);
        }
    }

    /**
     * Requests one 540-second segment from the device for a range of second indices.
     * checkFetchNeeded picks the start segment (1) or the end segment (2). Nothing is sent when it
     * returns 0, or when that segment is already the last one requested in currentSegmentIndex, so
     * repeated chart redraws do not ask twice. Example: range 1000 to 1700 with segment 1 filled
     * and segment 3 unfetched gives fetch 2 and segment 1700 / 540 = 3.
     */
    private void fetchHeartRate(int startMins, int endMins) {
        Log.v(TAG, "[heart rate]getHeartRateSec+" + startMins / 60);
        int fetch = checkFetchNeeded(startMins, endMins);

        Log.v(TAG, "need fetch = " + fetch);

        if (fetch == 0)
            return;
        int beginSegIndex;
        int sindex = startMins / 540;
        int eindex = endMins / 540;
        beginSegIndex = (fetch == 1) ? sindex : eindex;
        if (currentSegmentIndex == beginSegIndex)
            return;
        currentSegmentIndex = beginSegIndex;

        // The device is addressed by beginSegIndex × 9, since 540 seconds are 9 minutes. Segment 3
        // starts at second 1620, which is minute 27.
        ecgRecordController
                .requestDeviceData(beginSegIndex * 9);
        Log.v(TAG,
                "[heart rate]getHeartRateSec-"
                        + (beginSegIndex * 9));
    }

    /**
     * Decides which end of a second range still lacks data: 1 for the start segment, 2 for the end
     * segment, 0 when nothing is missing. 160 segments of 540 s cover exactly the 86400 entries
     * of secondHeartRates, so a range starting past them has nothing to fetch.
     */
    private int checkFetchNeeded(int startMins, int endMins) {
        int sindex = startMins / 540;
        int eindex = endMins / 540;
        if (sindex >= fetchedFlags.length)
            return 0;
        // An unflagged segment counts as missing whatever values it holds.
        if (!fetchedFlags[sindex])
            return 1;

        // A flagged segment is still sampled at six offsets, 0, 90, 180, 270, 360 and 450 seconds
        // into it, and any value below 0 marks it as missing. Example: for sindex 2, the sampled
        // indices are 1080, 1170 and so on up to 1530.
        int offset = sindex * 540;
        for (int i = 0; i < 6; i++) {
            if (secondHeartRates[offset + i * 90] < 0) {
                return 1;
            }
        }

        // The end segment is tested only after the start segment passes, so a range with gaps at
        // both ends returns 1. getChartData clamps the end to 86399, whose segment 86399 / 540 =
        // 159 is the last flag.
        if (!fetchedFlags[eindex])
            return 2;

        for (int i = 0; i < 6; i++) {
            if (secondHeartRates[eindex * 540 + i * 90] < 0) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Looks for an unflagged segment, first forward from currentSegmentIndex up to, but not
     * including, durationSeconds / 540, then backward from currentSegmentIndex down to 0. It
     * returns 0 before any request has been made, -1 when nothing is found, and otherwise the
     * segment index. Example: durationSeconds 3600 gives maxSegIndex 6, so with current 2 and
     * segments 0 to 3 flagged, the forward scan returns 4.
     */
    private int findUnfetchedSegment() {
        if (currentSegmentIndex < 0)
            return 0;

        int segment = -1;
        int maxSegIndex = durationSeconds / 540;

        for (int i = currentSegmentIndex; i < maxSegIndex; i++) {
            if (!fetchedFlags[i]) {
                segment = i;
                break;
            }
        }
        if (segment == -1) {
            for (int i = currentSegmentIndex; i >= 0; i--) {
                if (!fetchedFlags[i]) {
                    segment = i;
                    break;
                }
            }
        }
        return (segment >= fetchedFlags.length) ? -1 : segment;
    }

    /**
     * Pushes a copy of length second values, starting at start, into the chart as second-level
     * series data. This is how rows that arrive after getChartData answered null reach the chart.
     * It does nothing once onDestroyView has cleared the chart.
     */
    private void refreshHeartRateChart(int start, int length) {
        if (ecgChart != null) {
            Log.v(TAG, "updateHeartRateSec");
            float[] data = new float[length];
            System.arraycopy(secondHeartRates, start, data, 0, length);
            for (int i = 0; i < length; i++) {
                Log.v(TAG, "update fetch [" + i + "]= " + data[i]);
            }

            ecgChart.setSeriesData(
                    data, start,
                    ChartDataProvider.ChartDataType.TYPE_SECOND
            );
            ecgChart.invalidate();
        }
    }

    /**
     * Stores one batch of per-second heart rates from the device. The batch needs at least two
     * entries whose time stamps, converted by TimeUtil.encodeTimeCode and divided by 1000, differ
     * by exactly one second; anything else is logged and dropped. The first converted second is
     * used directly as the index into secondHeartRates. Example: 540 entries whose first two
     * convert to 1620 and 1621 fill indices 1620 to 2159.
     */
    private void applyHeartRateDetail(HeartRate[] fetch) {
        if (fetch == null || fetch.length < 2) {
            Log.e(TAG, "error data null or length not enough ");
            return;
        } else
            Log.v(TAG, "result: heart rate detail update. xyz");

        int startSecond = (int) (TimeUtil.encodeTimeCode(fetch[0].timeStamp) / 1000L);
        int nextSecond = (int) (TimeUtil.encodeTimeCode(fetch[1].timeStamp) / 1000L);

        if (nextSecond - startSecond != 1) {
            Log.e(TAG, "error data not for second");
            return;
        }

        Log.v(TAG, "queryDetail fetch result size= " + fetch.length
                + "from " + startSecond);
        for (int i = 0; i < fetch.length; i++) {
            secondHeartRates[startSecond + i] = fetch[i].heartRate;
        }

        refreshHeartRateChart(startSecond, fetch.length);
    }

    /**
     * Answers the chart's data requests. It returns null when the fragment is not visible, when
     * the type is null, when the start lies outside the recorded span, or when second data is not
     * cached yet. In the last case it also starts a device request, and the data reaches the chart
     * later through refreshHeartRateChart.
     */
    private ChartDataProvider chartDataListener = new ChartDataProvider() {
        @Override
        public float[] getChartData(int start, int end,
                                    ChartDataProvider.ChartDataType type) {
            if (!isVisible())
                return null;
            if (type == null)
                return null;

            int sindex = -1;
            int eindex = -1;
            float[] data = null;
            switch (type) {
                case TYPE_MINUTE:
                    sindex = start;
                    eindex = end;
                    // Minute requests must start inside the recorded minutes. Example:
                    // durationSeconds 900 allows starts 0 to 14, and an end of 2000 is clamped to
                    // 1439 before copying.
                    if ((sindex < 0) || (sindex >= durationSeconds / 60)) {
                        Log.e(TAG, "不规则的数组序号,或者数据已经加载完成");
                        return null;
                    }

                    sindex = (sindex >= minuteHeartRates.length) ? minuteHeartRates.length - 1
                            : sindex;
                    eindex = (eindex >= minuteHeartRates.length) ? minuteHeartRates.length - 1
                            : eindex;

                    int length = eindex - sindex + 1;
                    data = new float[length];
                    System.arraycopy(minuteHeartRates, sindex, data, 0, length);
                    break;
                case TYPE_SECOND:
                    Log.e(TAG, "获取数据 心率数据" + "[" + start + "," + end + "]");
                    sindex = start;
                    eindex = end;
                    // Second requests follow the same rule against durationSeconds itself. Ends
                    // are clamped to 86399, and an inverted range is answered with null.
                    if ((sindex < 0) || (sindex >= durationSeconds)) {
                        Log.e(TAG, "不规则的数组序号,或者数据已经加载完成");
                        return null;
                    }
                    sindex = (sindex >= secondHeartRates.length) ? secondHeartRates.length - 1
                            : sindex;
                    eindex = (eindex >= secondHeartRates.length) ? secondHeartRates.length - 1
                            : eindex;

                    if (eindex < sindex)
                        return null;
                    // checkFetchNeeded inspects the segments that contain sindex and eindex. The
                    // copy below is made once both pass.
                    int fetch = checkFetchNeeded(sindex, eindex);
                    if (fetch > 0) {
                        fetchHeartRate(sindex, eindex);
                        return null;
                    } else {
                        length = eindex - sindex + 1;
                        data = new float[length];
                        System.arraycopy(secondHeartRates, sindex, data, 0,
                                length);
                    }
                    break;
                default:
                    break;
            }
            return data;
        }

        // Records the chart selection read by the analysis, wave and segment handlers. The
        // position becomes selectedTime and the value is truncated to an int.
        @Deprecated
        @Override
        public void onSelectionChanged(int position, float value) {
            selectedTime = position;
            selectedHeartRate = (int) value;
        }

    };


    /**
     * Routes clicks from both the action bar and the content view by view id. For the analysis
     * area, another account's record ignores the tap. For the wave area, another account's record
     * opens a downloaded segment, while the user's own record goes through showWave's device
     * checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                shareReport();
                break;
            case com.sellarel.mchat.R.id.actionbar_right_measure:
                new EcgHeartOddDesDialog(getActivity()).show();
                break;
            case com.sellarel.mcloud.rafy.R.id.ecg_monitoring:
                openERouterIfIncomplete();
                break;
            case com.sellarel.mcloud.rafy.R.id.device_online:
                // updateMonitorState sets this listener in status 0 and removes it in status 1 and
                // 3. Other states keep the listener onCreateView set.
                ecgRecordController.startMeasuring();
                break;
            case com.sellarel.mcloud.rafy.R.id.ll_analysis:
                if (ecgRecordController.isOtherAccount()) {
                    // 不做任何响应
                } else {
                    showRRDetail();
                }
                break;
            case com.sellarel.mcloud.rafy.R.id.ll_ecg_wave:
                if (ecgRecordController.isOtherAccount()) {
                    showSegmentWave();
                } else {
                    showWave();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs its checks in a fixed order, each with its own toast: not connected, then monitoring,
     * then no device record. Only when all three pass is the heart rate saved and RR analysis
     * opened at selectedTime converted to milliseconds.
     */
    private void showRRDetail() {
        if (!isConnected()) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.no_rr_on_disconnected,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (isMonitoring()) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.no_rr_on_monitoring,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasDeviceRecord()) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.record_not_found,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        TemporaryData.save("heart_rate", selectedHeartRate);
        openDetailFragment(this, selectedTime * 1000);
    }

    /**
     * Makes the same three checks as showRRDetail, with wave-specific messages.
     */
    private void showWave() {
        if (!isConnected()) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.no_wave_on_disconnected,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (isMonitoring()) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.on_wave_on_monitoring,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasDeviceRecord()) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.record_not_found,
                    Toast.LENGTH_SHORT).show();
            return;
        }


        //本地未锁定直接跳转
        long millis = selectedTime * 1000;
        // The web wave view opens only when the segment at millis is locked, the network is up and
        // the record is not the latest. If any one of these fails, the local wave list opens
        // instead; for example, a locked segment while offline still opens the list.
        boolean ok = ecgRecordController.isSegmentLocked(millis);
        if (!ok || !NetworkUtils.isNetworkAvailable(activity) || ecgRecordController.isLatestRecord()) {
            openListFragment(this, millis, null);
        } else {
            openMeasureFragment(this, millis, null);
        }
    }

    /**
     * Chooses which downloaded segment to show for another account's record. A segment whose id ×
     * 30 equals selectedTime is used directly; otherwise timeCut ends at the largest id in the
     * list. Example: ids 2, 5 and 7 with selectedTime 150 open id 5 at 150000 ms; with
     * selectedTime 100, no id matches and id 7 opens at 210000 ms.
     */
    private void showSegmentWave() {
        List<EcgSegment> segments = ecgRecordController.getSegments();
        if (segments == null || segments.size() < 1) {
            Toast.makeText(getActivity(), "片段未下载，无法查看心电波形",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        int timeCut = -1;
        for (int i = 0; i < segments.size(); i++) {
            EcgSegment segment = segments.get(i);
            if (selectedTime == segment.getSegmentId() * 30) {
                timeCut = (int) (selectedTime / 30);
                break;
            } else if (timeCut < segment.getSegmentId()) {
                timeCut = segment.getSegmentId();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("share", "share");
        openListFragment(this, timeCut * 30 * 1000, bundle);
    }

    /**
     * 选择分享报告
     */
    private void shareReport() {

        // Needs a loaded record and a network connection. Without a network, an error dialog with
        // codes 13 and 18100 is shown and nothing is shared.
        Record record = ecgRecordController.getRecord();
        if (record == null)
            return;

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorDialogManager.showErrorDialog(this.getActivity(),
                    13, 18100, true);
            return;
        }

        // The full record is read by its UID and placed in TemporaryData before share.execute() runs.
        Record fullRecord = ecgRecordController.readRecord(record.getMeasureUID());
        ((CacheController) MeasureFactory.getModuleByType(DeviceType2.ECG)
                .getCacheController()).synchronize(null, null, null);

        // The full-data flag, the full record, the measure type and a share type of 0 are saved
        // under fixed keys. fullRecord is used without a null check, so readRecord must return a
        // record for the UID.
        TemporaryData.save("full_ecg_data", fullRecord.getFulldataFlag());
        TemporaryData.save(Record.class.getName(), fullRecord);
        TemporaryData.save("measure_type", "ecg");
        TemporaryData.save("share_type", 0);

        EcgMonitorReportShare share = new EcgMonitorReportShare(getActivity());
        share.execute();

    }

    /**
     * Shows a load error in which every way out finishes the host activity: the OK button,
     * cancelling, and any key event. The key listener returns false, so the dialog still handles
     * the key as usual.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("查看错误");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                getActivity().finish();
                return false;
            }
        });

        TextView textView = new TextView(getActivity());
        textView.setText("下载数据出错,请稍后重试！");
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(20, 40, 20, 20);
        textView.setTextSize(20);
        builder.setView(textView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Result of loadMeasure. Action code 0 redraws the record and events; any other code shows the
     * error dialog that closes the activity.
     */
    OnCompleteListener loadCallback = new OnCompleteListener() {

        @Override
        public void onComplete(int actionCode, Object t) {
            if (actionCode == 0) {
                showRecord();
                showEvents();
            } else {
                showErrorDialog();
            }
        }
    };

    /**
     * Shows the error dialog for non-zero codes and ignores 0.
     */
    OnCompleteListener errorCallback = new OnCompleteListener() {

        @Override
        public void onComplete(int actionCode, Object t) {
            if (actionCode != 0) {
                showErrorDialog();
            }
        }
    };

    /**
     * Handles codes exactly as loadCallback does.
     */
    OnCompleteListener refreshCallback = new OnCompleteListener() {

        @Override
        public void onComplete(int actionCode, Object t) {

            if (actionCode == 0) {
                showRecord();
                showEvents();
            } else {
                showErrorDialog();
            }
        }
    };

    /**
     * Long toast with the title and the message on separate lines, joined by CRLF.
     */
    private void showMessage(String title, String msg) {
        Toast.makeText(getActivity(), title + "\r\n" + msg, Toast.LENGTH_LONG)
                .show();
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }


    /**
     * Drops messages while the fragment is hidden or detached. Both controllers see each remaining
     * message before the UI reacts, so the status and record read below already reflect it. For
     * what 512, the switch is on the whole arg1 and always ends with a monitor-state refresh. For
     * 514 and 515, the switch is on the low word of arg1 from EcgMeasureController.getLowWord.
     */
    @Override
    public void handleDeviceMessage(Message msg) {
        if (!isVisible() || ecgRecordController == null) {
            return;
        }

        ecgRecordController.handleDeviceMessage(msg);
        recordCacheController.handleMessage(msg);

        int obj = EcgMeasureController.getLowWord(msg.arg1);
        switch (msg.what) {
            // Several arg1 values share each toast; for example, 2 and 1012 both show the
            // connected message.
            case 512:
                switch (msg.arg1) {
                    case 2:
                    case 1012:
                        Toast.makeText(getActivity(), "心电仪连接成功", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1:
                    case 1011:
                        deviceOnlineView.setText("脱机");
                        Toast.makeText(getActivity(), "正在连接到心电仪，请等待",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                    case 1007:
                    case 1013:
                        Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1002:
                        Toast.makeText(getActivity(), "正在搜索心电仪，请等待",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1006:
                        Toast.makeText(getActivity(), "未找到心电仪！", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
                updateMonitorState();
                break;
            case 514:
                switch (obj) {
                    case 36:
                        // For low word 36, msg.obj must be an Integer. Values 1 to 3 each show a
                        // device error text, and any other value shows nothing.
                        switch ((Integer) msg.obj) {
                            case 1:
                                showMessage("心电仪错误", "文件已经打开");
                                break;
                            case 2:
                                showMessage("心电仪错误", "打开错误的文件，文件超出范围");
                                break;
                            case 3:
                                showMessage("心电仪错误", "文件尚未打开");
                                break;
                        }
                        break;
                    case 40:
                        showMessage("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
                        break;
                    case 41:
                        showMessage("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
                        break;
                    case 42:
                        showMessage("心电仪错误", "心电仪无响应，请尝试重启心电仪");
                        break;
                    // Shows the loading indicator and the loading text, with the label's drawables
                    // removed.
                    case 56: {
                        loadingView.setVisibility(View.VISIBLE);
                        deviceOnlineView.setCompoundDrawables(null, null, null, null);
                        deviceOnlineView.setVisibility(View.VISIBLE);
                        deviceOnlineView.setText(getString(com.sellarel.mcloud.rafy.R.string.ecg_loading));
                        break;
                    }
                    // Carries a HeartRate[] batch that applyHeartRateDetail stores and draws. The
                    // loading state stays on until 515 with low word 1281, 1282 or 1283 clears it.
                    case 57: {

                        if (msg.obj == null)
                            return;
                        applyHeartRateDetail((HeartRate[]) msg.obj);
                        loadingView.setVisibility(View.VISIBLE);
                        deviceOnlineView.setCompoundDrawables(null, null, null, null);
                        deviceOnlineView.setVisibility(View.VISIBLE);
                        deviceOnlineView.setText(getString(com.sellarel.mcloud.rafy.R.string.ecg_loading));
                        break;
                    }

                }
                break;
            case 515:
                switch (obj) {
                    // Reloads the record in the controller before showRecord redraws from it.
                    case 1280:
                        ecgRecordController.refreshRecord();
                        showRecord();
                        break;
                    case 1281:
                        deviceOnlineView.setText("");
                        loadingView.setVisibility(View.GONE);
                        showEvents();
                        break;
                    case 1282:
                        deviceOnlineView.setText("");
                        loadingView.setVisibility(View.GONE);
                        showRecord();
                        break;
                    // Carries a Long time in milliseconds, which drives the next segment request
                    // in updateHeartRateAtTime. A null obj returns before the loading state is
                    // cleared.
                    case 1283:
                        if (msg.obj == null)
                            return;
                        updateHeartRateAtTime((Long) msg.obj);
                        deviceOnlineView.setText("");
                        loadingView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
