/*
 * Shows one stored fetal monitoring measurement: its summary values, an audio playback synced to a
 * scrolling trace, switchable reference charts, and the doctor-comment workflow for the record.
 * onAttach loads the record for the "measureUID" argument and builds the sample array,
 * onCreateView binds the views, and onActivityCreated fills them, so that order must hold.
 * Playback runs through the MediaPlayerFragment base: onServiceConnectComplete installs the
 * playlist and starts a polling thread whose position messages go through the handler to
 * updatePlaybackPosition. The scroll listener and the handler share skipNextMessage, and onStop
 * and updatePlaybackUi share playbackPosition. Comment state comes from HospitalService requests
 * and drives the request button and progress icons.
 */
package com.sellarel.cloud.measure.fetalmonitor;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.bean.BaseHisResult;
import com.sellarel.cloud.hospital.bean.RecordComments;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartRateDetailsChart;
import com.sellarel.cloud.measure.fetalmonitor.adapter.CommentAdapter;
import com.sellarel.cloud.measure.fetalmonitor.util.FetalFrame;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.cloud.measure.fetalmonitor.controller.FetalMonitorController;
import com.sellarel.cloud.measure.fetalmonitor.widget.MonitorPlaybackView;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.CompletedReceiver;
import com.sellarel.subscribe.ServiceActivity;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.model.SubscribeResponse;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 胎心监测测量结果详情页
 */
