/*
 * Drives the live electrocardiogram monitoring screen: it draws the real-time wave, shows heart
 * rate, battery, measure time and marked events, and lets the user mark symptoms or stop
 * monitoring. Device status arrives through handleDeviceMessage under three top-level codes (512,
 * 514, 515) and is routed to handleVrg, handleSlice, stopMonitorAndQuery and the reconnect and
 * exit dialogs, while time labels arrive over EventBus. The stop path runs Stop click,
 * stopMonitor, then command 11 to stopMonitorAndQuery, which queries the abstract; reply 1281
 * reloads events and 1282 reloads heart rates and, when stopping is set, opens the result page.
 * Shared flags such as stopping, markPending, monitorLongEnough and lastMarkTime tie these paths
 * together, and mWaveDiagram must exist from onActivityCreated until onDestroyView because the
 * pause, resume, scroll and stop paths all call it without a null check.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgIndexHolder;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgTimeLabel;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram1Channel.record.RecordButton;
import com.sellarel.cloud.measure.electrocardiogram.widget.BatteryCustomClipLoading;
import com.sellarel.cloud.measure.electrocardiogram.widget.EventAnimList;
import com.sellarel.cloud.measure.electrocardiogram.widget.EventSegmentAnimList;
import com.sellarel.cloud.measure.electrocardiogram.widget.HeartRateWave;
import com.sellarel.cloud.measure.electrocardiogram.widget.ObservableScrollView;
import com.sellarel.cloud.measure.electrocardiogram.widget.ScrollListener;
import com.sellarel.cloud.measure.electrocardiogram.widget.WaveDiagramView;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.SlideBar;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.SlideListener;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.media.listener.MediaPlaybackListener;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 实时心电检测
 */
public class EcgMeasureFragment extends BaseEcgFragment implements View.OnClickListener, MediaPlaybackListener {

