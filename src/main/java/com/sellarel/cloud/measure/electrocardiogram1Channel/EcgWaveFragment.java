/*
 * Shows a horizontally scrolling single-channel ECG waveform in landscape, either for a whole
 * recording or for one event's time window. The setEvent, setRange and setCurrentTime calls must
 * come before the view is built, because bindViews and onVisible read startSecond, endSecond,
 * currentSecond and fullWave. The code treats each list item as five seconds of waveform. The
 * scroll position is turned into a second, which drives the clock text, the seek bar and the
 * heart-rate lookup in RecordDataCache; dragging the seek bar turns progress back into a second
 * and scrolls the list. The share and ask-doctor buttons first save the record or an event segment
 * in TemporaryData, and back navigation rebuilds the fragment named in the arguments.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.adapter.WaveViewAdapter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgMonitorReportShare;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgWaveSingleShare;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.util.MeasureUidUtil;
import com.sellarel.profile.R;

/**
 * Serves as both the waveform screen and the handler for device messages and back presses routed
 * to it by its hosting activity.
 */
public class EcgWaveFragment extends EcgMeasureBaseFragment implements View.OnClickListener {

    private BaseActivity activity;
    private TextView conclusionText; // 波形结论介绍
    private TextView clockText; // 当前时间值
    private TextView heartRateText; // 当前心率值
    private SeekBar waveSeeker;
    private RecyclerView waveList;

    /**
     * Whole seconds, truncated from the millisecond values given to setRange; the wave list and
     * the seek bar both span startSecond to endSecond.
     */
    private int startSecond;
    private int endSecond;
    /**
     * The second to scroll to when the list is next positioned; the seek bar changes it, and so do
     * setCurrentTime and setEvent.
     */
    private int currentSecond = 0;
    /**
     * The second at which heart rates were last requested from the cache, so that scrolling only
     * refetches after moving more than 50 seconds away.
     */
    private int lastScrollSecond;

    /**
     * Passed to EcgEventStatisFragment.setFrom when onReady returns to that screen, and only when
     * it is non-null.
     */
    private String waveArgument;
    /**
     * Stays true until setEvent runs; it chooses the title, the conclusion text, whether the seek
     * bar shows, and which share is built.
     */
    private boolean fullWave = true;
    private Event event;

    /**
     * 设置波形事件关联
     */
    public void setEvent(Event event) {
        this.event = event;
        // The decoded timestamp is in milliseconds and the duration is in seconds; for example, a
        // start of 120000 ms with a duration of 30 gives an end of 150000 ms, a range of 120 to
        // 150 seconds, and a current second of 120.
        long start = TimeFormat.decodeTime(event.timeStamp);
        long end = start + event.duration * 1000;
        setRange(start, end);
        setCurrentTime(start);
        fullWave = false;
    }

    /**
     * 设置返回事件统计界面时传递的来源
     */
    public void setWaveArgument(String waveArgument) {
        this.waveArgument = waveArgument;
    }

    public void setRange(long start, long end) {
        // Integer division drops the sub-second part, so 1999 ms becomes second 1.
        startSecond = (int) (start / 1000);
        endSecond = (int) (end / 1000);
    }