public class FetalMonitorResultFragment extends MediaPlayerFragment implements
		OnClickListener {

	/**
	 * Set by the playback view's scroll listener so that the handler drops exactly one queued
	 * position message, which may carry a position from before the seek and would pull the trace
	 * back.
	 */
	private boolean							skipNextMessage	= false;

	/**
	 * Assigned by a cast in onAttach, so the fragment works only inside a MeasureDataActivity; any
	 * other host throws ClassCastException there.
	 */
	private MeasureDataActivity				hostActivity					;

	// 所有布局都以此rootView为父容器存在
	private View							rootView;
	private TextView						measureTimeText, avgHeartRateText; // 平均值和检测时间
	private TextView						tocoText, heartRateText,
			moveText;
	private MonitorPlaybackView				playbackView;
	private TextView						playbackCurrentTime,
			playbackTotalTime;
	private SeekBar							playbackSeek;
	private ImageView						playbackButton;	// 播放、暂停控制按钮
	/**
	 * Playback position in milliseconds, saved in onStop and restored by updatePlaybackUi, which
	 * seeks to it.
	 */
	private int								playbackPosition	= 0;

	private RelativeLayout					moreDataLayout;	// 更多胎心监测数据布局
	private TextView						remarkText;

	private TagView							fetalTagView;
	private TextView						suggestText;
	private CloudWebView					suggestWebView;
	private LinearLayout					fetalReferenceLayout;
	/**
	 * Starts true, so the first tap on the open button hides the reference layout.
	 */
	private boolean							referenceExpanded = true;

	private ImageView						fetalLeftButton, fetalRightButton;	// 孕妇参考值切换按钮
	private ImageView						fetalOpenButton;	// 参考值展开合并按钮
	private TextView						fetalText;			// 参考名称
	private LinearLayout					simpleChartLayout;

	private FetalMonitorController			fetalMonitorController;
	private FetalMonitor					fetalMonitor;
	private ArrayList<FetalMonitor>			nearbyMeasures;
	private String							measureUid;

	/**
	 * Built once in initData from every second entry of the record's arrays and indexed by
	 * updatePlaybackPosition.
	 */
	private FetalFrame[]					heartSamples;
	private Account							account;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * position updates from the polling thread run there and not on the polling thread.
	 */
	private Handler							handler			= new Handler() {

																@Override
																public void handleMessage(
																		android.os.Message msg) {
																	// Drops one message and clears the flag, so the
																	// following messages move the view again.
																	if (FetalMonitorResultFragment.this.skipNextMessage) {
																		FetalMonitorResultFragment.this.skipNextMessage = false;
																		return;
																	}
																	// msg.what carries the playback position in
																	// milliseconds.
																	updatePlaybackPosition(msg.what);
																};
															};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must come before initData, which needs the account controller and the host resources.
		hostActivity = (MeasureDataActivity) activity;
		fetalMonitorController = new FetalMonitorController();
		// The controller needs the account before initData calls findByMeasureUid.
		fetalMonitorController.setAccount(AccountProxy.getInstance().getCurrentAccount());
		// Loads fetalMonitor and heartSamples now, because onCreateView reads
		// fetalMonitor.getRecordID() without a null check.
		initData();
		// Registered on the host activity and paired with unregisterReceiver in onDetach.
		registerMediaReceiver();
	}

	// 播放进度管理

	/**
	 * 播放进度
	 */
	private Thread							playbackThread	= new Thread() {
																// Polls the player every 50 ms and posts the
																// position only while the state is 2. It is started
																// in onServiceConnectComplete and interrupted in
																// onDestroy, and as a single Thread instance it can
																// be started only once.
																@Override
																public void run() {

																	// The loop ends only when sleep throws
																	// InterruptedException. An interrupt that arrives
																	// between sleeps still ends the loop at the next
																	// sleep, because the interrupt flag stays set.
																	while (true) {
																		// 2: 播放中
																		if (getPlayState() == 2) {
																			Message msg = handler
																					.obtainMessage();
																			msg.what = getCurrentPosition();
																			Log.i("FHM",
																					"playback time ="
																							+ msg.what);
																			msg.sendToTarget();
																		}

																		try {
																			// At 50 ms per pass, up to 20 position messages per
																			// second reach the handler.
																			sleep(50);
																		} catch (InterruptedException e) {
																			e.printStackTrace();
																			return;
																		}
																	}
																}
															};

	private CompletedReceiver				mediaReceiver;

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs every time the fragment starts, and EventBus throws if the same subscriber
		// registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Re-reads the record from the cache; if it is gone or flagged, the page is left before
		// any view is refreshed.
		if (!checkDataAvailable()) {
			hostActivity.handleBack();
			return;
		}
		// Refreshes labels and seeks back to the position saved in the last onStop.
		updatePlaybackUi();
	}
	
	private void registerMediaReceiver(){
		mediaReceiver = new CompletedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.preparedAction");
		intentFilter.addAction("android.intent.action.errorAction");
		intentFilter.addAction("android.intent.action.completeAction");
		// Registers on the host activity, so it must be unregistered through the same activity, as
		// onDetach does.
		hostActivity.registerReceiver(mediaReceiver, intentFilter);
	}
	
	private void unregisterReceiver(){
		hostActivity.unregisterReceiver(mediaReceiver);
	}
	
	/**
	 * Builds a custom action bar with a title, a back button and a share button, all routed to
	 * onClick.
	 */
	@Override
	protected void onVisible() {
		// 设置actionbar布局
		ActionBar actionBar = hostActivity.getSupportActionBar();
		ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		View customView = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView tvTitle = (TextView) customView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tvTitle.setText(getString(R.string.result_details_title));
		tvTitle.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) customView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		backBtn.setImageResource(R.drawable.public_ic_back);
		backBtn.setOnClickListener(this);
		ImageButton shareBtn = (ImageButton) customView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		shareBtn.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
		shareBtn.setOnClickListener(this);

		actionBar.setCustomView(customView, actionBarLayoutParams);

		// setDisplayOptions replaces the whole option mask with this single value.
		actionBar.setDisplayOptions(16);
		actionBar.setDisplayShowCustomEnabled(true);
		// When the custom view sits in a Toolbar, zeroing the content insets lets it span the full
		// width. The cast assumes the parent is a Toolbar.
		if (actionBar.getCustomView() != null) {
			if (actionBar.getCustomView().getParent() != null) {
				((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// The action bar does not depend on rootView, so it is set up before inflation.
		onVisible();
		rootView = inflater.inflate(R.layout.fragment_fhm_result_details,
				container, false);
		// 绑定控件
		moreDataLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_more_data);
		measureTimeText = (TextView) rootView
				.findViewById(R.id.tv_fhr_result_details_time);
		avgHeartRateText = (TextView) rootView
				.findViewById(R.id.tv_fhr_avg_heart_rate);
		tocoText = (TextView) rootView.findViewById(R.id.tv_toco);
		heartRateText = (TextView) rootView.findViewById(R.id.tv_fhr_heart_rate);
		moveText = (TextView) rootView.findViewById(R.id.tv_move);
		playbackView = (MonitorPlaybackView) rootView
				.findViewById(R.id.monitor_playback);
		playbackCurrentTime = (TextView) rootView
				.findViewById(R.id.playback_current_time);
		playbackTotalTime = (TextView) rootView
				.findViewById(R.id.playback_total_time);

		playbackButton = (ImageView) rootView.findViewById(R.id.playback_btn);
		fetalTagView = (TagView) rootView.findViewById(R.id.tagv_fh);
		remarkText = (TextView) rootView
				.findViewById(R.id.tv_fhr_result_details_remark);
		suggestText = (TextView) rootView
				.findViewById(R.id.bs_result_details_suggestTV);
		suggestWebView = (CloudWebView) rootView
				.findViewById(R.id.result_details_suggestWV);
		rootView.findViewById(R.id.item_nearly_measurement).setVisibility(View.GONE);
		// Relies on fetalMonitor having been loaded in onAttach; a record without a server id is
		// passed as -1.
		hostActivity.showRecommendation(getChildFragmentManager(), "fhm", (fetalMonitor.getRecordID() == null) ? -1 : (fetalMonitor.getRecordID()));
		playbackButton.setOnClickListener(this);

		// 简表曲线背景
		simpleChartLayout = (LinearLayout) rootView
				.findViewById(R.id.fl_simple_chart);
		fetalText = (TextView) rootView.findViewById(R.id.fetal_text);
		fetalLeftButton = (ImageView) rootView.findViewById(R.id.fetal_left);
		fetalRightButton = (ImageView) rootView.findViewById(R.id.fetal_right);
		fetalOpenButton = (ImageView) rootView.findViewById(R.id.fetal_open);
		fetalReferenceLayout = (LinearLayout) rootView
				.findViewById(R.id.fetal_reference);
		// The comment widgets are bound here but filled in onActivityCreated by setupCommentList
		// and the status methods.
		commentRecycler = (RecyclerView) rootView.findViewById(R.id.rlv_comment_list);
		requestReadText = (TextView) rootView.findViewById(R.id.request_read);
		commentProgress = (SeekBar) rootView.findViewById(R.id.comment_progress);
		measureOkText = (TextView) rootView.findViewById(R.id.measure_ok);
		readOkText = (TextView) rootView.findViewById(R.id.read_ok);

		// 设置监听
		fetalOpenButton.setOnClickListener(this);
		fetalLeftButton.setOnClickListener(this);
		fetalRightButton.setOnClickListener(this);

		invalidatePlayback();
		return rootView;
	}

	/**
	 * Requires a "measureUID" argument; getArguments() returning null throws here.
	 */
	private void initData() {
		account = AccountProxy.getInstance().getCurrentAccount();
		measureUid = getArguments().getString("measureUID");
		// Keeps a record that is already set, so reattaching the same instance does not reload it.
		if (fetalMonitor == null) {
			fetalMonitor = fetalMonitorController.findByMeasureUid(measureUid);
		}

		// Dereferences fetalMonitor, so findByMeasureUid must have found a record.
		heartSamples = buildHeartSamples();
		TemporaryData.save(TemporaryData.SINGLE_FHM, fetalMonitor);

		// showChart clamps its index by the titles length and reuses it for the descriptions, so
		// the description array needs at least as many entries as the titles array.
		exampleTitles = getActivity().getResources().getStringArray(R.array.example);
		exampleDescs = getActivity().getResources().getStringArray(R.array.example_desc);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("fm_detail_obj", fetalMonitor);
		outState.putParcelableArrayList("fm_detail_near_three", nearbyMeasures);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// showSummary binds playbackSeek, which updatePlaybackUi and updatePlaybackPosition use,
		// so it must run first.
		showSummary();
		setupPlaybackView();
		updatePlaybackUi();
		showChart(chartType);
		setupCommentList();
		// A record with no server id has no comments yet. In that case commentStatus is still the
		// default 0, so the request button shows, and a server fetch refreshes the account cache.
		if (fetalMonitor != null && fetalMonitor.getRecordID() == null) {
			syncAccountCache();
			updateCommentStatus(commentStatus);
			updateStatusIcons(commentStatus);
		} else {
			loadComments();
		}
	}

	private void showSummary() {
		if (fetalMonitor == null) {
			return;
		}
		// Math.rint rounds halves to the even integer: 135.5 gives "136" and 136.5 gives "136". A
		// null average shows "0".
		String value = (int) Math.rint(fetalMonitor.getRateAvg() == null ? 0
				: fetalMonitor.getRateAvg()) + "";
		avgHeartRateText.setText(value);

		String time = getResources().getString(R.string.no_time);
		if (fetalMonitor.getMeasureTime() != null) {
			time = DateUtils.format(fetalMonitor.getMeasureTime());
		}
		measureTimeText.setText(time);

		playbackSeek = (SeekBar) rootView.findViewById(R.id.playback_seek);

		// 如果有备注信息，则显示为标签
		String tag = fetalMonitor.getReadme();
		// Only a non-empty readme becomes tags; the plain remark text is hidden either way below.
		if (!TextUtils.isEmpty(tag) && !tag.equals("")) {
			showRemark(tag);
		}
		remarkText.setVisibility(View.GONE);

		if (hostActivity.isHideHistoryEntry()) {
			rootView.findViewById(com.sellarel.mchat.R.id.tv_content).setVisibility(View.GONE);
		}else {
			((TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_content))
					.setText(getString(R.string.more_fetalmonitor_data));
			rootView.findViewById(R.id.more_data_container).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the data center of the module registered for the FHM device type.
					DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FHM).toDataCenter(getActivity());
				}
			});
		}

		moreDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Walks indices 0, 2, 4 and so on of hrArray and reads the same index from tocoArray,
	 * moveArray and statusArray, so those three lists must be at least as long as hrArray. For
	 * example, 7 entries give frames from indices 0, 2, 4 and 6, which is 4 frames. The last two
	 * frame arguments are always 0.
	 */
	private FetalFrame[] buildHeartSamples() {

		int measureSize = fetalMonitor.hrArray.size();
		ArrayList<FetalFrame> samples = new ArrayList<FetalFrame>();
		for (int i = 0; i < measureSize; i += 2) {
			short hr = fetalMonitor.hrArray.get(i).shortValue();
			short toco = fetalMonitor.tocoArray.get(i).shortValue();
			short move = fetalMonitor.moveArray.get(i).shortValue();
			short status = fetalMonitor.statusArray.get(i).shortValue();
			samples.add(new FetalFrame(hr, toco, move, status, (byte) 0, (byte) 0));

		}

		return samples.toArray(new FetalFrame[samples.size()]);
	}

	private void setupPlaybackView() {
		playbackView.setSamples(heartSamples);
		playbackView
				.setOnScrollListener(new MonitorPlaybackView.OnPositionChangeListener() {
					@Override
					public void onPositionChanged(int newPosition) {
						// The trace is updated first, then the player seeks, and last the flag is
						// set so the next polled message, possibly from before the seek, is
						// ignored.
						updatePlaybackPosition(newPosition);
						seekTo(newPosition);
						skipNextMessage=true;
					}
				});
	}

	/**
	 * Sets both time labels, installs the seek listener, sets the bar range from getDuration() in
	 * milliseconds, and seeks to playbackPosition.
	 */
	private void updatePlaybackUi() {
		playbackTotalTime
				.setText(DateUtils.format((getDuration())));
		playbackCurrentTime.setText(DateUtils.format(playbackPosition));

		playbackSeek
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Programmatic setProgress calls also reach this callback with fromUser
						// false; those only update the label and never seek.
						if (fromUser) {
							seekTo(progress);
						}
						seekBar.setProgress(progress);
						playbackCurrentTime.setText(DateUtils
								.format(progress));
					}

					// 拖动条开始拖动的时回调
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// 拖动条停止拖动时调用
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		playbackSeek.setMax(getDuration());
		playbackSeek.setClickable(false);
		playbackSeek.setProgress(playbackPosition);

		// After onStop saved a position, this resumes from it; on first show the position is 0.
		seekTo(playbackPosition);

	}

	private void invalidatePlayback() {
		playbackView.invalidate();
	}

	/**
	 * Called by the handler for polled positions and by the scroll listener for user scrolls.
	 */
	private void updatePlaybackPosition(int newPosition) {
		playbackView.scrollToTime(newPosition);
		playbackSeek.setProgress(newPosition);
		playbackCurrentTime.setText(DateUtils.format(newPosition));

		// Drops the milliseconds and doubles the whole seconds. For example, 12,700 ms gives 12 s
		// and index 24.
		int sampleSeconds = (newPosition / 1000) * 2;
		// Past the end of the sample array, the trace, bar and time label still move, but the
		// three value fields keep their last text.
		if (sampleSeconds >= heartSamples.length) {
			return;
		}
		heartRateText.setText(heartSamples[sampleSeconds].duration + "");
		tocoText.setText(heartSamples[sampleSeconds].rate + "");
		// Shows the record's getMoveManual value, which is the same for every position.
		moveText.setText(fetalMonitor.getMoveManual() + "");
	}

	/**
	 * Reloads the record from the cache into fetalMonitor. It returns false when the controller
	 * was already released in onDestroy, when the record is missing, or when its action flag is
	 * 1201.
	 */
	private boolean checkDataAvailable() {
		FrameworkLog.logDebug("accelerate", "检查数据可用性");
		if (fetalMonitorController == null) {
			FrameworkLog.logDebug("accelerate", "控制器未初始化");
			return false;
		}

		fetalMonitor = ((FetalMonitorCache) fetalMonitorController.getModel())
				.queryForMeasureUID(measureUid);
		if (fetalMonitor == null || fetalMonitor.getActionFlag().equals(1201)) {
			FrameworkLog.logDebug("accelerate", "数据已被删除");
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fetal_left:
			previousChartType();
			break;
		case R.id.fetal_right:
			nextChartType();
			break;
		case R.id.fetal_open:
			// Flips the icon, the visibility of the reference layout and the flag together, so
			// they stay in step.
			if (referenceExpanded) {
				fetalOpenButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ic_pickup));
				fetalReferenceLayout.setVisibility(View.GONE);
				referenceExpanded = false;
			} else {
				fetalOpenButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ic_open));
				fetalReferenceLayout.setVisibility(View.VISIBLE);
				referenceExpanded = true;
			}
			break;
		case com.sellarel.widget.R.id.actionbar_left:
			hostActivity.handleBack();
			break;

		case com.sellarel.mchat.R.id.actionbar_right:
			// Sharing uploads with chart type -1; the read request in updateCommentStatus uses a
			// different type.
			uploadReport(-1);
			break;
		case R.id.playback_btn:
			togglePlayback();
			break;
		default:
			break;
		}
	}

	/**
	 * Cycles through 4097 to 4101 via nextChartType and previousChartType; 4100 selects generated
	 * series instead of packed data.
	 */
	private int		chartType		= 4097;
	private String[]		exampleTitles	= null;	;
	private String[]		exampleDescs	= null;;

	/**
	 * The text index comes from the chartType field and the chart data from the type parameter;
	 * every call here passes chartType, so they match. The index is clamped: with 4 titles,
	 * chartType 4101 gives 4, which is clamped to 3.
	 */
	private void showChart(int type) {
		int index = 0;

		if (chartType - 4097 < 0) {
			index = 0;
		} else if (chartType - 4097 >= exampleTitles.length) {
			index = exampleTitles.length - 1;
		} else {
			index = chartType - 4097;
		}

		fetalText.setText(exampleTitles[index]);

		// Clears the previous guide text and chart so switching does not stack views.
		simpleChartLayout.removeAllViews();
		TextView tvGuide = new TextView(getActivity());
		tvGuide.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvGuide.setText(exampleDescs[index]);
		tvGuide.setPadding(
				(int) getResources().getDimension(
						R.dimen.sample_margin_horizal),
				(int) getResources().getDimension(R.dimen.sample_margin_vertical),
				(int) getResources().getDimension(
						R.dimen.sample_margin_horizal),
				(int) getResources().getDimension(R.dimen.sample_margin_vertical));
		tvGuide.setTextColor(Color.GRAY);
		tvGuide.setBackgroundColor(getResources().getColor(android.R.color.white));
		simpleChartLayout.addView(tvGuide);

		FetalHeartRateDetailsChart chart = new FetalHeartRateDetailsChart(
				getActivity());
		chart.setSingleSeries(true);
		chart.setContinuous(false);
		// Type 4100 loads a linear series and a sine-wave series from the controller; every other
		// type loads the controller's packed data for that type.
		if (type == 4100) {
			chart.loadSeries(fetalMonitorController.createLinearData(),
					fetalMonitorController.createSineWaveData());
		} else {

			chart.loadPackedData(fetalMonitorController
					.getChartData(type));

		}

		ChartView mChartView = chart.createChart();
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.addView(mChartView);
		simpleChartLayout.addView(linearLayout);
	}

	/**
	 * Wraps from 4101 back to 4097, so five types cycle.
	 */
	private void nextChartType() {
		chartType += 1;
		if (chartType > 4101) {
			chartType = 4097;
		}
		showChart(chartType);
	}

	private void previousChartType() {
		chartType -= 1;
		if (chartType < 4097) {
			chartType = 4101;
		}
		showChart(chartType);
	}

	/**
	 * State 2 pauses; states 1 and 3 call play directly; any other state starts the playlist
	 * before play. The button icon is refreshed after the call.
	 */
	private void togglePlayback() {
		// 更改图标并执行操作
		if (getPlayState() == 2) {
			pause();
		} else if (getPlayState() == 3
				|| getPlayState() == 1) {
			play();
		} else {
			startPlaylist();
			play();
		}
		updatePlayButton();
	}
	
	private void updatePlayButton(){
		FrameworkLog.logDebug("play_espresso", "play_state:" + getPlayState() +","+ getDuration() +","+DateUtils.format(getDuration()));
		if (getPlayState() != 2) {
			playbackButton
					.setBackgroundResource(R.drawable.btn_fhr_start);
		} else {
			playbackButton
					.setBackgroundResource(R.drawable.ic_fhr_stop);
		}
	}

	/**
	 * Wraps the record in a map keyed by the FetalMonitor class name and sets the chart type on
	 * the controller before uploading, since the controller holds it as state.
	 */
	private void uploadReport(int chartType) {
		HashMap<String, FetalMonitor> monitorMeasure = new HashMap<String, FetalMonitor>();
		monitorMeasure.put(FetalMonitor.class.getName(), fetalMonitor);
		fetalMonitorController.setChartType(chartType);
		fetalMonitorController.uploadMeasure(getActivity(), monitorMeasure,
				new OnCompleteListener() {
					@Override
					public void onComplete(int status, Object result) {
						// 需要先检查Activity是否有效
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							ErrorDialogManager
									.showErrorDialog(
											getActivity(),
											13,
											status, true);
						}
					}
				});

	}

	private void showRemark(String tag) {
		if (tag == null) {
			return;
		}
		// A remark with spaces is split into one tag per word; a remark without spaces becomes a
		// single tag that taps don't change.
		if (tag.contains(" ")) {
			fetalTagView
					.addTags(tag.split(" "), false);
		} else {
			TagItem item = new TagItem(0, tag);
			item.editable = false;
			fetalTagView.addTag(item);
		}
	}

	@Override
	public void onServiceConnectComplete() {
		// The playlist is built from createPlaylist once the media service is connected, and the
		// polling thread starts only then, so it never polls before a player exists.
		setPlayMode(1);
		setPlaylist(createPlaylist());
		playbackThread.start();
		FrameworkLog.logDebug(getClass().getSimpleName(), "--->OnServiceConnectComplete");
		updatePlaybackUi();
	}

	/**
	 * Refreshes playback labels only while the fragment is visible.
	 */
	public void onResumeUpdate() {
		if (isVisible()) {
			updatePlaybackUi();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saved so the next updatePlaybackUi call seeks back to where the user left off.
		playbackPosition=getCurrentPosition();
	}
	

	@Override
	public void onComplete() {
		// On completion the time label and the bar return to zero and the button shows the start
		// icon.
		super.onComplete();
		updatePlayButton();
		playbackCurrentTime.setText(DateUtils.format(0));	
		playbackSeek.setProgress(0);
		updatePlayButton();
	}
	
	@Override
	public void onError() {
		super.onError();
		playbackCurrentTime.setText(DateUtils.format(0));
		playbackTotalTime.setText(DateUtils.format(0));
		playbackSeek.setProgress(0);
		updatePlayButton();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the guarded register in onStart.
		EventBus.getDefault().unregister(this);
		if (fetalMonitorController != null) {
			// Clearing the field makes any later checkDataAvailable call return false.
			ControllerManager.getInstance().remove(fetalMonitorController);
			fetalMonitorController = null;
		}
		// Ends the polling loop at its next sleep.
		playbackThread.interrupt();
		if (suggestWebView != null) {
			suggestWebView.destroy();
		}
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes registerMediaReceiver from onAttach and resets the static service selection held
		// by ServiceActivity.
		unregisterReceiver();
		clearServiceState();
	}

	/**
	 * Builds a single-item playlist. The record's wavAddress is used when it is non-empty and the
	 * file exists; otherwise the path comes from the record id, so record 57 gives the root path
	 * followed by "/x/fhm/57.mp3".
	 */
	@Override
	protected List<Media> createPlaylist() {
		List<Media> list = new ArrayList<Media>();
		Media m = new Media();
		m.setRawPath(TextUtils.isEmpty(fetalMonitor.getWavAddress())
				? getLocalWavPath(fetalMonitor)
				: new File(fetalMonitor.getWavAddress()).exists()
						? fetalMonitor.getWavAddress()
						: getLocalWavPath(fetalMonitor));
		list.add(m);
		return list;
	}

	private String getLocalWavPath(FetalMonitor fhmResult) {
		return EnvironmentConfig.getRootPath() + "/x/fhm/" + fhmResult.getRecordID()
				+ ".mp3";
	}

	/**
	 * Overrides the base hook with an empty body, so nothing is resumed through it here.
	 */
	@Override
	protected synchronized void resumePlayback() {
	}

	/**
	 * Multiplies the record's duration by 1000 to get the unit used by the seek bar and positions;
	 * 1200 gives 1,200,000.
	 */
	@Override
	protected int getDuration() {

		return 1000 * fetalMonitor.getMeasureDuration();

	}

	private TextView requestReadText, measureOkText, readOkText;
	private RecyclerView commentRecycler;
	private SeekBar		commentProgress;
	private CommentAdapter commentAdapter;
	/**
	 * Last status from the comment service; it stays 0 until a response arrives.
	 */
	private int commentStatus;

	/**
	 * Finishes the whole host activity, not just this fragment.
	 */
	public void handleBack() {
		getActivity().finish();
	}

	/**
	 * A RefreshEvent posts a comment request, and on success the comments are reloaded.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RefreshEvent event) {
		requestHisResult();
	}
	
	/**
	 * Reloads only a record without a server id, to pick up an id assigned after upload.
	 */
	private void refreshMonitor() {
		if (fetalMonitor.getRecordID() == null) {
			fetalMonitor = fetalMonitorController.findByMeasureUid(measureUid);
		}
	}
	
	/**
	 * Starts a server fetch for the FHM cache of the current account with an empty listener, so
	 * its result is not handled here.
	 */
	private void syncAccountCache() {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.FHM)
				.getCacheController().fetchFromServer(null, null, new TaskListener() {
				});
	}
	
	/**
	 * Returns without any request while the record still has no id. On success it stores the
	 * status on the record, invalidates it and flushes it to the cache before showing the
	 * comments.
	 */
	private void loadComments() {
		refreshMonitor();
		if (fetalMonitor.getRecordID() == null) {
			return;
		}
		addSubscription(HospitalService.getRecordComments(AccountProxy.getInstance().getCurrentAccount().getId()+"", fetalMonitor.getRecordID()+"")
				.subscribe(new ProgressSubScribe<RecordComments>(hostActivity) {
					public void onNext(RecordComments comments) {
						super.onNext(comments);
						fetalMonitor.setCommentStatus(comments.getStatus());
						fetalMonitor.invalidate();
						((FetalMonitorCache)fetalMonitorController.getModel()).flush(fetalMonitor);
						showComments(comments);
					};

					public void onError(Throwable e) {
						super.onError(e);
					};
				}));
		
	}
	
	/**
	 * Sends the addComment request for the record, and only a successful response triggers
	 * loadComments.
	 */
	private void requestHisResult() {
		refreshMonitor();
		addSubscription(HospitalService.addComment(AccountProxy.getInstance().getCurrentAccount().getId()+"", fetalMonitor.getRecordID()+"")
				.subscribe(new ProgressSubScribe<BaseHisResult>(hostActivity) {
					@Override
					public void onNext(BaseHisResult result) {
						super.onNext(result);
						loadComments();
					}

					public void onError(Throwable e) {
						super.onError(e);
					};
				}));
		
	}

	/**
	 * Stores the returned service and its id in ServiceActivity's static state for the
	 * read-request flow.
	 */
	private void requestServiceInfo() {
		addSubscription(ServiceApiController.appendService(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
				.subscribe(new ServiceResultSubscriber<SubscribeResponse>(hostActivity) {
					public void onNext(SubscribeResponse serviceInfoResult) {
						ServiceInfo service = serviceInfoResult.data;
						ServiceActivity.setIndex(service.getServiceId());
						ServiceActivity.setService(service);
					};
				}));
	}

	private void clearServiceState() {
		ServiceActivity.setIndex(-1);
		ServiceActivity.setService(null);
	}
	
	private void setupCommentList() {
		LinearLayoutManager manager = new LinearLayoutManager(hostActivity);
		commentRecycler.setLayoutManager(manager);
		commentAdapter = new CommentAdapter(hostActivity);
		commentRecycler.setAdapter(commentAdapter);
	}
	
	/**
	 * Replaces the list only when the response has one, but the status and icons are always
	 * updated.
	 */
	private void showComments(RecordComments comments) {
		if (comments.getCommentList() != null) {
			commentAdapter.setComments(comments.getCommentList());
		}
		commentStatus = comments.getStatus();
		updateCommentStatus(commentStatus);
		updateStatusIcons(commentStatus);
	}
	
	/**
	 * Status 0 offers the read request and fetches service info; 1 disables the button; 2 and 3
	 * re-enable it with a highlight background. Statuses 1, 2 and 3 clear the service state, and
	 * any other value only enables the button.
	 */
	private void updateCommentStatus(int commentState) {
		switch (commentState) {
		case 0:
			requestReadText.setEnabled(true);
			requestReadText.setText("申请读图");
			requestReadText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadReport(268435464);
				}
			});
			requestServiceInfo();
			break;
		case 1:
			requestReadText.setEnabled(false);
			requestReadText.setText("读图进行中");
			clearServiceState();
			break;
		case 2:
			requestReadText.setText("我还要咨询产科医生");
			requestReadText.setEnabled(true);
			requestReadText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadReport(268435464);
				}
			});
			requestReadText.setBackground(getResources().getDrawable(R.drawable.rect_theme_roud_highlight));
			clearServiceState();
			break;
		case 3:
			requestReadText.setText("已咨询医生");
			requestReadText.setEnabled(true);
			requestReadText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadReport(268435464);
				}
			});
			requestReadText.setBackground(getResources().getDrawable(R.drawable.rect_theme_roud_highlight));
			clearServiceState();
			break;
		default:
			requestReadText.setEnabled(true);
			break;
		}
	}

	/**
	 * Clamps the status to 0 through 3 before indexing both arrays. For example, 5 becomes 3 with
	 * progress 100, and -1 becomes 0 with progress 40. The measure point always shows as chosen;
	 * the read point shows as chosen only at status 2 or 3.
	 */
	private void updateStatusIcons(int commentState) {
		if (commentState < 0) {
			commentState = 0;
		}
		if (commentState > 3) {
			commentState = 3;
		}
		int[] progress = new int[]{40, 80, 100, 100};
		commentProgress.setProgress(progress[commentState]);
		measureOkText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.gauge_icon_point_chose), null, null);
		int[] drawableIds = new int[]{R.drawable.gauge_icon_point, R.drawable.gauge_icon_point,
						R.drawable.gauge_icon_point_chose, R.drawable.gauge_icon_point_chose};
		readOkText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableIds[commentState]), null, null);

	}

	/**
	 * Has an empty body, so messages passed here are ignored.
	 */
	public void handleDeviceMessage(Message msg) {
		
	}
}