    /**
     * Index into mAisleName, read from the "tvAisle" preference; it must stay in 0..2 or the
     * setText calls that index mAisleName throw.
     */
    private int channelIndex;
    /**
     * One field is shared by the reconnect and exit dialogs, so showing either one first dismisses
     * whichever is currently held here.
     */
    private Dialog mReconnect;
    private BatteryReceiver mBatteryReceiver;
    private Intent mServiceIntent;
    private Toast mToast;
    private MeasureActivity activity;
    private EventAnimList outEventAnimList;
    private ObservableScrollView mScrollView;
    private TextView mTvAisle;
    private TextView mWaveHeight;
    private SurfaceView mSurfaceView;
    private WaveDiagramView mWaveDiagram;
    private RelativeLayout mTrendLayout;
    private HeartRateWave mHeartRateWave;
    private TextView mAllResult;
    private TextView mHeartRate;
    private TextView mContinue;
    private TextView mStop;
    private BatteryCustomClipLoading mCustomClipLoading;
    private TextView mMeasureTime;
    private TextView mDebugText;
    private GridView mGridView;
    private RecordButton sayButton;
    private SlideBar mSlideBar;
    private TextView mStatus;
    private TextView mBatteryStatus;
    private String heartRateString;
    private ArrayList<HashMap<String, Object>> mGridItems;
    /**
     * Heart-rate samples copied out of EcgReporter by loadHeartRates; updateHeartRateWave does
     * nothing while this is still null.
     */
    private Short[] mHeartRates = null;
    /**
     * Paired by index with mItemNames, and both must hold at least six entries because initViews
     * builds exactly six grid cells from them.
     */
    private int[] mImageIds = {com.sellarel.mcloud.rafy.R.drawable.abnormal1, com.sellarel.mcloud.rafy.R.drawable.abnormal3,
            com.sellarel.mcloud.rafy.R.drawable.abnormal5, com.sellarel.mcloud.rafy.R.drawable.abnormal4,
            com.sellarel.mcloud.rafy.R.drawable.abnormal2, com.sellarel.mcloud.rafy.R.drawable.abnormal6};
    private String[] mItemNames = {"胸闷", "胸痛", "心悸", "头晕", "头痛", "其他感受"};
    private RecordButton mLoading = null;
    private String[] mAisleName = {"通道一", "通道二", "通道三"};
    private String[] mWaveHeightName = {"10mm/mV", "5mm/mV"};
    /**
     * When true the wave is drawn with setCentered(true) and the label shows the second
     * wave-height entry; it is persisted under the "waveZoom" preference.
     */
    private boolean waveZoom = false;
    /**
     * Captured by showExitDialog so the confirm button knows whether to open the result page or
     * finish the activity.
     */
    private boolean returnToMeasure = false;
    /**
     * Set only by surfaceCreated and cleared in onDestroyView; startRealEcg does nothing until it
     * is true, so no drawing starts before the surface exists.
     */
    private boolean surfaceReady = false;
    /**
     * Lets onResume tell a return from onPause apart from the first resume, which skips the
     * restart because surfaceChanged starts the wave then.
     */
    private boolean mIsInPause = false;
    /**
     * Set when the user taps Stop; it suppresses exit dialogs and some loading hides so the stop
     * sequence can run through to the result page.
     */
    private boolean stopping = false;
    /**
     * True from a successful symptom mark until reply 1284 arrives; cancelling the loading dialog
     * in that window stops the current segment.
     */
    private boolean markPending = false;
    /**
     * Cached result of updateMonitorDuration; the slide bar, trend view and marking all refuse to
     * act until monitoring has run more than 30000 units.
     */
    private boolean monitorLongEnough = false;
    /**
     * Start of the last marked 30000-unit window, which both blocks a second mark in the same
     * window and keeps the loading dialog up in handleVrg.
     */
    private long lastMarkTime = 0L;
    /**
     * Last positive segment id seen in slice messages; reply 1284 uses it to fetch the segment
     * shown in the segment event list.
     */
    private short segmentLength = 0;
    /**
     * Raw timestamp of the VRG that last triggered a heart-rate reload; only the bits above the
     * low 18 are compared against it.
     */
    private int lastMinute = 0;
    private boolean isAndroid43 = false;
    private EcgReporter mReporter = EcgReporter.getInstance();
    private EcgRecordCache ecgCache = EcgRecordCache.getInstance();
    /**
     * Message 1 re-enables wave drawing; it is the delayed resume step used by the scroll listener
     * on 4.3 devices.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.v("EcgMeasureFragment", "zeg mWaveDiagram resume");
                mWaveDiagram.enableDrawing();
                Log.v("EcgMeasureFragment", "mWaveDiagram.resume() handleMessage ");
            }
        }
    };

    private void trace(String step) {
        System.out.println("<<>>#" + step + "-EcgMeasureFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        trace("onAttach+");
        // The cast means this fragment can only be attached to a MeasureActivity; later code
        // relies on its account, result and fragment-switching methods.
        this.activity = (MeasureActivity) activity;
        mLoading = new RecordButton(this.activity);
        mServiceIntent = new Intent(getActivity(), NotificationService.class);
        // The service started here is stopped only in stopMonitor, which also clears
        // mServiceIntent so a second stop does not call stopService again.
        getActivity().startService(mServiceIntent);
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        mBatteryReceiver = new BatteryReceiver();
        // Registered on the activity and removed in onDetach, so the low-battery toast can fire
        // for as long as the fragment stays attached.
        this.activity.registerReceiver(mBatteryReceiver, filter);
        // 4.3 系统滚动时需暂停波形绘制
        isAndroid43 = Build.VERSION.RELEASE.startsWith("4.3");
        trace("onAttach-");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        trace("onDetach+");
        activity.unregisterReceiver(mBatteryReceiver);
        mBatteryReceiver = null;
        mLoading = null;
        activity = null;
        trace("onDetach-");
    }

    @Override
    protected void setupActionBar() {
        ActionBar supportActionBar = activity.getSupportActionBar();
        // MATCH_PARENT on both axes with centre gravity lets the custom bar fill the whole action
        // bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity())
                .inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        // Both the title and the back button route to onClick, but only the back button id has a
        // case there, so a title tap falls through to default and does nothing.
        title.setText(activity.getMeasureAccount().getDisplayName());
        title.setOnClickListener(this);
        ImageButton button = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        button.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        button.setOnClickListener(this);
        supportActionBar.setCustomView(view, params);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar and its content insets are zeroed, so the
        // custom layout reaches both edges without the default start inset.
        if (supportActionBar.getCustomView() != null && supportActionBar.getCustomView().getParent() != null) {
            ((Toolbar) supportActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trace("onCreateView+");
        super.onCreateView(inflater, container, savedInstanceState);
        // 1 is the platform value for portrait orientation.
        getActivity().setRequestedOrientation(1);
        // recordController is inherited; it is given the measured account before any view exists
        // so later segment calls act for that account.
        recordController.setAccount(activity.getMeasureAccount());
        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_measure, container, false);
        setupActionBar();
        // EcgSettings.useSegments picks the segment-based event list; code further down casts
        // outEventAnimList back to EventSegmentAnimList only on that same flag.
        outEventAnimList = EcgSettings.useSegments ? new EventSegmentAnimList(view) : new EventAnimList(view);
        mSurfaceView = (SurfaceView) view.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_wave);
        mScrollView = (ObservableScrollView) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_ecg_scroller);
        mTvAisle = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.channel_num);
        mWaveHeight = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.wave_height);
        mTrendLayout = (RelativeLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.relative_trend);
        mHeartRateWave = (HeartRateWave) view.findViewById(com.sellarel.mcloud.rafy.R.id.mwv_heart_rate_wave);
        mHeartRate = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_number);
        mAllResult = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_allresult);
        mMeasureTime = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_measure_time);
        mCustomClipLoading = (BatteryCustomClipLoading) view.findViewById(com.sellarel.mcloud.rafy.R.id.customClipLoading);
        mDebugText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_debug);
        mGridView = (GridView) view.findViewById(com.sellarel.mchat.R.id.gridview);
        sayButton = (RecordButton) view.findViewById(com.sellarel.mcloud.rafy.R.id.buttn_say);
        sayButton.setVisibility(View.GONE);
        mSlideBar = (SlideBar) view.findViewById(com.sellarel.mcloud.rafy.R.id.slide_bar);
        mContinue = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_continue);
        mStop = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_stop);
        mStatus = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.wave_status);
        mBatteryStatus = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.battery_status);
        // Registered here and unregistered in onDestroyView, so time-label events reach only a
        // live view; onEventMainThread still checks for a null field.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Two property-change notifications are fired with null values as the view goes away, so
        // listeners elsewhere can refresh their own state.
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        PropertyCenter.getInstance().firePropertyChange("property_refrash_uselog_update", null, null);
        EventBus.getDefault().unregister(this);
        // Pending resume messages are dropped before mWaveDiagram is nulled two lines later;
        // otherwise a delayed message 1 would call enableDrawing on null.
        mHandler.removeMessages(1);
        mWaveDiagram.stopDrawing();
        mWaveDiagram = null;
        surfaceReady = false;
        outEventAnimList = null;
        mSurfaceView = null;
        mScrollView = null;
        mTvAisle = null;
        mWaveHeight = null;
        mTrendLayout = null;
        mHeartRateWave = null;
        mHeartRate = null;
        mAllResult = null;
        mMeasureTime = null;
        mCustomClipLoading = null;
        mDebugText = null;
        mGridView = null;
        sayButton = null;
        mSlideBar = null;
        mContinue = null;
        mStop = null;
        // mGridItems is built in initViews, so this clear assumes onActivityCreated ran for this
        // view.
        mGridItems.clear();
        mGridItems = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EcgTimeLabel event) {
        // The text can be null, which is shown as an empty label rather than the literal "null".
        String text = event.toTimeString();
        if (mMeasureTime != null) {
            mMeasureTime.setText(text == null ? "" : text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        trace("onActivityCreated+");
        initViews();
        trace("onActivityCreated-");
    }

    @Override
    public void onResume() {
        super.onResume();
        trace("onResume+");
        // Only a resume that follows onPause restarts the wave, redraws the heart-rate trend and
        // resumes the monitor.
        if (mIsInPause) {
            startRealEcg();
            updateHeartRateWave();
            controller.resumeMonitor();
        }
        mIsInPause = false;
        trace("onResume-");
    }

    @Override
    public void onPause() {
        super.onPause();
        trace("onPause");
        // Drawing is paused without stopping, so onResume can restart it through startRealEcg.
        mWaveDiagram.disableDrawing();
        mIsInPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        trace("onStop");
    }

    private void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The drawing view wraps the SurfaceView and is anchored to
        // EcgMeasureController.startTime, so the wave shares the controller's time base.
        this.mWaveDiagram = new WaveDiagramView(mSurfaceView, metrics, 1);
        this.mWaveDiagram.startDrawing(EcgMeasureController.startTime);
        mScrollView.setOnScrollListener(new ScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
                // On 4.3 systems each scroll event pauses drawing and pushes the resume 475 ms
                // later; for example, scroll events every 100 ms keep drawing off until 475 ms
                // after the last one.
                if (isAndroid43) {
                    // 滚动期间暂停波形，停止滚动后延时恢复
                    mWaveDiagram.disableDrawing();
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 475L);
                    Log.v("EcgMeasureFragment", "zeg mWaveDiagram.pause() onScrollChanged ");
                }
            }
        });
        mSurfaceView.setOnClickListener(this);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v("EcgMeasureFragment", "zeg surfaceCreated");
                // surfaceChanged follows surfaceCreated, so the flag set here is already true when
                // surfaceChanged calls startRealEcg.
                surfaceReady = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v("EcgMeasureFragment", "zeg surfaceChanged");
                startRealEcg();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v("EcgMeasureFragment", "zeg surfaceDestroyed");
            }
        });
        SharedPreferences settings = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure", Context.MODE_PRIVATE);
        // A stored value outside 0..2 would make the next line throw, since it indexes mAisleName
        // directly.
        channelIndex = settings.getInt("tvAisle", 0);
        mTvAisle.setText(mAisleName[channelIndex]);
        mTvAisle.setOnClickListener(this);
        waveZoom = settings.getBoolean("waveZoom", false);
        mWaveHeight.setText(waveZoom ? mWaveHeightName[1] : mWaveHeightName[0]);
        mWaveHeight.setOnClickListener(this);
        this.mWaveDiagram.setCentered(waveZoom);
        mAllResult.setOnClickListener(this);
        mTrendLayout.setOnClickListener(this);
        mGridItems = new ArrayList<>();
        // Each cell map uses the keys "itemImage" and "itemText", which must match the from-keys
        // given to the adapter below.
        for (int i = 0; i < 6; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("itemImage", mImageIds[i]);
            map.put("itemText", mItemNames[i]);
            mGridItems.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), mGridItems,
                com.sellarel.mcloud.rafy.R.layout.fragment_ecg_gridview_item, new String[]{"itemImage", "itemText"},
                new int[]{com.sellarel.mcloud.rafy.R.id.itemImage, com.sellarel.mcloud.rafy.R.id.itemText});
        mGridView.setNumColumns(3);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new GridItemClickListener());
        // The battery gauge starts at 0 until the first VRG or battery message arrives.
        setBatteryLevel(0);
        mSlideBar.setVisibility(View.VISIBLE);
        mSlideBar.setSlideListener(new SlideListener() {
            @Override
            public void onSlide(boolean confirmed) {
                // The duration check comes first, so even a confirmed slide under 30000 units only
                // shows a toast and snaps the bar back.
                if (!monitorLongEnough) {
                    Toast.makeText(activity, "监测时间小于30秒,无法停止监测", Toast.LENGTH_SHORT).show();
                    showSlideBar();
                    mSlideBar.reset();
                    return;
                }
                if (confirmed) {
                    showStopControls();
                } else {
                    showSlideBar();
                    mSlideBar.reset();
                }
            }
        });
        mContinue.setOnClickListener(this);
        this.mStop.setOnClickListener(this);
        this.mStop.setVisibility(View.GONE);
        mContinue.setVisibility(View.GONE);
        // The record and its events and heart rates are loaded before refreshData, which shows
        // them and posts the event count.
        loadRecord();
        refreshData();
    }

    /**
     * Strictly greater than 30000, so a duration of exactly 30000 still counts as too short; the
     * result is both stored and returned so callers can test it inline.
     */
    private synchronized boolean updateMonitorDuration(long duration) {
        monitorLongEnough = duration > 30000L;
        return monitorLongEnough;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof LinearLayout) {
            if (view.getTag() == null) {
                return;
            }
            // A tag holds an Integer time code; layouts without a tag are ignored. The decoded
            // offset in ms is narrowed to int.
            showEventDetail((int) TimeUtil.decodeTimeCode(((Integer) view.getTag()).intValue()));
            return;
        }
        // Every case other than the two range checks runs at once; trend, stop and continue each
        // depend on the slide-bar state or monitorLongEnough.
        switch (view.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
            case com.sellarel.mcloud.rafy.R.id.channel_num:
                showChannelDialog();
                break;
            case com.sellarel.mcloud.rafy.R.id.relative_trend:
                // Shares the 30000-unit threshold with marking and stopping, read from the flag
                // that handleVrg and the grid listener keep updated.
                if (!monitorLongEnough) {
                    Toast.makeText(activity, "监测时间小于30秒,无法查看心率趋势图", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.switchFragment(this, new HeartRateTrendFragment());
                break;
            case com.sellarel.mcloud.rafy.R.id.text_allresult:
                activity.showResult(null);
                break;
            case com.sellarel.mcloud.rafy.R.id.text_continue:
                showSlideBar();
                mSlideBar.reset();
                break;
            case com.sellarel.mcloud.rafy.R.id.text_stop:
                // stopping is set before the stop runs, so the exit dialog for state 4 and the
                // loading hide in handleVrg are held back until reply 1282 opens the result page.
                stopping = true;
                showLoading("正在停止监测...");
                stopMonitor();
                break;
            case com.sellarel.mcloud.rafy.R.id.wave_height:
                showWaveZoomDialog();
                break;
            default:
                break;
        }
    }

    /**
     * time is passed as the second argument of setMeasureTime with 0 as the first, and the
     * "to_wave" argument names this class so the wave page knows where it came from.
     */
    private void showEventDetail(int time) {
        EcgWaveFragment fragment = new EcgWaveFragment();
        Bundle args = new Bundle();
        args.putString("to_wave", EcgMeasureFragment.class.getCanonicalName());
        fragment.setArguments(args);
        fragment.setMeasureTime(0, time);
        activity.switchFragment(this, fragment);
    }

    @Override
    public void handleBack() {
        if (activity != null) {
            activity.finish();
        }
    }

    private void loadRecord() {
        if (controller == null) {
            return;
        }
        // Only when the controller reports state code 3 is a new record started from the machine
        // state; otherwise whatever record the cache already holds is reloaded.
        if (controller.getStateCode() == 3) {
            MachineState state = controller.getMachineState();
            if (state != null) {
                ecgCache.startRecord(state);
            }
        }
        // getCurrentRecord is read after the optional startRecord, so a record started on the line
        // above is the one loaded.
        Record record = ecgCache.getCurrentRecord();
        ecgCache.loadRecord(record);
        if (outEventAnimList != null) {
            outEventAnimList.loadEvents(ecgCache);
        }
        loadHeartRates();
    }

    private void refreshData() {
        Log.v("EcgMeasureFragment", "refreshData  +");
        if (outEventAnimList != null) {
            outEventAnimList.showEvents(activity, this);
        }
        updateHeartRateWave();
        // The total event count from the cache is posted on EventBus wrapped in an EcgIndexHolder.
        int index = ecgCache.getTotalEventCount();
        EventBus.getDefault().post(new EcgIndexHolder(index));
        Log.v("EcgMeasureFragment", "refreshData  -");
    }

    private void loadHeartRates() {
        // The reporter reloads its cache first, so the array taken next reflects the latest stored
        // heart rates.
        mReporter.loadCache();
        // toArray always returns an array, so the null check below only matters for the log line.
        mHeartRates = mReporter.heartRates.toArray(new Short[0]);
        if (mHeartRates != null) {
            Log.d("EcgMeasureFragment", " mHeartRates = " + mHeartRates.length);
        }
    }

    private void updateHeartRateWave() {
        if (mHeartRates == null) {
            return;
        }
        if (mHeartRateWave == null) {
            return;
        }
        mHeartRateWave.setSamples(mHeartRates);
    }

    private void startRealEcg() {
        if (surfaceReady) {
            Log.v("EcgMeasureFragment", "zeg startRealEcg");
            // Seeking to the wall-clock time before enabling drawing makes the wave resume at the
            // present instead of where it stopped.
            mWaveDiagram.seekTo(System.currentTimeMillis());
            mWaveDiagram.enableDrawing();
            controller.startRealTimeWave();
        }
    }

    private void setBatteryLevel(int batteryLevel) {
        if (mCustomClipLoading != null)
            mCustomClipLoading.setProgress(batteryLevel);
    }

    private void showStopControls() {
        mSlideBar.setVisibility(View.GONE);
        mContinue.setVisibility(View.VISIBLE);
        mStop.setVisibility(View.VISIBLE);
    }

    private void showSlideBar() {
        mSlideBar.setVisibility(View.VISIBLE);
        mContinue.setVisibility(View.GONE);
        mStop.setVisibility(View.GONE);
    }

    private void stopMonitor() {
        // The measure is cancelled before drawing stops; the device's stop reply then arrives as
        // command 11 and goes on to stopMonitorAndQuery.
        controller.cancelMeasure();
        mWaveDiagram.stopDrawing();

        if (mServiceIntent != null) {
            activity.stopService(mServiceIntent);
            mServiceIntent = null;
        }
    }

    private void showChannelDialog() {
        new AlertDialog.Builder(getActivity()).setSingleChoiceItems(mAisleName, channelIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // channelIndex follows each tap at once; the submit button below persists it and
                // applies it.
                channelIndex = which;
            }
        }).setPositiveButton(getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 刷新波型显示模式
                SharedPreferences settings = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("tvAisle", channelIndex);
                editor.commit();
                // The display mode is one-based, so list positions 0..2 become modes 1..3.
                EcgMeasureController.getInstance().setDisplayMode(channelIndex + 1);
                mTvAisle.setText(mAisleName[channelIndex]);
            }
        }).show();
    }

    private void showWaveZoomDialog() {
        new AlertDialog.Builder(getActivity()).setSingleChoiceItems(mWaveHeightName, waveZoom ? 1 : 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 is the first wave-height entry and turns zoom off; any other position
                // turns it on.
                waveZoom = which == 0 ? false : true;
            }
        }).setPositiveButton(getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 刷新波形振幅
                SharedPreferences settings = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("waveZoom", waveZoom);
                editor.commit();
                mWaveDiagram.setCentered(waveZoom);
                mWaveHeight.setText(waveZoom ? mWaveHeightName[1] : mWaveHeightName[0]);
            }
        }).show();
    }

    private void showLoading(String title) {
        if (mLoading != null) {
            mLoading.showLoading(title, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the loading dialog while a mark is still pending stops the
                    // current segment through recordController and clears the flag.
                    if (markPending) {
                        markPending = false;
                        recordController.stopSegment();
                    }
                }
            });
        }
    }

    private void hideLoading() {
        if (mLoading != null && mLoading.isLoadingShowing())
            mLoading.dismissLoading();
    }

    private void createReconnectDialog(String title, String message) {
        // Builds a new dialog only when none is held; the confirm button stops the measure and
        // restarts it through the activity, and cancel finishes the activity.
        if (mReconnect == null) {
            ConfirmDialog.ConfirmDialogListener big = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    mReconnect.dismiss();
                    onMeasureStop();
                    activity.restartMeasure((Bundle) null);
                }

                @Override
                public void onCancel() {
                    mReconnect.dismiss();
                    getActivity().finish();
                }
            };
            mReconnect = new ConfirmDialog(getActivity(), 1, big, title, message,
                    getString(com.sellarel.mcloud.rafy.R.string.reconnect),
                    getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure)).create();
        }
    }

    private void showReconnectDialog(String title, String message) {
        if (!isDetached()) {
            // The dialog is skipped unless the activity is present and its isActive flag is set.
            if (activity == null || !activity.isActive) {
                return;
            }
            // Any dialog on screen is dismissed and the field cleared before a new one is built
            // with the given title and message.
            dismissDialog();
            mReconnect = null;
            if (mReconnect == null) {
                createReconnectDialog(title, message);
            }
            mReconnect.show();
        }
    }

    private void dismissDialog() {
        if (mReconnect != null) {
            mReconnect.dismiss();
        }
    }

    private void showExitDialog(String title, String message, boolean isBackToPage3) {
        if (!isDetached()) {
            // Stored in a field before the activity check so the confirm listener can read it;
            // only true sends confirm to the result page.
            returnToMeasure = isBackToPage3;
            if (activity == null || !activity.isActive) {
                return;
            }
            dismissDialog();
            mReconnect = null;
            if (mReconnect == null) {
                ConfirmDialog.ConfirmDialogListener big = new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        mReconnect.dismiss();
                        if (returnToMeasure) {
                            activity.showResult(null);
                        } else
                            getActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                        mReconnect.dismiss();
                        getActivity().finish();
                    }
                };
                // Both buttons get the same label string; confirm goes to the result page or
                // finishes depending on returnToMeasure, and cancel always finishes.
                mReconnect = new ConfirmDialog(getActivity(), 0, big, title, message,
                        getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure),
                        getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure)).create();
            }
            mReconnect.show();
        }
    }

    private void handleVrg(VRG obj) {
        // VRG timestamps are converted with encodeTimeCode so they can be compared with
        // lastMarkTime and the 30000-unit thresholds.
        long tickVrg = TimeUtil.encodeTimeCode(obj.timeStamp);
        // The loading dialog stays up while stopping or while the tick is within the 30000 units
        // after the last mark; for example, with lastMarkTime 90000 a tick of 100000 keeps it
        // shown and 125000 hides it.
        if (!stopping && !(tickVrg > lastMarkTime && tickVrg < lastMarkTime + 30000)) {
            hideLoading();
        }

        if (!EcgSettings.useSegments) {
            // 有事件时，刷新事件
            if (obj.event != 0 && obj.timeStamp > 65536 && outEventAnimList != null) {
                outEventAnimList.showEvents(activity, this);
            }
        }
        // 默认清空波形卡片下的为空的状态
        mStatus.setText("");

        // 若监测时间大于30秒，则显示心率；否则，不显示心率数值，设-为默认占位
        heartRateString = "" + (int) obj.heartRate;

        if (mHeartRate != null) {
            // updateMonitorDuration also refreshes monitorLongEnough here, so each VRG decides
            // whether the slide bar, trend view and marking are unlocked.
            mHeartRate.setText(updateMonitorDuration(tickVrg) ? heartRateString : "--");
        }

        // 一分钟内刷新一次
        int minuteVrg = obj.timeStamp >> 18;
        if (minuteVrg != (lastMinute >> 18)) {
            Log.d("EcgMeasureFragment", " minuteVrg = " + minuteVrg);
            if (mHeartRateWave != null) {
                loadHeartRates();
                updateHeartRateWave();
            }
            // The raw timestamp is stored and shifted again on the next comparison, which gives
            // the same result as storing the shifted value.
            lastMinute = obj.timeStamp;
        }

        setBatteryLevel(obj.power);
        // An electrode drop cancels any toast shown through mToast and replaces the empty status
        // set above with the electrode-loss hint.
        if (obj.electrodeDrop) {
            if (mToast != null) {
                mToast.cancel();
            }
            mStatus.setText(com.sellarel.mcloud.rafy.R.string.electrode_loss_hint);
        }

        // The percentage shows only when powerLow is set or power is under 15; for example power
        // 14 shows "14%" and power 15 without powerLow shows nothing.
        if (!obj.powerLow && obj.power >= 15)
            mBatteryStatus.setText("");// 低电量或电量小于15时显示电量
        else {
            mBatteryStatus.setText(obj.power + "%");
        }

    }

    private void handleSlice(EcgSlice obj) {

        long currentRecordPosition = TimeUtil.encodeTimeCode(obj.timeStamp);

        long duration = currentRecordPosition - lastMarkTime;

        duration = Math.abs(duration < 30000 ? duration * 100 / 30000 : 100);

        String progress = getString(com.sellarel.mcloud.rafy.R.string.ecg_wave_3_fetching);

        // Every slice sets the status line to the fetching string, which handleVrg clears again on
        // the next VRG.
        mStatus.setText(progress);

    }

    /**
     * 停止并获取心电数据
     */
    private void stopMonitorAndQuery() {
        // With a current record the end time is marked and the record updated before the abstract
        // query, whose replies 1281 and 1282 drive the rest of the stop.
        final Record record = ecgCache.getCurrentRecord();
        if (record != null) {
            Log.v("EcgMeasureFragment", "[monitor stop] " + "queryAbstract called..." + (int) record.deviceRecordId);
            ecgCache.markEndTime();
            ecgCache.updateRecord(record.getMeasureUID());
            controller.queryAbstract(record.deviceRecordId);
        } else {
            // No current record means monitoring never started, so the exit dialog finishes the
            // activity instead of opening results.
            showExitDialog("监测失败", "无法开启监测，请检查导联线是否连接。", false);
            hideLoading();
        }

        // 对当前用户执行监测结束操作
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // The account is ended with code 6 and a profile update is launched whether or not a
        // record was found.
        account.stopMonitor(6);

        TaskLauncher.startProfileUpdate(activity, account, null);
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        super.handleDeviceMessage(msg);
        // The base class sees every message, but this fragment ignores device messages while it is
        // not visible.
        if (!isVisible()) {
            return;
        }
        switch (msg.what) {
            case 512:
                switch (msg.arg1) {
                    case 3:
                        startRealEcg();
                        break;
                    case 4:
                        if (!stopping) {
                            // Elapsed time since the controller's start decides the dialog: over
                            // 20000 ms it reports the device stopping and confirm opens results,
                            // otherwise it reports a failed start and confirm finishes.
                            long duration = System.currentTimeMillis() - EcgMeasureController.startTime;
                            if (duration > 20000L) {
                                showExitDialog("监测停止", "心电仪监测终止，请检查心电仪。", true);
                            } else {
                                showExitDialog("监测停止", "无法开启监测，请检查导联线是否连接。", false);
                            }
                        }
                        break;
                    // 1002 and 1011 both replace any dialog with a reconnecting spinner; the
                    // failure and disconnect codes that follow replace it with a reconnect dialog.
                    case 1002:
                        dismissDialog();
                        showLoading("重新连接中");
                        break;
                    case 1006:
                        hideLoading();
                        showReconnectDialog("连接失败", "未找到心电仪，请检查是否打开");
                        break;
                    case 1007:
                        showReconnectDialog("连接断开", "蓝牙连接断开，请检查设备");
                        break;
                    case 1011:
                        dismissDialog();
                        showLoading("重新连接中");
                        break;
                    case 1012:
                        hideLoading();
                        Toast.makeText(getActivity(), "心电仪连接成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 1013:
                        hideLoading();
                        showReconnectDialog("连接失败", "设备连接失败，请重试");
                        break;
                    case 1014:
                        showReconnectDialog("连接断开", "设备连接断开，请检查设备");
                        break;
                    default:
                        break;
                }
                break;

            case 514:
                // Commands are read from the low word of arg1 through getLowWord.
                final int command = EcgMeasureController.getLowWord(msg.arg1);

                switch (command) {
                    case -1:
                        // 调试信息
                        if (FrameworkFlags.verboseMode) {
                            // Debug bytes are shown only in verbose mode and are turned into text
                            // with the platform default charset.
                            String debugInfo = new String((byte[]) msg.obj);
                            if (mDebugText != null) {
                                mDebugText.setText(debugInfo);
                            }
                        }
                        break;

                    case 9:
                        if (msg.obj instanceof Integer) {
                            setBatteryLevel(((Integer) msg.obj).intValue());
                        }
                        break;

                    case 11:
                        Log.v("EcgMeasureFragment", "[monitor stop] monitor page recv ...");
                        stopMonitorAndQuery();
                        break;

                    case 36:
                        Toast.makeText(activity, "文件操作错误", Toast.LENGTH_LONG).show();
                        break;

                    case 40:
                        showReconnectDialog("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
                        break;

                    case 41:
                        showReconnectDialog("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
                        break;

                    case 42:
                        showReconnectDialog("心电仪错误", "心电仪无响应，请尝试重启心电仪");
                        break;

                    case 54:
                        if (!(msg.obj instanceof VRG))
                            return;

                        // Only VRGs whose arg2 is 0 reach handleVrg; any other value returns,
                        // which here has the same effect as a break.
                        if (msg.arg2 != 0)
                            return;

                        VRG obj = (VRG) msg.obj;

                        Log.v("EcgMeasureFragment", "[vrg info] : drop =" + obj.electrodeDrop + ", power =" + obj.power + ", low =" + obj.event);

                        handleVrg(obj);
                        break;

                    case 56:
                    case 57:

                        // 56 and 57 show a history-fetching spinner unless a stop is running, and
                        // clear the status line.
                        if (!stopping) {
                            showLoading("获取历史监测...");
                        }

                        this.mStatus.setText("");

                        break;

                    case 58:

                        if (!(msg.obj instanceof EcgSlice))
                            return;

                        EcgSlice ecgSlice = (EcgSlice) msg.obj;

                        handleSlice(ecgSlice);

                        short segmentIndex = recordController.getCurSegmentId();

                        // Only positive segment ids are kept, so segmentLength holds the last
                        // valid id while a zero or negative one arrives.
                        if (segmentIndex > 0) {
                            segmentLength = segmentIndex;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 515:
                switch (EcgMeasureController.getLowWord(msg.arg1)) {
                    case 1281:
                        Log.i("EcgMeasureFragment", "[monitor] queryAbstract end");
                        // 1281 ends the abstract query: events are reloaded from the cache and
                        // redrawn.
                        if (outEventAnimList != null) {
                            outEventAnimList.loadEvents(ecgCache);
                            outEventAnimList.showEvents(activity, this);
                        }
                        break;

                    case 1282:
                        Log.i("EcgMeasureFragment", "queryAbstract show mActive=" + surfaceReady);

                        loadHeartRates();
                        updateHeartRateWave();

                        hideLoading();
                        // The live wave restarts after the query; when a stop is running the
                        // result page opens instead of monitoring going on.
                        startRealEcg();

                        if (stopping) {
                            hideLoading();
                            activity.showResult(null);
                        }
                        break;

                    case 1284:
                        // 1284 cancels query 0, restarts the live wave and ends the pending mark,
                        // so a later loading cancel no longer stops a segment.
                        controller.cancelQuery(0);

                        hideLoading();
                        startRealEcg();

                        // 完成本次打点
                        markPending = false;

                        if (EcgSettings.useSegments && outEventAnimList != null) {
                            // The segment fetched uses the last id kept in segmentLength, and the
                            // cast holds because useSegments also chose EventSegmentAnimList in
                            // onCreateView.
                            EcgSegment segment = recordController.getSegment(segmentLength);
                            ((EventSegmentAnimList) outEventAnimList).updateSegment(segment);
                            outEventAnimList.showEvents(activity, this);
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onServiceConnectComplete() {

    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // 标注异常事件
            long currentTime = System.currentTimeMillis() - 3000 - EcgRecordCache.recordStartTime;

            if (!updateMonitorDuration(currentTime)) {
                Toast.makeText(activity, "监测时间小于30秒,无法标记异常", Toast.LENGTH_SHORT).show();
                return;
            }
            // The mark time is rounded down to a 30000 ms window; for example 95400 becomes 90000,
            // and a second tap that also lands in 90000 is refused.
            int tick = (int) (currentTime - currentTime % (30 * 1000));
            if (lastMarkTime == tick) {
                Toast.makeText(activity, "30秒内，只能标记一次", Toast.LENGTH_SHORT).show();
                return;
            }
            lastMarkTime = (long) tick;
            // Grid positions 0..5 are sent as event types 1..6, matching the order of mItemNames.
            controller.addEvent(tick, arg2 + 1, null);
            ToastUtil.show(activity, "标记成功");
            sayButton.reset();

            // Set after addEvent so cancelling the loading dialog before reply 1284 stops the
            // segment.
            markPending = true;
        }
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level extra reads as 0, which is below 2 and so also shows the low-battery
            // toast.
            if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction()) && intent.getIntExtra("level", 0) < 2) {
                Toast.makeText(activity, "手机电量不足，请及时充电", Toast.LENGTH_LONG).show();
            }
        }
    }
}