    public void setCurrentTime(long time) {
        currentSecond = (int) (time / 1000);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    protected void onVisible() {
        // Replaces the action bar with a custom layout that has back and share buttons, both
        // routed to onClick. It is called from onCreateView, so fullWave must already be set for
        // the title to match.
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mLayout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView actionBarTitle = (TextView) mLayout.findViewById(R.id.actionbar_title);
        ImageButton back = (ImageButton) mLayout.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ImageButton share = (ImageButton) mLayout.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionBarTitle.setText(fullWave ? "全程波形图" : "事件波形图");
        back.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        back.setOnClickListener(this);
        share.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
        share.setOnClickListener(this);
        share.setVisibility(View.VISIBLE);
        actionBar.setCustomView(mLayout, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) { // 去掉ActionBar左侧的空隙，否则中间的标题不能居中
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Landscape is forced for as long as the view exists; onDestroyView puts portrait back.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        onVisible();
        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_dcg1_wave, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repositions the list on every resume so the clock, heart rate and seek bar match
        // currentSecond.
        scrollToCurrentSecond();
    }

    @Override
    public void onDestroyView() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // When the arguments carry "share", the list is rebuilt here with a new adapter after the
        // activity has been created.
        if (bundle != null && TextUtils.equals("share", bundle.getString("share"))) {
            initWaveList();
        }
    }

    private void bindViews(View view) {
        conclusionText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.conclusion);
        waveList = (RecyclerView) view.findViewById(com.sellarel.mcloud.rafy.R.id.wave_group);
        clockText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.clock);
        heartRateText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.heart_rate);
        waveSeeker = (SeekBar) view.findViewById(com.sellarel.mcloud.rafy.R.id.wave_seeker);
        // The seek bar uses a 0 to 10000 scale and starts at its far end.
        waveSeeker.setMax(10000);
        waveSeeker.setProgress(10000);
        waveSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // updatePosition also calls setProgress, which fires this callback with fromUser
                // false; returning here stops a seek-scroll-seek loop.
                if (!fromUser) {
                    return;
                }
                long length = endSecond - startSecond;
                // For example, with a range of 100 to 400 seconds and progress 2500: 2500 * 300 /
                // 10000 = 75, so currentSecond is 175. length is a long, so the product cannot
                // overflow an int.
                currentSecond = (int) (progress * length / 10000) + startSecond;
                scrollToCurrentSecond();
            }
        });

        initWaveList();
        scrollToCurrentSecond();

        EcgReporter reporter = EcgReporter.getInstance();
        // In event mode the conclusion shows the description for the event type and the seek bar
        // is hidden but keeps its layout space; in full mode the reporter is cleared before
        // building its time-range and heart-rate summary text.
        if (!fullWave) {
            conclusionText.setText(reporter.getFeelDescription(event.type));
            waveSeeker.setVisibility(View.INVISIBLE);
        } else {
            reporter.clear();
            String textValue = reporter.getTimeRangeText() + (reporter.getHeartRateSummary());
            conclusionText.setText(textValue);
        }

        view.findViewById(com.sellarel.mcloud.rafy.R.id.ask_doctor).setOnClickListener(this);
    }

    private void initWaveList() {
        // 波形显示
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // Each adapter item is laid out left to right, and the adapter is given the second range
        // it must cover.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        waveList.setLayoutManager(manager);
        WaveViewAdapter waveAdapter = new WaveViewAdapter(activity, startSecond, endSecond);
        waveList.setAdapter(waveAdapter);

        scrollToCurrentSecond();

        // 拖动事件监听
        waveList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int second = getScrollSecond();
                updatePosition(second);
            }
        });
    }

    /**
     * 滚动到当前时间并刷新显示
     */
    private void scrollToCurrentSecond() {
        // Converts the offset from the range start into an item index at five seconds per item.
        // For example, current 175 and start 100 give 75 / 5 = item 15; any remainder below five
        // seconds is dropped.
        int scroll = currentSecond - startSecond;
        scroll /= 5;
        waveList.scrollToPosition(scroll);
        // Reads the position back from the layout instead of using currentSecond; before any child
        // is laid out, getScrollSecond returns 0.
        updatePosition(getScrollSecond());
    }

    /**
     * 更新心率和时间
     */
    private void updatePosition(int t) {
        // An endSecond of zero or less means no range has been set yet, so there is nothing to
        // show.
        if (endSecond <= 0) {
            return;
        }

        // t is the scroll offset in seconds; time is the matching millisecond offset, which is
        // added to the cached record start time to form the wall-clock text.
        long time = (startSecond + t) * 1000;
        String clockTime = TimeFormat.formatTime(RecordDataCache.startTime + time);
        clockText.setText(clockTime);
        long totalTime = (endSecond - startSecond) * 1000L;
        if (totalTime != 0) {
            // For example, with a range of 0 to 600 seconds and t = 150: time 150000 * 10000 /
            // 600000 gives progress 2500. The zero check guards the division when start equals
            // end.
            waveSeeker.setProgress((int) (time * 10000 / totalTime));
        }

        int encodedTime = TimeFormat.encodeTime(time);
        HeartRate rate = RecordDataCache.getInstance().getHeartRate(Integer.valueOf(encodedTime));
        if (rate == null || rate.heartRate == 0) { // 未取到时忽略低17位再查询
            rate = RecordDataCache.getInstance().getHeartRate(Integer.valueOf(encodedTime & 0xFFFE0000));
        }

        // No rate is shown during the first 6000 ms. Values from 1 to 499 are shown as numbers, -1
        // is shown as "0", and -2 or any other value is shown as "--".
        boolean hasHeartRate = (rate != null) && (time >= 6000);
        if (hasHeartRate) {
            hasHeartRate = ((rate.heartRate > 0) && (rate.heartRate < 500));
            if (hasHeartRate) {
                heartRateText.setText(rate.heartRate + "");
            } else if (rate.heartRate == -2) {
                heartRateText.setText("--");
            } else if (rate.heartRate == -1) {
                heartRateText.setText("0");
            } else {
                heartRateText.setText("--");
            }
        } else {
            heartRateText.setText("--");
        }

        int second = (int) time / 1000;
        // Refetches when no rate was found, or when the second has moved more than 50 seconds from
        // the last fetch point. For example, last 0 and second 60 lead to cacheHeartRates(-40,
        // 100) and a new fetch point of 60.
        if (rate == null || second < lastScrollSecond - 50 || second > lastScrollSecond + 50) {
            RecordDataCache.getInstance().cacheHeartRates(second - 100, 100);
            lastScrollSecond = second;
        }

        Log.v("Ecg Wave", "zeg wave scroll to " + time + ", time=" + t + ", pos=" + getFirstVisiblePosition());

    }

    /**
     * 获取滚动对应中的时间，单位:秒
     */
    private int getScrollSecond() {
        // Uses the first attached child as the reference item, so its width is taken as the width
        // of every item.
        LinearLayoutManager layoutManager = (LinearLayoutManager) waveList.getLayoutManager();
        View view = waveList.getChildAt(0);
        if (view == null) {
            return 0;
        }

        int deviceWidth = view.getWidth();
        int position = layoutManager.findFirstVisibleItemPosition();
        int space = layoutManager.getDecoratedLeft(view);
        layoutManager.getDecoratedRight(view);
        // Adds the part of the first item already scrolled past its left edge. For example, width
        // 1000, left -400 and position 3 give an adjust of 400 * 5 / 1000 = 2, so the result is 3
        // * 5 + 2 = 17.
        int adjust = (-space) * 5 / deviceWidth;
        Log.v("RecycleView", "left =" + space + ",width =" + deviceWidth + "pos =" + position);
        return position * 5 + adjust;
    }

    /**
     * Used only in the scroll log; returns 0 when no child is attached.
     */
    private int getFirstVisiblePosition() {
        View view = waveList.getChildAt(0);
        if (view == null) {
            return 0;
        }
        return waveList.getChildAdapterPosition(view);
    }

    @Override
    public void onClick(View view) {
        // Both the share button and the ask-doctor button build the same share for the current
        // mode; one calls execute and the other calls askDoctor. A null share means there was no
        // current record or no network, and in the no-network case an error dialog has already
        // been shown.
        int id = view.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            handleBack();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) { // 分享
            AbstractCloudShare share = null;
            if (fullWave) {
                share = createFullWaveShare();
            } else {
                share = createEventShare();
            }
            if (share != null) {
                share.execute();
            }
        } else if (id == com.sellarel.mcloud.rafy.R.id.ask_doctor) {
            AbstractCloudShare share = null;
            if (fullWave) {
                share = createFullWaveShare();
            } else {
                share = createEventShare();
            }
            // 弹出问诊对话框
            if (share != null) {
                share.askDoctor();
            }
        }
    }

    /**
     * 返回上一级界面
     */
    public void goBack() {
        // Inside MeasureActivity, onReady picks the previous screen; any other host is cast to
        // MeasureDataActivity and handles the back press itself.
        if (activity instanceof MeasureActivity) {
            onReady();
        } else {
            MeasureDataActivity measureDataActivity = (MeasureDataActivity) activity;
            measureDataActivity.handleBack();
        }
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        // The base class handles the message first; here only message 512 with arg1 1014 leads to
        // navigation.
        super.handleDeviceMessage(msg);
        switch (msg.what) {
            case 512:
                if (msg.arg1 == 1014) {
                    goBack();
                }
                break;
            case 514:
                EcgSlice ecgSlice;
                if (msg.obj instanceof EcgSlice) {
                    ecgSlice = ((EcgSlice) msg.obj);
                    if (ecgSlice.type != 3) {
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleBack() {
        goBack();
    }

    private AbstractCloudShare createFullWaveShare() {
        // Returns null without side effects when there is no current record, and shows the error
        // dialog when the network is down.
        Record record = RecordDataCache.getInstance().getCurrentRecord();
        if (record == null) {
            return null;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
            return null;
        }
        ((CacheController) MeasureFactory.getModuleByType(DeviceType2.DCG1).getCacheController()).synchronize(null, null, null);
        // Stores the share inputs in TemporaryData under fixed keys; share_type is 0 here and 7
        // for an event share.
        TemporaryData.save("full_ecg_data", 1);
        TemporaryData.save(Record.class.getName(), record);
        TemporaryData.save("measure_type",
                "dcg1");
        TemporaryData.save("share_type", 0);
        return new EcgMonitorReportShare(getActivity());
    }

    private AbstractCloudShare createEventShare() {
        Record record = RecordDataCache.getInstance().getCurrentRecord();
        if (record == null) {
            return null;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
            return null;
        }
        // Measure time in seconds is scaled to milliseconds and the event's decoded offset is
        // added, giving the instant used to create the measure UID. event is set only by setEvent,
        // which also clears fullWave, so it is present whenever this runs.
        long timeStamp = record.getMeasureTime() * 1000L + TimeFormat.decodeTime(event.timeStamp);
        String measureUID = MeasureUidUtil.createMeasureUID(timeStamp);
        EcgSegment segment = new EcgSegment();
        segment.setEventType(event.type);
        segment.setFeelType(event.feel);
        segment.setMeasureUID(measureUID);
        segment.setRecordID(record.getRecordID());
        // The segment is identified by its start second, and its duration is the range length in
        // seconds.
        segment.setSegmentId(startSecond);
        segment.setDuration(endSecond - startSecond);
        ((CacheController) MeasureFactory.getModuleByType(DeviceType2.DCG1).getCacheController()).synchronize(null, null, null);

        TemporaryData.save("full_ecg_data", 1);
        TemporaryData.save(EcgSegment.class.getName(), segment);
        TemporaryData.save("measure_type",
                "dcg1");
        TemporaryData.save("share_type", 7);
        return new EcgWaveSingleShare(getActivity());
    }

    @Override
    public void onReady() {
        if (getArguments() == null) {
            // Opened over its parent step without a name: back returns to that step.
            ((MeasureActivity) activity).goBack();
            return;
        }
        // to_wave holds the canonical class name of the fragment that opened this one. An
        // unmatched name leaves the screen unchanged.
        String from = getArguments().getString("to_wave");
        // 检测并执行下一步操作
        MeasureBaseFragment fragment = null;
        if (TextUtils.equals(EcgMeasureFragment.class.getCanonicalName(), from)) {
            fragment = new EcgMeasureFragment();
        } else if (TextUtils.equals(EcgEventStatisFragment.class.getCanonicalName(), from)) {
            fragment = new EcgEventStatisFragment();
            // Passes along the source given through setWaveArgument so the statistics screen knows
            // where it was opened from.
            if (waveArgument != null) {
                ((EcgEventStatisFragment) fragment).setFrom(waveArgument);
            }
        } else if (TextUtils.equals(HeartRateTrendFragment.class.getCanonicalName(), from)) {
            fragment = new HeartRateTrendFragment();
        } else if (TextUtils.equals(EcgReportFragment.class.getCanonicalName(), from)) {
            fragment = new EcgReportFragment();
        }
        if (fragment != null) {
            ((MeasureActivity) activity).showFragment(fragment);
        }
    }
}
